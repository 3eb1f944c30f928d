/*
 * Lets a user enter an activation code, checks it with the server and, on success, turns the reply
 * into the app's logged-in session. activateCode posts the code with the stored user name and
 * copies the returned fields into AppSession. It keeps the user name and token in
 * SharedPreferences, then swaps this screen for the profile screen and rebuilds any main tabs
 * already added so they redraw for the logged-in user. resendCode asks the server for a new code
 * and starts a two-minute countdown, after which a resend link reappears. The views live in static
 * fields so the static methods can reach them, so onCreateView must have run before startCountdown
 * or resendCode is called.
 */
package com.telralio.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.activity_main;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EncodeFragment extends Fragment
{

    EditText codeInput;
    /**
     * Static so resendCode and startCountdown can use it as the popup anchor. It points at the
     * view from the latest onCreateView.
     */
    public static Button loginButton;
    /**
     * Static for the same reason; startCountdown switches the countdown and resend views between
     * visible and gone.
     */
    public  static TextView messageView,countdownView,resendView;
    TextView missedView;
    /**
     * Shared between resendCode and its callbacks, which dismiss it on success, on parse failure
     * and on network error alike.
     */
    public static ProgressDialog progressDialog;

    SharedPreferences preferences;
    /**
     * Name of the private preferences file where the user name and token are kept after
     * activation.
     */
    private String prefsName="MyPrefers";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fr_encode,container,false);

        preferences=getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        codeInput =(EditText)view.findViewById(R.id.EditTxtUser_FrEncode);
        loginButton=(Button)view.findViewById(R.id.BtnLogin_FrEncode);
        messageView=(TextView)view.findViewById(R.id.TxtMsg_FrEncode);
        countdownView=(TextView)view.findViewById(R.id.TxtTimer_FrEncode);
        resendView=(TextView)view.findViewById(R.id.TxtTimer2_FrEncode);
        missedView=(TextView)view.findViewById(R.id.TxtNumIsMisted_FrEncode);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field shows a toast and sends nothing. Whitespace still counts as
                // input, since the text is not trimmed.
                if (codeInput.getText().toString().length()>0)
                {
                    String code =codeInput.getText().toString();
                    activateCode(code);
                }else
                {
                    Toast.makeText(getContext(), "لطفا کد فعال سازی را وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Requests a new code using the user name already held in AppSession.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resendCode(getContext());
            }
        });

        missedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the typed code, returns to the signup screen and empties
                // AppSession.userName, which is the value activateCode and resendCode send.
                codeInput.setText("");

                // Uses MainFragment's static fragment manager and fragment references, so
                // MainFragment must have set them before this tap.
                FragmentTransaction fragmentTransaction =MainFragment.fragmentManager.beginTransaction();
                fragmentTransaction.hide(MainFragment.encodeFragment);
                fragmentTransaction.show(MainFragment.signupFragment);
                fragmentTransaction.commit();

                AppSession.userName ="";

            }
        });


        return view;
    }



    public void activateCode(String code)
    {
        final String enpoint = activity_main.usersUrl +"action=enable";

        StringRequest svr = new StringRequest(Request.Method.POST, enpoint,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            // Volley decodes a body without a declared charset as ISO-8859-1.
                            // Turning it back into those bytes and reading them as UTF-8 restores
                            // non-Latin text such as the server message.
                            String temp=new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            // The response carries the session token, so only its arrival is logged
                            Log.d("dospiicdsp", "Data received");

                            // The reply is a JSON array whose first object holds the result. A
                            // non-array body or a missing key throws and lands in the catch, which
                            // only logs it.
                            JSONArray json=new JSONArray(temp);
                            JSONObject obj=json.getJSONObject(0);

                            String loginState=obj.getString("login");
                            String message=obj.getString("msg");

                            // Only "T" means the code was accepted; any other value just shows the
                            // server's message.
                            if (loginState.equals("T"))
                            {
                                // Every field is read before AppSession is touched, so a missing
                                // key aborts with the session unchanged.
                                String token=obj.getString("token");
                                String tosal=obj.getString("tosal");
                                String stetAccount=obj.getString("stete_account");
                                String name=obj.getString("name");
                                String sal=obj.getString("sal");
                                String stateUser=obj.getString("state_user");
                                String userName=obj.getString("user_name");
                                String uptime=obj.getString("uptime");

                                //Save Session
                                AppSession.userName =userName;
                                // AppSession keeps these values in static fields; only the user
                                // name and the token are also written to preferences below.
                                AppSession.token =token;
                                AppSession.tosal=tosal;
                                AppSession.accountState=stetAccount;
                                AppSession.name=name;
                                AppSession.sal=sal;
                                AppSession.stateUser=stateUser;
                                AppSession.uptime=uptime;
                                AppSession.loginState="T";
                                //Save Preferences
                                preferences=getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor=preferences.edit();
                                editor.putString("username", AppSession.userName);
                                editor.putString("t",token);
                                editor.apply();

                                hideKeyboard();

                                // Detaching and then reattaching the profile fragment destroys and
                                // recreates its view, so it is rebuilt with the new session
                                // values. The hide and show that follow make it the visible
                                // screen. The three transactions are committed separately and run
                                // in commit order.
                                FragmentTransaction fragmentTransaction =MainFragment.fragmentManager.beginTransaction();
                                fragmentTransaction.detach(MainFragment.profileFragment);
                                fragmentTransaction.commit();

                                FragmentTransaction fragmentTransaction2 = MainFragment.fragmentManager.beginTransaction();
                                fragmentTransaction2.attach(MainFragment.profileFragment);
                                fragmentTransaction2.commit();

                                FragmentTransaction fragmentTransaction3 =MainFragment.fragmentManager.beginTransaction();
                                fragmentTransaction3.hide(MainFragment.encodeFragment);
                                fragmentTransaction3.show(MainFragment.profileFragment);
                                fragmentTransaction3.commit();

                                //Save Current Fragment
                                MainFragment.currentFragment=MainFragment.profileFragment;
                                Log.d("frlogin", "active_Frg1: " + MainFragment.currentFragment);

                                // Each main tab already added is detached and reattached the same
                                // way, so its view is rebuilt for the logged-in user.
                                if(activity_main.frag5Added)
                                {
                                    FragmentTransaction fragmentTransaction4 = activity_main.fragmentManager.beginTransaction();
                                    fragmentTransaction4.detach(activity_main.frag5);
                                    fragmentTransaction4.commit();

                                    FragmentTransaction fragmentTransaction5 = activity_main.fragmentManager.beginTransaction();
                                    fragmentTransaction5.attach(activity_main.frag5);
                                    fragmentTransaction5.commit();
                                }
                                if(activity_main.frag4Added)
                                {
                                    FragmentTransaction fragmentTransaction4 = activity_main.fragmentManager.beginTransaction();
                                    fragmentTransaction4.detach(activity_main.frag4);
                                    fragmentTransaction4.commit();

                                    FragmentTransaction fragmentTransaction5 = activity_main.fragmentManager.beginTransaction();
                                    fragmentTransaction5.attach(activity_main.frag4);
                                    fragmentTransaction5.commit();
                                }
                                if(activity_main.frag3Added)
                                {
                                    FragmentTransaction fragmentTransaction4 = activity_main.fragmentManager.beginTransaction();
                                    fragmentTransaction4.detach(activity_main.frag3);
                                    fragmentTransaction4.commit();

                                    FragmentTransaction fragmentTransaction5 = activity_main.fragmentManager.beginTransaction();
                                    fragmentTransaction5.attach(activity_main.frag3);
                                    fragmentTransaction5.commit();
                                }
                                if(activity_main.frag2Added)
                                {
                                    FragmentTransaction fragmentTransaction4 = activity_main.fragmentManager.beginTransaction();
                                    fragmentTransaction4.detach(activity_main.frag2);
                                    fragmentTransaction4.commit();

                                    FragmentTransaction fragmentTransaction5 = activity_main.fragmentManager.beginTransaction();
                                    fragmentTransaction5.attach(activity_main.frag2);
                                    fragmentTransaction5.commit();
                                }



                            }else
                            {
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            }

                            // Runs for both outcomes, so a rejected code shows the message twice:
                            // once as a toast and once in the popup anchored on the login button.
                            PopupHelper.showMessagePopup(getContext(), loginButton, message);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only show the generic error string, and no session
                // state is changed.
                Toast.makeText(getContext(), getContext().getResources()
                        .getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }

        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", AppSession.userName);
                params.put("encode",code);
                params.put("ag",AppSession.ag);

                return params;
            }

        };
        RequestManager.getInstance(getContext()).addToRequestQueue(svr);

    }



    /**
     * Closes the soft keyboard using the login button's window token.
     */
    void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }

    /**
     * Hides the resend link while the timer runs, so no new code can be requested until 120
     * seconds have passed; onFinish swaps the two views back.
     */
    public static void startCountdown() {
        countdownView.setVisibility(View.VISIBLE);
        resendView.setVisibility(View.GONE);

        new CountDownTimer(120_000, 1000) {

            // The first tick arrives right after start. Integer division turns, for example,
            // 119,996 ms into 119, so the shown count falls to 1 and onFinish, not a tick, handles
            // zero.
            @Override
            public void onTick(long millisUntilFinished) {
                //Countdown in Seconds
                countdownView.setText(
                        "تا " + (millisUntilFinished / 1000)
                                + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد"
                );
            }

            @Override
            public void onFinish() {
                countdownView.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public static void resendCode(Context context)
    {
        // Each call replaces the static reference with a new dialog. It cannot be cancelled, so it
        // stays until one of the callbacks below dismisses it.
        progressDialog = new ProgressDialog(context);

        progressDialog.setMessage("لطفا شکیبا باشید!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String enpoint = activity_main.usersUrl +"action=resend_encode";
        Log.d("frlogin", "Address: " + enpoint);

        StringRequest svr = new StringRequest(Request.Method.POST, enpoint,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            // Same ISO-8859-1 to UTF-8 re-decode as in activateCode.
                            String temp=new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            Log.d("fpipsofipod", "Data: " + temp);

                            JSONArray json=new JSONArray(temp);
                            JSONObject obj=json.getJSONObject(0);

                            // State "T" puts the server message in the message view; anything else
                            // shows it in a popup anchored on the login button.
                            String state=obj.getString("state");
                            String message=obj.getString("msg");

                            if (state.equals("T")){
                                messageView.setText(message);
                            }else
                            {
                                PopupHelper.showMessagePopup(context,loginButton,message);
                            }

                            // The countdown restarts whether or not the server reported success,
                            // but not when the reply fails to parse.
                            startCountdown();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // Placed outside the try, so the dialog closes even when parsing throws.
                    progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getResources()
                        .getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                // Dismissing here too means the dialog, which cannot be cancelled, does not stay
                // on screen after a network failure.
                progressDialog.dismiss();
            }

        }){

            @Override
            protected Map<String, String> getParams() {
                // Only the user name and ag are sent. An empty user name, as left by the link back
                // to signup, is sent as it is.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", AppSession.userName);
                params.put("ag",AppSession.ag);
                return params;
            }

        };
        RequestManager.getInstance(context).addToRequestQueue(svr);

    }



}
