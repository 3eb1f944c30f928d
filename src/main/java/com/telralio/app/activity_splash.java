/*
 * Runs an automatic login with the username and token saved by an earlier session, fills the
 * shared AppSession fields from the server's reply, and then opens activity_main. onCreate builds
 * the agent value and the login URL, reads the saved credentials and calls requestLogin.
 * requestLogin posts them and copies fields from the first JSON object of the reply into
 * AppSession. When the reply reports a login of "T", it also saves the returned credentials, and
 * after any parsed reply it switches to activity_main after 1.5 seconds. Volley errors trigger
 * automatic retries; once these run out, or when the reply can't be parsed, the disconnect view
 * replaces the main view, and its reload button starts the request again.
 */
package com.telralio.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.ApiUrls;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.fragments.MainFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_splash extends AppCompatActivity {
    /**
     * Assigned in onCreate and again on a successful login, both times for the same preferences
     * file.
     */
    SharedPreferences prefs;
    private String prefsName = "MyPrefers";
    /**
     * Both stay empty strings unless onCreate finds both saved keys; requestLogin posts them
     * either way, so a first launch sends empty credentials.
     */
    String userName="",userToken="";
    /**
     * baseUrl must be set before requestLogin runs, because the login URL is built by appending
     * "action=login" to it.
     */
    String baseUrl,responseText;
    LinearLayout mainLayout,disconnectLayout;
    /**
     * Counts automatic retries after Volley errors; onErrorResponse compares it against 4 before
     * calling requestLogin again.
     */
    private int retryCount;
    //------------------------------------------------------------------------------------------
    private void requestLogin(final Context context){
        try {
            String url = baseUrl + "action=login";
            //request
            RequestQueue requestQueue = RequestManager.getInstance(context).getRequestQueue();
            // Empties this queue's response cache before the login request is added.
            requestQueue.getCache().clear();
            StringRequest volleyRequest = new
                    StringRequest(Request.Method.POST
                        , url
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley decodes a body without a declared charset as ISO-8859-1, so
                            // turning it back into those bytes and decoding them as UTF-8 recovers
                            // the server's UTF-8 text.
                            responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8"); //converting to UTF-8
                            JSONArray j = new JSONArray(responseText);
                            // Only the first element is read; an empty array throws here and lands
                            // in the catch, which shows the disconnect view.
                            JSONObject jsonObject = j.getJSONObject(0);
                            String login = jsonObject.getString("login");
                            // These five keys are read before the login check, so every reply must
                            // carry them, even for a rejected login; a missing key ends parsing in
                            // the catch.
                            AppSession.messageText = jsonObject.getString("MsgHome");
                            AppSession.msgId = jsonObject.getString("MsgHomeId");
                            AppSession.rulesText = jsonObject.getString("MsgFirstIn");
                            AppSession.instagram = jsonObject.getString("instagram");
                            AppSession.enTahlilSignal=jsonObject.getString("En_TahlilSignal");
                            //
                            AppSession.loginState="F";
                            // Only a login of exactly "T" reads and stores the user fields; any
                            // other value leaves them as they were.
                            if(login.equals("T")){
                                String tosal = jsonObject.getString("tosal");
                                String stateAccount = jsonObject.getString("stete_account");
                                String name = jsonObject.getString("name");
                                String sal = jsonObject.getString("sal");
                                String token = jsonObject.getString("token");
                                String msg = jsonObject.getString("msg");
                                String stateUser = jsonObject.getString("state_user");
                                String userNameValue = jsonObject.getString("user_name");
                                String uptime = jsonObject.getString("uptime");

                                AppSession.userName = userNameValue;
                                AppSession.token = token;
                                AppSession.tosal = tosal;
                                AppSession.accountState = stateAccount;
                                AppSession.name = name;
                                AppSession.sal = sal;
                                AppSession.stateUser = stateUser;
                                MainFragment.currentFragment=MainFragment.profileFragment;
                                //
                                AppSession.loginState = "T";
                                AppSession.uptime = uptime;
                                //Store username and token To Shared Preferences
                                prefs=getSharedPreferences(prefsName,MODE_PRIVATE);
                                SharedPreferences.Editor editor=prefs.edit();
                                editor.putString("username",userNameValue);
                                editor.putString("t",token);
                                editor.apply();
                            }
                            // Waits 1500 ms before opening activity_main; finish() then removes
                            // the splash from the back stack.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        Intent intent=new Intent(activity_splash.this, activity_main.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, 1500);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed reply shows the disconnect view and its reload button.
                            mainLayout.setVisibility(View.GONE);
                            disconnectLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        // Reached only after a successful parse; it restores the main view, which
                        // matters when a reload started from the disconnect view.
                        mainLayout.setVisibility(View.VISIBLE);
                        disconnectLayout.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // From onCreate, retryCount goes from 0 up to 4, so one launch makes up to
                        // five requests before the disconnect view appears.
                        if (retryCount < 4)
                        {
                            retryCount++;
                            requestLogin(activity_splash.this);
                        }
                        else {
                            disconnectLayout.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                        }
                    }
                }) {
                    // Supplies the POST form fields; AppSession.ag must already be set, which
                    // onCreate does before its first call.
                    protected Map<String, String> getParams() {
                        Map<String,String> params=new HashMap<String,String>();
                        params.put("user_name",userName);
                        params.put("token",userToken);
                        params.put("ag", AppSession.ag);
                        return params;
                    }
                };
            requestQueue .add(volleyRequest);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    //---------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        retryCount= 0;
        //findviews
        disconnectLayout=(LinearLayout)findViewById(R.id.LinDisconnect_ActSplash);
        mainLayout=(LinearLayout)findViewById(R.id.LinMain_ActSplash);
        LinearLayout btnReload = (LinearLayout) findViewById(R.id.LinRload_ActSplash);
        WebView mWebView = (WebView) findViewById(R.id.Webview_ActSplash);
        // Built before requestLogin is called, because getParams reads it on every login attempt.
        AppSession.ag=AppSession.agPrefix+ getApplicationContext().getResources().getString(R.string.Hashmap);
        AppSession.msgSender=getResources().getString(R.string.MsgSender);
        //
        ApiUrls urlObj=new ApiUrls(getResources().getString(R.string.wsb));
        baseUrl = urlObj.getUsersUrl();
        //--------------------------------------------
        prefs = getSharedPreferences(prefsName,MODE_PRIVATE);//Get Login Session
        // Both keys must be present; if only one was saved, both credentials stay empty.
        if(prefs.contains("username")&&prefs.contains("t")){
            userName=prefs.getString("username",null);
            userToken=prefs.getString("t",null);
        }
        //------------------------------------------------------
        requestLogin(this);
        //-------------------------------------------
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting at 1 leaves room for three automatic retries (2, 3, 4) after a reload,
                // compared with four at launch.
                retryCount=1;
                // The main view is shown again while the new attempt runs.
                disconnectLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                requestLogin(activity_splash.this);
            }
        });



    }
}
