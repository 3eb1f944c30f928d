/*
 * Runs a three-step password reset against the users endpoint with action=change_pass: the user
 * name is posted as step 1, the received code as step 2 and the new password as step 3. The field
 * step is shared by the submit handler and the response listener. The submit handler uses it to
 * pick which input to check and which step to send. The response listener moves it forward on a
 * reply of T and swaps the visible input layout. Step 2 also starts a two-minute countdown that
 * ends by revealing a button that resends step 1. Reaching step 4 hides this fragment and shows
 * the login fragment through MainFragment's shared manager.
 */
package com.telralio.app.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.R;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PersianNumbers;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.activity_main;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordFragment extends Fragment {
    /**
     * Inputs for the three steps, each inside the matching layout below; the response listener
     * hides one layout and shows the next as the steps advance.
     */
    EditText userNameEdit , codeEdit , newPassEdit;
    LinearLayout userNameLayout , codeLayout , newPassLayout;
    /**
     * Shared by both click handlers and the response listener, which dismisses whichever dialog
     * was created last.
     */
    ProgressDialog progressDialog;
    Button submitButton , noSmsButton;
    // 1: send user name, 2: confirm code, 3: set new password
    int step = 1;
    /**
     * Copied from the inputs on every submit click; the resend button reuses these copies, so it
     * sends whatever was last submitted rather than what the inputs hold now.
     */
    String actionUrl , userName , code , newPass;
    TextView codeTitleText , noSmsText;
    /**
     * A new timer is created on each successful step 1, and the timer is cancelled once step 3 is
     * reached.
     */
    CountDownTimer noSmsTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_forgetpass, container , false);
        userNameEdit = v.findViewById(R.id.EditTxtUser_ActForgetPassword);
        codeEdit = v.findViewById(R.id.EditTxtCode_ActForgetPassword);
        newPassEdit = v.findViewById(R.id.EditTxtPass_ActForgetPassword);
        userNameLayout = v.findViewById(R.id.LinUser_ActForgetPassword);
        codeLayout = v.findViewById(R.id.LinCode_ActForgetPassword);
        newPassLayout = v.findViewById(R.id.LinPass_ActForgetPassword);
        submitButton = v.findViewById(R.id.BtnLogin_ActForgetPassword);
        noSmsButton = v.findViewById(R.id.BtnNoGetSms_ActForgetPassword);
        codeTitleText = v.findViewById(R.id.TxtTitleCode_ActForgetPassword);
        noSmsText = v.findViewById(R.id.TxtNoGetSms__ActForgetPassword);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three inputs are read and sent with every step, whatever the current step
                // is, so the server receives whatever the other fields hold at that moment.
                String uName = userNameEdit.getText().toString();
                String cd = codeEdit.getText().toString();
                String nPass = newPassEdit.getText().toString();
                int userNameLength = userNameEdit.length();
                int codeLength = codeEdit.length();
                int newPassLength = newPassEdit.length();
                actionUrl = activity_main.usersUrl + "action=change_pass";
                userName = uName;
                code = cd;
                newPass = nPass;

                // Each branch only checks that the input for the current step is non-empty; an
                // empty one shows a toast and sends nothing. For example, with step 2 and an empty
                // code field, codeLength is 0 and no request goes out.
                if(step == 1){
                    if (userNameLength != 0) {
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // step+"" turns the int into the string parameter, so step 1 is sent as
                        // "1" and parsed back from that string in the response listener.
                        requestPassChange(actionUrl, uName, step+"" , cd , nPass);
                    } else {
                        Toast.makeText(getContext(), "نام کاربری را وارد نمایید", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else if(step == 2){
                    if (codeLength != 0) {
                        requestPassChange(actionUrl, uName, step+"" , cd , nPass);
                    } else {
                        Toast.makeText(getContext(), "کد تایید را وارد نمایید", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else if(step == 3){
                    if (newPassLength != 0) {
                        requestPassChange(actionUrl, uName, step+"" , cd , nPass);
                    } else {
                        Toast.makeText(getContext(), "رمز ورود جدید را وارد نمایید", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        });

        noSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden at once so it cannot be pressed twice; the onFinish of the next countdown
                // shows it again.
                noSmsButton.setVisibility(View.GONE);
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Setting step back to 1 asks the server to send the code again. A T reply then
                // advances to step 2, which rebuilds the code screen and starts a fresh countdown.
                step = 1;
                requestPassChange(actionUrl, userName, step+"" , code , newPass);
            }
        });

        return v;
    }

    /**
     * Posts one step to url through the app's RequestManager queue, with the parameters sent as
     * form fields from getParams. stp is both sent and, on success, parsed to work out the next
     * step. Any reply other than T is shown as is in a toast and leaves step unchanged, and a
     * network or HTTP failure shows the ErrorMsg string.
     */
    public void requestPassChange(String url , String user_name , String stp ,String code_forget , String new_pass) {
        Log.d("dfocx" , "run");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // "T" means the current step succeeded; advance to the next one
                if(response.equals("T")){
                    // The step that was sent is advanced before the checks below, so each branch
                    // handles the step that comes next, and a second reply for the same step
                    // leaves it there. A successful step 1 shows the code screen, and a
                    // successful step 3 makes step 4, which leaves the page.
                    step = Integer.parseInt(stp) + 1;
                    if(step == 2){
                        String userN = PersianNumbers.toPersianDigits(userNameEdit.getText().toString());
                        codeTitleText.setText("کد تایید برای شماره   " + userN + " ارسال گردید" + "\n" + "کد تایید را وارد نمایید");
                        userNameLayout.setVisibility(View.GONE);
                        codeLayout.setVisibility(View.VISIBLE);
                        submitButton.setText("تایید");
                        noSmsText.setVisibility(View.VISIBLE);
                        // Counts down 120000 ms with a tick every 1000 ms. A tick with 119500 ms
                        // left shows 119 seconds, because integer division drops the remainder.
                        noSmsTimer = new CountDownTimer(120000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                noSmsText.setText("تا " + millisUntilFinished / 1000 + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد");
                            }

                            @Override
                            public void onFinish() {
                                // When the count reaches zero, the prompt text changes and the
                                // resend button appears.
                                noSmsText.setText("پیامک را دریافت نکردم");
                                noSmsButton.setVisibility(View.VISIBLE);
                            }
                        }.start();
                    }
                    if(step == 3){
                        // Stops the countdown so its onFinish cannot reveal the resend button over
                        // the new-password screen.
                        noSmsTimer.cancel();
                        noSmsText.setVisibility(View.GONE);
                        noSmsButton.setVisibility(View.GONE);
                        submitButton.setText("تغییر رمز ورود");
                        codeLayout.setVisibility(View.GONE);
                        newPassLayout.setVisibility(View.VISIBLE);
                    }
                    if(step == 4){
                        Toast.makeText(getContext(), "رمز ورود جدید با موفقیت ثبت گردید", Toast.LENGTH_LONG).show();
                        // Uses the static fragment references in MainFragment; this fragment stays
                        // added but hidden, so its fields keep their values.
                        FragmentTransaction transaction = MainFragment.fragmentManager.beginTransaction();
                        transaction.hide(MainFragment.forgotPasswordFragment);
                        transaction.show(MainFragment.loginFragment);
                        transaction.commit();
                    }
                }else {
                    Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
                }
                // Dismissed after every successful reply, whether it was T or a server message.
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), ForgotPasswordFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // All four fields are always sent, even those the current step does not use,
                // together with the ag value held in AppSession.
                Map<String, String> map = new HashMap<>();
                map.put("user_name", user_name);
                map.put("step", stp);
                map.put("code_forget", code_forget);
                map.put("new_pass", new_pass);
                map.put("ag", AppSession.ag);
                return map;
            }
        };

        RequestManager.getInstance(getContext()).addToRequestQueue(stringRequest);

    }
}
