/*
 * Registers a new user from three text fields. A mobile number of 11 characters plus a non-empty
 * name and password start the POST in register. A reply with login "E" that echoes the entered
 * user name stores that name and the token in AppSession and hands the user on to encodeFragment.
 * Any other reply shows the server's message in a popup. Screen switches go through MainFragment's
 * static manager and fields, and EncodeFragment's static members are used directly, so both must
 * already have been set up by MainFragment.
 */
package com.telralio.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

/**
 * Signup screen: takes name, mobile number and password, registers them, and on success switches
 * to encodeFragment and starts its countdown.
 */
public class SignupFragment extends Fragment {
    private String prefsName = "MyPrefers";

    EditText editName, editUser, editPass;
    Button btnLogin;
    TextView txtTele, txtContact;

    /**
     * Created for each valid submit and closed in register's response and error callbacks.
     */
    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_singup,container,false);

        getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editName = (EditText)view.findViewById(R.id.EditTxtName_FrSignup);
        editUser = (EditText)view.findViewById(R.id.EditTxtUser_FrSignup);
        editPass = (EditText)view.findViewById(R.id.EditTxtPass_FrSignup);
        btnLogin = (Button)view.findViewById(R.id.BtnLogin_FrSignup);

        txtContact = (TextView)view.findViewById(R.id.TxtContact_FrSignup);
        txtTele = (TextView)view.findViewById(R.id.TxtTele_FrSignup);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns each Editable into a String; an empty field gives "".
                String name = editName.getText() + "";
                String user = editUser.getText() + "";
                String pass = editPass.getText() + "";
                String url = activity_main.usersUrl + "&action=new";

                // The user name is an 11-digit mobile number
                if (user.length() == 11){
                    // Name and password only need to be non-empty.
                    if (pass.length() > 0 && name.length() > 0){
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("لطفا شکیبا باشید!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        register(url,name,user,pass);
                    }else {
                        Toast.makeText(getContext(),"لطفا تمام بخش را وارد نمایید",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getContext(),"شماره موبایل خود را صحیح وارد نمایید",Toast.LENGTH_LONG).show();
                }
            }
        });

        txtContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show
                FragmentTransaction fragmentTransaction1fr = MainFragment.fragmentManager.beginTransaction();
                // Hides whatever MainFragment treats as current and records loginFragment as
                // current, so later switches start from the login screen.
                fragmentTransaction1fr.hide(MainFragment.currentFragment); //currentFragment
                fragmentTransaction1fr.show(MainFragment.loginFragment);
                fragmentTransaction1fr.commit();
                MainFragment.currentFragment = MainFragment.loginFragment;
            }
        });

        txtTele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the ContactTel text in a popup anchored to the tapped view.
                PopupHelper.showMessagePopup(getContext(),v,getResources().getString(R.string.ContactTel));
            }
        });

        return view;
    }

    /**
     * The callbacks use getContext(), getString() and this fragment's views, so the fragment
     * should still be attached when the reply arrives.
     */
    public void register(final String url, final String name, final String user, final String pass){
        RequestQueue queue = RequestManager.getInstance(getContext()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                        // Re-decode the response body as UTF-8
                        String data = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        JSONArray jsonArray = new JSONArray(data);
                        jsonArray.length();

                        // Only the first array element is read. An empty array or a missing key
                        // throws into the catch, which shows the ErrorMsg toast.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String msg = jsonObject.getString("msg");
                        String user_name = jsonObject.getString("user_name");
                        String token = jsonObject.getString("token");
                        String login = jsonObject.getString("login");

                        // Success needs both conditions. Example: the user enters an 11-character
                        // number and the server replies with login "E" and that same user_name; a
                        // different echoed name is treated as failure and the msg popup is shown.
                        if(login.equals("E") && user_name.equals(user)){
                            AppSession.userName = user_name;
                            AppSession.token = token;

                            //hide
                            FragmentTransaction fragmentTransaction = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(MainFragment.signupFragment); //hide signup
                            fragmentTransaction.commit();
                            //show encode
                            FragmentTransaction fragmentTransaction1fr = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction1fr.attach(MainFragment.encodeFragment);
                            fragmentTransaction1fr.show(MainFragment.encodeFragment);
                            fragmentTransaction1fr.commit();

                            // EncodeFragment's static messageView is written directly, so that
                            // fragment's view must already exist; MainFragment adds it hidden when
                            // it creates its own view.
                            EncodeFragment.startCountdown();
                            EncodeFragment.messageView.setText("کد فعال سازی به شماره " +
                                    AppSession.userName + " ارسال گردید");

                            // Clearing the fields means the form is empty when the user comes back
                            // to signup.
                            editName.setText("");
                            editUser.setText("");
                            editPass.setText("");
                        }else {
                            PopupHelper.showMessagePopup(getContext(), btnLogin, msg);
                        }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }

                        // Runs after both the success path and a caught exception, so the dialog
                        // closes on any handled reply.
                        progressDialog.dismiss();
                    }
                }
                , new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.d("dsfjkjfki", "" + error);
                Toast.makeText(getContext(), getString(R.string.ErrorMsg)
                        ,Toast.LENGTH_LONG).show();
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Sent as POST form fields: the entered name, user name and password, plus
                // AppSession.ag.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("name",name);
                params.put("user_name",user);
                params.put("pass",pass);
                params.put("ag",AppSession.ag);              //Add the data you'd like to send to the server.
                return params;
            }
        };
        queue.add(postRequest);
    }
}
