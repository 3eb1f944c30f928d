/*
 * Shows the logged-in account's name, state, tosal and uptime from AppSession and wires the
 * profile screen's actions: logout, refreshing the account, buying an account, support, two info
 * pages and an update check. Logout clears AppSession and the stored "username" and "t"
 * preferences, rebuilds the main activity's added tabs by detaching and reattaching them, and
 * switches MainFragment back to loginFragment. login posts the current user name and token. On a
 * "T" reply it copies the returned fields into AppSession, writes them into the views held in
 * static fields and stores the user name and token in preferences. checkUpdate posts to the
 * appupdate action and compares the server's version number with app_version_id.
 */
package com.telralio.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.telralio.app.Utils.PersianNumbers;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.activity_account_list;
import com.telralio.app.activity_main;
import com.telralio.app.activity_show_news;
import com.telralio.app.activity_tikets;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * The same preferences file name that SignupFragment uses; logout and login both write the
     * "username" and "t" keys here.
     */
    public static String prefsName = "MyPrefers";
    public static SharedPreferences prefs;

    RelativeLayout relUpdateApp;
    ProgressDialog progressDialog;
    /**
     * Static so the static login method can update them. They refer to the views of the most
     * recently created profile view.
     */
    public static TextView txtAccountState, txtAccountSal, txtExit, txtName, txtUpdate;

    /**
     * accountStateText holds the state label before digit conversion. accountActive is set to "0"
     * when login reports a non-active account.
     */
    public static String accountStateText = "", accountActive = "";
    public static RelativeLayout relBuyAcc;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_profile,container,false);

        RelativeLayout relSupport, relMoarefi, relTel, relUpdateAcc;
        LinearLayout linBoxShowAcc;

        txtExit = (TextView)view.findViewById(R.id.TxtExit_FrProfile);
        txtAccountSal = (TextView)view.findViewById(R.id.TxtSalAcc);
        txtAccountState = (TextView)view.findViewById(R.id.TxtStateAcc);
        txtName = (TextView)view.findViewById(R.id.TxtName_FrgProfile);
        txtUpdate = (TextView)view.findViewById(R.id.TxtUpdate_FrgProfile);

        relUpdateAcc = (RelativeLayout)view.findViewById(R.id.RelUpdateAcc_FrgProfile);
        relSupport = (RelativeLayout)view.findViewById(R.id.RelSupport_FrProfile);
        relUpdateApp = (RelativeLayout)view.findViewById(R.id.RelUpdateApp_FrProfile);
        relMoarefi = (RelativeLayout)view.findViewById(R.id.RelMoarefi_FrProfile);
        relTel = (RelativeLayout)view.findViewById(R.id.RelTel_FrProfile);
        relBuyAcc = (RelativeLayout)view.findViewById(R.id.RelBuyAcc_FrProfileFrg1);
        linBoxShowAcc = (LinearLayout) view.findViewById(R.id.LinBoxShowAcc_FrgProfile);

        txtName.setText(AppSession.name);

        // Only "T" counts as active. Any other value, including the empty string left after
        // logout, shows the second label in yellow; the "T" branch keeps the layout's color.
        if (AppSession.accountState.equals("T")){
            accountStateText = "فعال";
        }else {
            accountStateText = "منقضی شده";
            txtAccountState.setTextColor(getContext().getResources().getColor(R.color.yellow));
        }
        // Every displayed value goes through toPersianDigits before it is shown.
        txtAccountState.setText(PersianNumbers.toPersianDigits(accountStateText));
        txtAccountSal.setText(PersianNumbers.toPersianDigits(AppSession.tosal));
        txtUpdate.setText(PersianNumbers.toPersianDigits(AppSession.uptime));

        AppSession.userName.equals("");

        txtExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout overwrites the keys with empty strings instead of removing them.
                    prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("username", "");
                    editor.putString("t","");
                    editor.apply();

                    // loginState "F" makes MainFragment choose loginFragment the next time its
                    // view is created.
                    AppSession.userName = "";
                    AppSession.token = "";
                    AppSession.tosal = "";
                    AppSession.accountState = "";
                    AppSession.name = "";
                    AppSession.sal = "";
                    AppSession.stateUser = "";
                    AppSession.loginState = "F";

                    // Refresh the main activity's fragments that have been added
                    if (activity_main.frag5Added){
                        // Each tab's detach and attach run as two separate commits. A tab is
                        // touched only when its added flag in activity_main is set.
                        FragmentTransaction fragmentTransactionxx5 = activity_main.fragmentManager.beginTransaction();
                        // Detaching destroys the tab's view and attaching creates it again, so the
                        // tab rebuilds from the now-cleared AppSession.
                        fragmentTransactionxx5.detach(activity_main.frag5);
                        fragmentTransactionxx5.commit();
                        fragmentTransactionxx5 = activity_main.fragmentManager.beginTransaction();
                        fragmentTransactionxx5.attach(activity_main.frag5);
                        fragmentTransactionxx5.commit();
                    }
                    if (activity_main.frag4Added){
                        FragmentTransaction fragmentTransactionxx4 = activity_main.fragmentManager.beginTransaction();
                        fragmentTransactionxx4.detach(activity_main.frag4);
                        fragmentTransactionxx4.commit();
                        fragmentTransactionxx4 = activity_main.fragmentManager.beginTransaction();
                        fragmentTransactionxx4.attach(activity_main.frag4);
                        fragmentTransactionxx4.commit();
                    }
                    if (activity_main.frag3Added){
                        FragmentTransaction fragmentTransactionxx3 = activity_main.fragmentManager.beginTransaction();
                        fragmentTransactionxx3.detach(activity_main.frag3);
                        fragmentTransactionxx3.commit();
                        fragmentTransactionxx3 = activity_main.fragmentManager.beginTransaction();
                        fragmentTransactionxx3.attach(activity_main.frag3);
                        fragmentTransactionxx3.commit();
                    }
                    if (activity_main.frag2Added){
                        FragmentTransaction fragmentTransactionxx2 = activity_main.fragmentManager.beginTransaction();
                        fragmentTransactionxx2.detach(activity_main.frag2);
                        fragmentTransactionxx2.commit();
                        fragmentTransactionxx2 = activity_main.fragmentManager.beginTransaction();
                        fragmentTransactionxx2.attach(activity_main.frag2);
                        fragmentTransactionxx2.commit();
                    }

                    // Back to the login screen
                    FragmentTransaction fragmentTransaction1fr = MainFragment.fragmentManager.beginTransaction();
                    // Hides whatever MainFragment treats as current, normally this profile screen.
                    // Updating currentFragment right after keeps the next switch hiding the right
                    // screen.
                    fragmentTransaction1fr.hide(MainFragment.currentFragment); //currentFragment
                    fragmentTransaction1fr.show(MainFragment.loginFragment);
                    fragmentTransaction1fr.commit();
                    MainFragment.currentFragment = MainFragment.loginFragment;
                }
            });

        relUpdateAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These placeholders stay if the request fails, because the error listener only
                // shows a toast; a "T" reply replaces them.
                txtAccountState.setText("در حال دریافت");
                txtAccountSal.setText("در حال دریافت");

                login(getContext());
            }
        });
        relBuyAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty userName means no one is logged in, so only a toast is shown.
                if (!AppSession.userName.equals("")) {
                    Intent intent = new Intent(getContext(), activity_account_list.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(getContext(), "شما هنوز وارد حساب کاربری نشده اید", Toast.LENGTH_LONG).show();
                }
            }
        });
        relSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), activity_tikets.class);
                startActivity(intent);
            }
        });
        relUpdateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate(getContext());
            }
        });
        relMoarefi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), activity_show_news.class);
                // Both info actions open the same activity and differ only in the "Refrens" extra:
                // "moarefi" here and "share" below.
                intent.putExtra("Refrens", "moarefi");
                startActivity(intent);
            }
        });
        relTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), activity_show_news.class);
                intent.putExtra("Refrens", "share");
                startActivity(intent);
            }
        });


        return view;
    }


    /**
     * Static and driven by a Context, so it can be called from outside this fragment. On success
     * it writes the static TextViews, which must already have been set by onCreateView.
     */
    public static void login(final Context context){
        String url = activity_main.usersUrl + "action=login";
        // Requests go through the shared queue from RequestManager's singleton.
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Re-decode the response body as UTF-8
                            String data = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                            // Only the first element of the returned array is read. An empty
                            // array, or a missing key in any getString call below, throws and is
                            // handled by the catch with the ErrorMsg toast.
                            JSONArray jsonArray = new JSONArray(data);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String login = jsonObject.getString("login");
                            String msg = jsonObject.getString("msg");

                            Log.d("frlogin", "login: " + login);

                            // Only "T" counts as success. Any other value shows the server's msg
                            // and leaves AppSession unchanged.
                            if(login.equals("T")){
                                String tosal = jsonObject.getString("tosal");
                                String stete_account = jsonObject.getString("stete_account");
                                String name = jsonObject.getString("name");
                                String sal = jsonObject.getString("sal");
                                String token = jsonObject.getString("token");
                                String state_user = jsonObject.getString("state_user");
                                String user_name = jsonObject.getString("user_name");
                                String uptime = jsonObject.getString("uptime");

                                AppSession.userName = user_name;
                                AppSession.token = token;
                                AppSession.tosal = tosal;
                                AppSession.accountState = stete_account;
                                AppSession.name = name;
                                AppSession.sal = sal;
                                AppSession.stateUser = state_user;
                                // Marking the session as logged in makes MainFragment choose
                                // profileFragment the next time its view is created.
                                AppSession.loginState = "T";

                                txtName.setText(AppSession.name);

                                if (AppSession.accountState.equals("T")){
                                    accountStateText = "فعال";
                                }else {
                                    accountStateText = "منقضی شده";
                                    txtAccountState.setTextColor(context.getResources().getColor(R.color.yellow));
                                    accountActive = "0";
                                }
                                txtAccountState.setText(PersianNumbers.toPersianDigits(accountStateText));
                                txtAccountSal.setText(PersianNumbers.toPersianDigits(AppSession.tosal));
                                txtUpdate.setText(PersianNumbers.toPersianDigits(uptime));

                                // Stored under the same keys that logout clears.
                                prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("username", user_name);
                                editor.putString("t",token);
                                editor.apply();

                            }else {
                                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                , new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg)
                        ,Toast.LENGTH_LONG).show();
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the request sends the
                // AppSession values current at that moment.
                params.put("user_name",AppSession.userName);
                params.put("token",AppSession.token);
                params.put("ag",AppSession.ag);              //Add the data you'd like to send to the server.
                return params;
            }
        };
        queue.add(postRequest);
    }
    /**
     * Shows a non-cancelable progress dialog that the response or error callbacks close, then
     * posts the current user name, token and body fields to the appupdate action.
     */
    private void checkUpdate(final Context context) {
        try {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("لطفا شکیبا باشید!");
            progressDialog.setCancelable(false);
            progressDialog.show();

            String url = activity_main.usersUrl + "action=appupdate";
            RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
            StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Re-decode the response body as UTF-8
                                String data = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                try {
                                    JSONArray jsonArray = new JSONArray(data);
                                    // An empty array closes the dialog and shows nothing else.
                                    if (jsonArray.length() <= 0) {
                                        progressDialog.dismiss();
                                        return;
                                    }
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    try{
                                        String serVersion = jsonObject.getString("version");
                                        String msg = jsonObject.getString("msg");

                                        // Both values must parse as integers. Example: server "12"
                                        // and app "11" shows the update popup with the server's
                                        // msg, while an equal or lower version shows the NoUpdate
                                        // message. A non-numeric value throws and is only printed.
                                        if (Integer.parseInt(serVersion) > Integer.parseInt(getResources().getString(R.string.app_version_id))){
                                            PopupHelper.showUpdate(getContext(),relUpdateApp,msg);
                                        }else {
                                            PopupHelper.showMessagePopup(getContext(),relUpdateApp,context.getResources().getString(R.string.NoUpdate));
                                        }
                                    }catch (Exception e2){
                                        e2.printStackTrace();
                                    }

                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }
                                // Reached after either inner handler finishes, so a JSON or
                                // version error still closes the dialog.
                                progressDialog.dismiss();
                            }catch (Exception e3){
                                e3.printStackTrace();
                            }
                        }
                    }
                    , new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg)
                            ,Toast.LENGTH_LONG).show();
                }
            }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("user_name",AppSession.userName);
                    params.put("token",AppSession.token);
                    // Unlike login, this request sends "body" rather than "ag".
                    params.put("body",AppSession.body);              //Add the data you'd like to send to the server.
                    return params;
                }
            };
            queue.add(postRequest);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }
}
