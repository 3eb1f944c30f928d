/*
 * Signs a user in by posting the typed user name and password to the users endpoint with
 * action=login. On success it fills AppSession and SharedPreferences from the JSON reply and
 * switches MainFragment to its profile fragment. Text links on the screen open a contact popup or
 * swap this fragment for the signup or forgot-password fragment through MainFragment's shared
 * manager. The reply decides the outcome: T logs in, E shows an activation popup and anything else
 * shows the server message. After a login, each fragment of activity_main flagged as added is
 * detached and attached again so its view is rebuilt.
 */
package com.telralio.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class LoginFragment extends Fragment {
    EditText userNameEdit , passEdit;
    Button loginButton;
    ProgressDialog progressDialog;
    TextView signupText , teleText , forgetPassText;
    /**
     * Opened in onCreateView and again in login; holds the saved user name and token under the
     * keys username and t.
     */
    SharedPreferences prefs;
    private String prefsName = "MyPrefers";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fr_login, container , false);
        prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        userNameEdit = (EditText) layout.findViewById(R.id.EditTxtUser_FrLoginFrg1);
        passEdit = (EditText) layout.findViewById(R.id.EditTxtPass_FrLoginFrg1);
        loginButton = (Button) layout.findViewById(R.id.BtnLogin_FrLoginFrg1);
        signupText = (TextView) layout.findViewById(R.id.TxtSignup_FrLoginFrg1);
        teleText = (TextView) layout.findViewById(R.id.TxtTele_FrLoginFrg1);
        forgetPassText = (TextView) layout.findViewById(R.id.TxtForgetPass_FrLoginFrg1);

        teleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the ContactTel string in a popup anchored to the text that was tapped.
                PopupHelper.showMessagePopup(getContext() , teleText , getResources().getString(R.string.ContactTel));
            }
        });

        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this fragment and shows the forgot-password fragment in one transaction,
                // so both changes apply together.
                FragmentTransaction transaction = MainFragment.fragmentManager.beginTransaction();
                transaction.hide(MainFragment.loginFragment);
                transaction.show(MainFragment.forgotPasswordFragment);
                transaction.commit();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = "" + userNameEdit.getText();
                String pass = "" + passEdit.getText();
                String url = activity_main.usersUrl + "action=login";
                // Only an entry of exactly 11 characters passes. A 10- or 12-character entry gets
                // the mobile-number toast and no request, while the password only has to be
                // non-empty.
                if(userName.length() == 11) {
                    if (pass.length() > 0) {
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("لطفا شکیبا باشید!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        login(url , userName,pass);
                        // Set as soon as the request is queued, before any reply arrives; a
                        // successful reply overwrites it with the user_name the server returns.
                        AppSession.userName = userName;
                    }else {
                        Toast.makeText(getContext(), "لطفا تمام بخش را وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getContext(), "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });

        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding this fragment and showing the signup fragment are done in two separate
                // commits.
                FragmentTransaction transaction = MainFragment.fragmentManager.beginTransaction();
                transaction.hide(MainFragment.loginFragment);
                transaction.commit();

                FragmentTransaction t = MainFragment.fragmentManager.beginTransaction();
                t.show(MainFragment.signupFragment);
                t.commit();
            }
        });

        return layout;

    }
    /**
     * Posts user_name, pass and AppSession.ag as form fields and handles the reply in the Volley
     * listeners. The progress dialog created by the click handler is dismissed at the end of
     * either listener.
     */
    public void login(String url , String user_name , String pass) {
        final Context context = getContext();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Re-reads the reply's characters as ISO-8859-1 bytes and decodes those bytes
                    // as UTF-8. This turns UTF-8 text that was decoded as Latin-1 back into the
                    // intended characters.
                    String data = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    Log.d("frlogin", "Data: " + data.length() + " chars");
                    // The reply must be a JSON array whose first element holds at least login and
                    // msg. A missing key, an empty array or malformed JSON throws and ends in the
                    // catch below.
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String login = jsonObject.getString("login");
                    String msg = jsonObject.getString("msg");

                    Log.d("fidfdoicposd" , "login: " + login);
                    if(login.equals("T")){
                        // All eight fields are required on success; if any is missing, getString
                        // throws before anything below is stored in AppSession or preferences.
                        String tosal = jsonObject.getString("tosal");
                        String state_account = jsonObject.getString("stete_account");
                        String name = jsonObject.getString("name");
                        String sal = jsonObject.getString("sal");
                        String token = jsonObject.getString("token");
                        String state_user = jsonObject.getString("state_user");
                        String userName = jsonObject.getString("user_name");
                        String uptime = jsonObject.getString("uptime");

                        AppSession.userName = userName;
                        AppSession.token = token;
                        AppSession.tosal = tosal;
                        AppSession.accountState = state_account;
                        AppSession.name = name;
                        AppSession.sal = sal;
                        AppSession.stateUser = state_user;
                        AppSession.uptime = uptime;
                        AppSession.loginState = "T";

                        // Saves the user_name that was typed, not the one from the reply, together
                        // with the token; apply writes the change in the background.
                        prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = prefs.edit();
                        e.putString("username", user_name); // Storing string
                        e.putString("t", token);
                        e.apply();
                        hideKeyboard();
                        FragmentTransaction transaction = MainFragment.fragmentManager.beginTransaction();
                        // Detaching and then re-attaching in separate commits makes the profile
                        // fragment drop and rebuild its view, so the view is built again after
                        // AppSession has been filled.
                        transaction.detach(MainFragment.profileFragment);
                        transaction.commit();

                        FragmentTransaction t = MainFragment.fragmentManager.beginTransaction();
                        t.attach(MainFragment.profileFragment);
                        t.commit();


                        FragmentTransaction transaction1 = MainFragment.fragmentManager.beginTransaction();
                        // Whichever fragment MainFragment marks as current is hidden and the
                        // profile fragment is shown, and the marker is updated to match.
                        transaction1.hide(MainFragment.currentFragment);
                        transaction1.show(MainFragment.profileFragment);
                        transaction1.commit();
                        MainFragment.currentFragment = MainFragment.profileFragment;


                        // A msg of one character or less counts as no message, so an empty string
                        // or a single character shows no popup.
                        if(msg.length() > 1){
                            PopupHelper.showMessagePopup(getContext() , loginButton , msg);
                        }
                        // Each of frag5 down to frag2 in activity_main is refreshed the same
                        // detach-then-attach way, but only when its matching added flag is set.
                        if(activity_main.frag5Added){
                            FragmentTransaction transaction2 = activity_main.fragmentManager.beginTransaction();
                            transaction2.detach(activity_main.frag5);
                            transaction2.commit();

                            FragmentTransaction t2 = activity_main.fragmentManager.beginTransaction();
                            t2.attach(activity_main.frag5);
                            t2.commit();
                        }
                        if(activity_main.frag4Added){
                            FragmentTransaction transaction2 = activity_main.fragmentManager.beginTransaction();
                            transaction2.detach(activity_main.frag4);
                            transaction2.commit();

                            FragmentTransaction t2 = activity_main.fragmentManager.beginTransaction();
                            t2.attach(activity_main.frag4);
                            t2.commit();

                        }
                        if(activity_main.frag3Added){
                            FragmentTransaction transaction2 = activity_main.fragmentManager.beginTransaction();
                            transaction2.detach(activity_main.frag3);
                            transaction2.commit();

                            FragmentTransaction t2 = activity_main.fragmentManager.beginTransaction();
                            t2.attach(activity_main.frag3);
                            t2.commit();
                        }
                        if(activity_main.frag2Added){
                            FragmentTransaction transaction2 = activity_main.fragmentManager.beginTransaction();
                            transaction2.detach(activity_main.frag2);
                            transaction2.commit();

                            FragmentTransaction t2 = activity_main.fragmentManager.beginTransaction();
                            t2.attach(activity_main.frag2);
                            t2.commit();
                        }
                    } else if(login.equals("E")){
                        // The activation popup receives msg at any length, unlike the other
                        // branches, which skip messages of one character or less.
                        PopupHelper.showActivationPopup(getContext() , loginButton , msg);
                    }else {
                        if(msg.length() > 1){
                            PopupHelper.showMessagePopup(getContext() , loginButton , msg);
                        }
                    }
                }catch (Exception e){
                    // Any failure while decoding, parsing or storing lands here and shows the
                    // generic ErrorMsg string, using the context captured at the start of login.
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
                // Reached after the success, E and other-message paths as well as after a caught
                // exception.
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", user_name);
                map.put("pass", pass);
                map.put("ag",AppSession.ag);
                return map;
            }
        };
        RequestManager.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Closes the soft keyboard using loginButton's window token; the flag 0 requests no extra
     * options.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }
}
