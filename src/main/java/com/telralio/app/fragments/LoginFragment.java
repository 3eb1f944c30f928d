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

import c.a.a.o;
import c.a.a.t;
import c.a.a.v.l;
import c.a.a.v.m;

import com.telralio.app.R;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.activity_main;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login form that checks the mobile number length locally and posts the credentials. On a "T"
 * reply it fills AppSession, stores the user name and token, and replaces the current page with
 * the profile.
 */
public class LoginFragment extends Fragment {
    EditText userNameEdit , passEdit;
    Button loginButton;
    ProgressDialog progressDialog;
    TextView signupText , teleText , forgetPassText;
    SharedPreferences prefs;
    private String prefsName = "MyPrefers";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fr_login, container , false);
        prefs = m().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        userNameEdit = (EditText) layout.findViewById(R.id.EditTxtUser_FrLoginFrg1);
        passEdit = (EditText) layout.findViewById(R.id.EditTxtPass_FrLoginFrg1);
        loginButton = (Button) layout.findViewById(R.id.BtnLogin_FrLoginFrg1);
        signupText = (TextView) layout.findViewById(R.id.TxtSignup_FrLoginFrg1);
        teleText = (TextView) layout.findViewById(R.id.TxtTele_FrLoginFrg1);
        forgetPassText = (TextView) layout.findViewById(R.id.TxtForgetPass_FrLoginFrg1);

        teleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupHelper.showMessagePopup(m() , teleText , y().getString(R.string.ContactTel));
            }
        });

        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = MainFragment.fragmentManager.a();
                transaction.c(MainFragment.loginFragment);
                transaction.d(MainFragment.forgetPassFragment);
                transaction.a();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = "" + userNameEdit.getText();
                String pass = "" + passEdit.getText();
                String url = activity_main.baseUrl + "action=login";
                // Exactly 11 characters are required, since the error toast asks for a mobile
                // number. A password of any non-empty length passes.
                if(userName.length() == 11) {
                    if (pass.length() > 0) {
                        progressDialog = new ProgressDialog(m());
                        progressDialog.setMessage("لطفا شکیبا باشید!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        login(url , userName,pass);
                        // This is set before the reply arrives. A successful login overwrites it
                        // with the user_name the server returns.
                        AppSession.userName = userName;
                    }else {
                        Toast.makeText(m(), "لطفا تمام بخش را وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(m(), "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });

        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction transaction = MainFragment.fragmentManager.a();
                transaction.c(MainFragment.loginFragment);
                transaction.a();

                FragmentTransaction t = MainFragment.fragmentManager.a();
                t.d(MainFragment.signupFragment);
                t.a();
            }
        });

        return layout;

    }
    public void login(String url , String user_name , String pass) {

        l stringRequest = new l(1, url, new o.b_2<String>() {

            @Override
            public void a(String response) {
                try {
                    // Each char is mapped back to one byte and the bytes are decoded as UTF-8, so
                    // multi-byte text that was read one byte per char becomes readable. Chars
                    // above U+00FF cannot map to a byte and come out as '?'.
                    String data = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    Log.d("frlogin", "Data: " + data);
                    JSONArray jsonArray = new JSONArray(data);
                    // Only the first element of the array is read.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String login = jsonObject.getString("login");
                    String msg = jsonObject.getString("msg");

                    Log.d("fidfdoicposd" , "login: " + login);
                    if(login.equals("T")){
                        // getString throws if a key is missing. All reads happen before any
                        // AppSession assignment, so an incomplete success reply leaves the session
                        // untouched and falls through to the catch block.
                        String tosal = jsonObject.getString("tosal");
                        // The lookup key is spelled "stete_account", and changing it changes which
                        // field is read.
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
                        AppSession.stateAccount = state_account;
                        AppSession.name = name;
                        AppSession.sal = sal;
                        AppSession.stateUser = state_user;
                        AppSession.uptime = uptime;
                        AppSession.loginState = "T";

                        prefs = m().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = prefs.edit();
                        // The typed user name is stored under "username", not the one from the
                        // reply, and the token is stored under "t".
                        e.putString("username", user_name); // Storing string
                        e.putString("t", token);
                        e.apply();
                        hideKeyboard();
                        // profileFragment gets two separately committed transactions before the
                        // swap below, and the loaded tabs further down get the same pair.
                        FragmentTransaction transaction = MainFragment.fragmentManager.a();
                        transaction.b(MainFragment.profileFragment);
                        transaction.a();

                        FragmentTransaction t = MainFragment.fragmentManager.a();
                        t.a(MainFragment.profileFragment);
                        t.a();


                        FragmentTransaction transaction1 = MainFragment.fragmentManager.a();
                        transaction1.c(MainFragment.currentFragment);
                        transaction1.d(MainFragment.profileFragment);
                        transaction1.a();
                        // Later swaps use currentFragment as the page to replace, as the
                        // transaction just above does.
                        MainFragment.currentFragment = MainFragment.profileFragment;


                        // Only messages longer than one character are shown, so an empty or
                        // one-char msg shows nothing.
                        if(msg.length() > 1){
                            PopupHelper.showMessagePopup(m() , loginButton , msg);
                        }
                        // Only tabs whose Loaded flag is set go through the transaction pair; the
                        // others are skipped.
                        if(activity_main.fourthFragmentLoaded){
                            FragmentTransaction transaction2 = activity_main.fragmentManager.a();
                            transaction2.b(activity_main.fourthFragment);
                            transaction2.a();

                            FragmentTransaction t2 = activity_main.fragmentManager.a();
                            t2.a(activity_main.fourthFragment);
                            t2.a();
                        }
                        if(activity_main.thirdFragmentLoaded){
                            FragmentTransaction transaction2 = activity_main.fragmentManager.a();
                            transaction2.b(activity_main.thirdFragment);
                            transaction2.a();

                            FragmentTransaction t2 = activity_main.fragmentManager.a();
                            t2.a(activity_main.thirdFragment);
                            t2.a();

                        }
                        if(activity_main.secondFragmentLoaded){
                            FragmentTransaction transaction2 = activity_main.fragmentManager.a();
                            transaction2.b(activity_main.secondFragment);
                            transaction2.a();

                            FragmentTransaction t2 = activity_main.fragmentManager.a();
                            t2.a(activity_main.secondFragment);
                            t2.a();
                        }
                        if(activity_main.firstFragmentLoaded){
                            FragmentTransaction transaction2 = activity_main.fragmentManager.a();
                            transaction2.b(activity_main.firstFragment);
                            transaction2.a();

                            FragmentTransaction t2 = activity_main.fragmentManager.a();
                            t2.a(activity_main.firstFragment);
                            t2.a();
                        }
                    } else if(login.equals("E")){
                        PopupHelper.showActivationPopup(m() , loginButton , msg);
                    }else {
                        if(msg.length() > 1){
                            PopupHelper.showMessagePopup(m() , loginButton , msg);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

        }, new o.a() {
            @Override
            public void a(t error) {
                // This handles a failed request, not a rejected login, and shows the generic error
                // string.
                progressDialog.dismiss();
                Toast.makeText(m(), LoginFragment.this.a(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> g() {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", user_name);
                map.put("pass", pass);
                map.put("ag",AppSession.ag);
                return map;
            }
        };
        m.a(m()).a(stringRequest);
    }

    /**
     * Hides the soft keyboard using loginButton's window token.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)m().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }
}
