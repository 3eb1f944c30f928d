/*
 * Lets a logged-in user write a new support ticket or an answer to an existing one, and sends it
 * to the server as a form POST through Volley. The launching intent's "action" extra ("New" or
 * "Answer") picks the mode; "id" and "stateopen" are kept for the way back. Tapping submit
 * validates the fields, disables the button and calls submitTicket, which shows a blocking
 * progress dialog while the request runs. On success the server's reply text appears in a
 * full-screen popup whose OK button goes back. On failure the button is re-enabled and a toast is
 * shown.
 */
package com.telralio.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class activity_send_tiket extends AppCompatActivity {

    ImageView ImgTxt1, ImgTxt2;
    LinearLayout layoutSubmit, layoutTitle;
    EditText editTextTitle, editTextDes;
    TextView toolbar;
    ProgressDialog barprogressDialog;
    /**
     * Filled from the intent extras in onCreate; onBackPressed reads action again to choose the
     * screen to return to, and the Answer branch passes id and stateOpen on to it.
     */
    String action, id, stateOpen;
    /**
     * Set by the validation in the submit listener and reset to false at the end of every tap, so
     * each tap starts from a clean state.
     */
    boolean IsError = false;

    /**
     * The New path calls this with an empty childid and the Answer path with an empty title, so
     * the server always receives all four form fields. Both listeners dismiss the dialog shown
     * here.
     */
    public void submitTicket(String urlsubmit, final String username, final String title, final String des, final String childid) {
        barprogressDialog = new ProgressDialog(this);
        barprogressDialog.setMessage("در حال بارگذاری");
        // The dialog cannot be cancelled, so the user cannot act on the screen until the request
        // ends in one of the two listeners.
        barprogressDialog.setCancelable(false);
        barprogressDialog.show();
        try {
            // Waits 500 ms on the calling thread before the request is queued; an interrupt is
            // only logged.
            Thread.sleep(500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // method 1 = POST
        RequestManager.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.POST, urlsubmit,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the progress dialog does not stay above the result
                        // popup.
                        barprogressDialog.dismiss();
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View customView = layoutInflater.inflate(R.layout.popup_show_msg, null);
                        final PopupWindow mpopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // A focusable popup takes touch and key input away from the activity;
                        // update() applies the changed flag.
                        mpopupWindow.setFocusable(true);
                        mpopupWindow.update();

                        Button BtnOK = (Button) customView.findViewById(R.id.PopupShowMsg_BtnOk);
                        TextView Txt1 = (TextView) customView.findViewById(R.id.PopupShowMsg_TxtTitle);
                        TextView Txt2 = (TextView) customView.findViewById(R.id.PopupShowMsg_Txt2);

                        // The raw response body is shown unchanged as the message, and the second
                        // text line is hidden.
                        Txt1.setText(response.toString());
                        Txt2.setVisibility(View.GONE);

                        BtnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // onBackPressed starts the previous screen and finishes this
                                // activity; the popup is dismissed afterwards.
                                onBackPressed();
                                mpopupWindow.dismiss();
                            }
                        });

                        // layoutSubmit only supplies a window to attach to; the popup is centred
                        // on the screen.
                        mpopupWindow.showAtLocation(layoutSubmit, Gravity.CENTER, 0, 0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enabled so the user can try again; the typed title and description stay in
                // their fields.
                layoutSubmit.setEnabled(true);
                barprogressDialog.dismiss();
                Toast.makeText(getApplicationContext(),getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, using the final method
                // arguments captured by the anonymous class.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                params.put("tit", title);
                params.put("des", des);
                params.put("child_id", childid);
                return params;
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        // For example, action "Answer" with id "42" opens activity_show_tiket for ticket 42 with
        // its open state. Any other action, including "New", returns to the ticket list.
        if (action.equals("Answer")) {
            intent = new Intent(this, activity_show_tiket.class);
            intent.putExtra("id", id);
            intent.putExtra("stateopen", stateOpen);
        } else {
            intent = new Intent(this, activity_tikets.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.act_slide_in2, R.anim.act_slide_out2);
        // Ends this screen so the back stack does not keep the compose form under the screen just
        // started.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_tiket);

        // finish() only schedules the close, so the rest of onCreate still runs for a user with no
        // name.
        if (AppSession.userName.equals("")) finish();

        editTextTitle = (EditText) findViewById(R.id.EditTxtTitle_ActSendTiket);
        editTextDes = (EditText) findViewById(R.id.EditTxtDes_ActSendTiket);
        layoutSubmit = (LinearLayout) findViewById(R.id.LinBtnSubmit_ActSendTiket);
        layoutTitle = (LinearLayout) findViewById(R.id.LinTitle_ActSendTiket);
        RelativeLayout ImgBtnBack = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);
        ImgTxt1 = (ImageView) findViewById(R.id.ImgTxt1_ActSendTiket);
        ImgTxt2 = (ImageView) findViewById(R.id.ImgTxt2_ActSendTiket);
        toolbar = (TextView) findViewById(R.id.TxtToolBar_ActSendTiket);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            action = bundle.getString("action");
            id = bundle.getString("id");
            stateOpen = bundle.getString("stateopen");
            // Answers have no title, so the title row is hidden and the toolbar shows the answer
            // caption.
            if (action.equals("Answer")) {
                toolbar.setText("پاسخ به تیکت");
                layoutTitle.setVisibility(View.GONE);
            }
        }

        layoutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable contents into a String.
                String InputTitle = editTextTitle.getText() + "";
                String InputDes = editTextDes.getText() + "";
                // The title is required only for a new ticket, while the description is checked in
                // both modes. For example, an answer with an empty description shows the second
                // marker image, then the toast, and sends nothing.
                if (action.equals("New")) {
                    if (InputTitle.length() < 1) {
                        ImgTxt1.setVisibility(View.VISIBLE);
                        IsError = true;
                    }
                }
                if (InputDes.length() < 1) {
                    ImgTxt2.setVisibility(View.VISIBLE);
                    IsError = true;
                }
                if (IsError) {
                    Toast toast = Toast.makeText(getApplicationContext(), "لطفا فیلد های اجباری را تکمیل نمایید", Toast.LENGTH_LONG);
                    // A text toast has no view of its own since Android 11, so the styled view is built here.
                    TextView text = new TextView(getApplicationContext());
                    text.setText("لطفا فیلد های اجباری را تکمیل نمایید");
                    text.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.yellow));
                    text.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                    toast.setView(text);
                    toast.show();
                }

                // The mode is appended to tiketUrl as "action=new" or "action=answer". The button
                // is disabled first so repeated taps cannot queue duplicate tickets; only the
                // error listener turns it back on.
                if (!IsError && action.equals("New")) {
                    layoutSubmit.setEnabled(false);
                    String url = activity_main.tiketUrl + "action=new";
                    submitTicket(url, AppSession.userName, InputTitle, InputDes, "");
                } else if (!IsError && action.equals("Answer")) {
                    layoutSubmit.setEnabled(false);
                    String url = activity_main.tiketUrl + "action=answer";
                    submitTicket(url, AppSession.userName, "", InputDes, id);
                }

                IsError = false;
            }
        });

        // The on-screen back control takes the same route as the system back key.
        ImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
