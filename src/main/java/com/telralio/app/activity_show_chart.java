/*
 * Shows a chart page for one symbol inside a WebView, built by appending "&s=" and the symbol from
 * the intent to activity_main.chartUrl. The session fields in AppSession and the service URLs in
 * activity_main are static. onSaveInstanceState copies them all into the instance bundle, and
 * onCreate writes them back before the page URL is built, so chartUrl is set again when the
 * activity is recreated. A progress dialog is shown from the start of loading until the first page
 * finishes.
 */
package com.telralio.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telralio.app.Utils.AppSession;

public class activity_show_chart extends AppCompatActivity {

    private WebView webView;

    /**
     * Bundle keys for state saved in onSaveInstanceState. The uf6 and uf10p keys carry tiketUrl
     * and tahlilUrl. Save and restore must use the same key for each value.
     */
    private String agConfig_KeyName = "ag_Config";
    private String tosalConfig_KeyName = "tosal_Config";
    private String name_Config_KeyName = "name_Config";
    private String stete_account_Config_KeyName = "stete_account_Config";
    private String LoginState_KeyName = "LoginState";
    /**
     * Bundle key for AppSession.body.
     */
    private String Au_KeyName = "Au47ds54fc2z3q";
    private String user_name_Config_KeyName = "user_name_Config";
    private String token_Config_KeyName = "token_Config";
    private String MsgSender_KeyName = "MsgSender";
    private String uf1_KeyName = "uf1";
    private String uf3_KeyName = "uf3";
    private String uf4_KeyName = "uf4";
    private String uf5_KeyName = "uf5";
    private String uf6_KeyName = "uf6";
    private String uf7_KeyName = "uf7";
    private String uf3p_KeyName = "uf3p";
    private String uf11_KeyName = "uf11";
    private String uf12_KeyName = "uf12";
    private String uf13_KeyName = "uf13";
    private String uf10p_KeyName = "uf10p";
    private String uf14p_KeyName = "uf14p";
    private String uf9p_KeyName = "uf9p";

    private ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_chart);

        // This runs before loadUrl because loadUrl reads activity_main.chartUrl. Each static is
        // overwritten, and Bundle.getString returns null for a key that holds no value.
        if (savedInstanceState != null) {
            // restore these values in case we've been destroyed by the OS
            AppSession.ag = savedInstanceState.getString(agConfig_KeyName);
            AppSession.tosal = savedInstanceState.getString(tosalConfig_KeyName);
            AppSession.name = savedInstanceState.getString(name_Config_KeyName);
            AppSession.accountState = savedInstanceState.getString(stete_account_Config_KeyName);
            AppSession.loginState = savedInstanceState.getString(LoginState_KeyName);
            AppSession.body = savedInstanceState.getString(Au_KeyName);
            AppSession.userName = savedInstanceState.getString(user_name_Config_KeyName);
            AppSession.token = savedInstanceState.getString(token_Config_KeyName);
            AppSession.msgSender = savedInstanceState.getString(MsgSender_KeyName);

            // Each URL is read under the same key that onSaveInstanceState writes; a changed key
            // on one side leaves that URL null after recreation.
            activity_main.usersUrl = savedInstanceState.getString(uf1_KeyName);
            activity_main.commentUrl = savedInstanceState.getString(uf3_KeyName);
            activity_main.arzUrl = savedInstanceState.getString(uf4_KeyName);
            activity_main.marketUrl = savedInstanceState.getString(uf5_KeyName);
            activity_main.tiketUrl = savedInstanceState.getString(uf6_KeyName);
            activity_main.msgsUrl = savedInstanceState.getString(uf7_KeyName);
            activity_main.amarUrl = savedInstanceState.getString(uf3p_KeyName);
            activity_main.historyUrl = savedInstanceState.getString(uf11_KeyName);
            activity_main.indicatorUrl = savedInstanceState.getString(uf12_KeyName);
            activity_main.newsUrl = savedInstanceState.getString(uf13_KeyName);
            activity_main.tahlilUrl = savedInstanceState.getString(uf10p_KeyName);
            activity_main.infoUrl = savedInstanceState.getString(uf14p_KeyName);
            activity_main.chartUrl = savedInstanceState.getString(uf9p_KeyName);
        }

        webView = (WebView) findViewById(R.id.Wb_ActShowChart);

        // Without extras nothing is loaded and the WebView stays empty. With symbol "ABC" the page
        // loaded is chartUrl followed by "&s=ABC".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String symbol = bundle.getString("symbol");
            String url = "&s=" + symbol;
            loadUrl(url);
        }
    }

    /**
     * param is appended as is, so it must already carry its own separator. Wide viewport plus
     * overview mode scales the page to the screen width, and JavaScript is turned on for the
     * page's scripts.
     */
    private void loadUrl(String param) {
        String url = activity_main.chartUrl + param;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال بارگذاری لطفا صبر کنید ...");
        // This dialog can be cancelled, so the user can dismiss it while the page is still
        // loading.
        progressDialog.setCancelable(true);
        progressDialog.show();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The check covers a dialog the user already cancelled, and repeated finish
                // callbacks from redirects or later pages.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same WebView and returning true keeps navigation inside
                // this screen instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only a toast is shown; the progress dialog stays until onPageFinished fires or
                // the user cancels it.
                Toast.makeText(activity_show_chart.this, getResources().getString(R.string.ErrorMsg), Toast.LENGTH_SHORT).show();
            }
        });

        // The client is set before the first load so that page's finish and error events reach it.
        webView.loadUrl(url);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes every session field and service URL under the keys that onCreate reads back. The
        // super call comes first so the view hierarchy state is saved as well.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(agConfig_KeyName, AppSession.ag);
        savedInstanceState.putString(tosalConfig_KeyName, AppSession.tosal);
        savedInstanceState.putString(name_Config_KeyName, AppSession.name);
        savedInstanceState.putString(stete_account_Config_KeyName, AppSession.accountState);
        savedInstanceState.putString(LoginState_KeyName, AppSession.loginState);
        savedInstanceState.putString(Au_KeyName, AppSession.body);
        savedInstanceState.putString(user_name_Config_KeyName, AppSession.userName);
        savedInstanceState.putString(token_Config_KeyName, AppSession.token);
        savedInstanceState.putString(MsgSender_KeyName, AppSession.msgSender);

        savedInstanceState.putString(uf1_KeyName, activity_main.usersUrl);
        savedInstanceState.putString(uf3_KeyName, activity_main.commentUrl);
        savedInstanceState.putString(uf4_KeyName, activity_main.arzUrl);
        savedInstanceState.putString(uf5_KeyName, activity_main.marketUrl);
        savedInstanceState.putString(uf6_KeyName, activity_main.tiketUrl);
        savedInstanceState.putString(uf7_KeyName, activity_main.msgsUrl);
        savedInstanceState.putString(uf3p_KeyName, activity_main.amarUrl);
        savedInstanceState.putString(uf11_KeyName, activity_main.historyUrl);
        savedInstanceState.putString(uf12_KeyName, activity_main.indicatorUrl);
        savedInstanceState.putString(uf13_KeyName, activity_main.newsUrl);
        savedInstanceState.putString(uf10p_KeyName, activity_main.tahlilUrl);
        savedInstanceState.putString(uf14p_KeyName, activity_main.infoUrl);
        savedInstanceState.putString(uf9p_KeyName, activity_main.chartUrl);
    }
}
