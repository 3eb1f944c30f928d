/*
 * Shows a single news item or message, picking its source from the "Refrens" extra on the
 * launching intent. "news" fetches one item by id from activity_main.newsUrl. "signal" renders
 * text and an image passed directly in the extras, with no network call. Any other value fetches a
 * list from activity_main.msgsUrl, using that value as the action. Both network paths POST the
 * session user name, token and body through the shared RequestManager queue and write results into
 * the views bound in InitialUI. onCreate restores the static session values and endpoint URLs
 * first, because the loaders build their URLs and parameters from them.
 */
package com.telralio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PersianNumbers;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that renders one item into a title, source, time, image and HTML body, with
 * pull-to-refresh and a disconnect panel for failed list loads.
 */
public class activity_show_news extends AppCompatActivity {

    /**
     * Container of the time and source details; list mode hides it once an entry has been
     * rendered.
     */
    RelativeLayout newsDetailsLayout;
    SwipeRefreshLayout swipeRefresh;
    private LinearLayout disconnectLayout;
    private LinearLayout reloadLayout;
    /**
     * Counts consecutive failed list requests; reset to zero in InitialUI, on any list response
     * and when the reload panel is tapped.
     */
    private int retryCount;
    /**
     * Mode selector taken from the intent: "news", "signal", or any other string, which is sent as
     * the list action.
     */
    String referrer = "";
    String newsId = "";
    /**
     * Last response text after re-decoding as UTF-8; both loaders write it before parsing.
     */
    String responseBody = "";
    ImageView newsImage;
    TextView titleView;
    TextView sourceView;
    TextView timeView;
    WebView webView;
    TextView toolbarTitleView;
    /**
     * Bundle keys used in pairs by onSaveInstanceState and onCreate; each key must map to the same
     * static in both methods, or a restored session gets values swapped.
     */
    private String agConfigKey = "ag_Config";
    private String tosalConfigKey = "tosal_Config";
    private String nameConfigKey = "name_Config";
    private String accountStateConfigKey = "stete_account_Config";
    private String loginStateKey = "LoginState";
    private String bodyKey = "Au47ds54fc2z3q";
    private String userNameConfigKey = "user_name_Config";
    private String tokenConfigKey = "token_Config";
    private String msgSenderKey = "MsgSender";
    private String uf1Key = "uf1";
    private String uf3Key = "uf3";
    private String uf4Key = "uf4";
    private String uf5Key = "uf5";
    private String uf6Key = "uf6";
    private String uf7Key = "uf7";
    private String uf3pKey = "uf3p";
    private String uf11Key = "uf11";
    private String uf12Key = "uf12";
    private String uf13Key = "uf13";
    private String uf10pKey = "uf10p";
    private String uf14pKey = "uf14p";
    private String uf9pKey = "uf9p";

    /**
     * Inflates the layout, binds views, then branches on the referrer. The spinner is turned on
     * first so it shows until a loader's callback or the signal branch turns it off.
     */
    private void InitialUI() {
        setContentView(R.layout.activity_show_news);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe);
        this.swipeRefresh.setRefreshing(true);
        this.retryCount = 0;
        this.reloadLayout = (LinearLayout) findViewById(R.id.LinRload);
        this.disconnectLayout = (LinearLayout) findViewById(R.id.LinDisconnect);
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.LinAds_ActShowNews);
        this.newsImage = (ImageView) findViewById(R.id.Img_ActShowNews);
        ImageView sourceIcon = (ImageView) findViewById(R.id.ImgResorce_ActShowNews);
        this.titleView = (TextView) findViewById(R.id.TxtTitle_ActShowNews);
        this.sourceView = (TextView) findViewById(R.id.TxtResource_ActShowNews);
        this.timeView = (TextView) findViewById(R.id.TxtTime_ActShowNews);
        this.toolbarTitleView = (TextView) findViewById(R.id.TxtTitleToolbar_ActShowNews);
        this.webView = (WebView) findViewById(R.id.Wv_ActShowNews);
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);
        this.newsDetailsLayout = (RelativeLayout) findViewById(R.id.RelNewsDetials_ActShowNews);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.referrer = bundle.getString("Refrens");
            if (this.referrer.equals("news")) {
                this.newsId = bundle.getString("id");
                loadNewsById(this);
                // Pull-to-refresh re-runs the same loader with the same stored id.
                this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        activity_show_news.this.loadNewsById(activity_show_news.this);
                    }
                });
            }
            else if (this.referrer.equals("signal")) {
                final String picUrl = bundle.getString("pic_url");
                String message = bundle.getString("des");
                String title = bundle.getString("sahm_name");
                String time = bundle.getString("sal");
                // Signal mode hides the ad container and shows the "sal" extra in the source view,
                // leaving the time view blank.
                adsLayout.setVisibility(View.GONE);
                this.timeView.setText("");
                this.sourceView.setText(time);
                this.titleView.setText(PersianNumbers.toPersianDigits(title));
                // The base URL points at the app's asset folder, so relative references in the
                // wrapped HTML resolve against bundled assets.
                this.webView.loadDataWithBaseURL("file:///android_asset/", PopupHelper.wrapHtml(message), "text/html; charset=UTF-8", null, "about:blank");
                // Only a URL longer than 10 characters is loaded; an empty or short value shows
                // the placeholder drawable instead.
                if (picUrl.length() > 10) {
                    Picasso.with(this).load(picUrl).into(this.newsImage);
                    // Tapping the image opens the full-image screen, passing the same URL under
                    // the "picurl" extra.
                    this.newsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity_show_news.this, activity_show_img.class);
                            intent.putExtra("picurl", picUrl);
                            activity_show_news.this.startActivity(intent);
                        }
                    });
                } else {
                    this.newsImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_placeholder));
                }
                // No request is made in this branch, so the spinner is stopped here directly.
                this.swipeRefresh.setRefreshing(false);
            } else {
                loadNewsList(this);
                // Any referrer other than "news" or "signal" lands here, and refresh repeats the
                // list request with the same action.
                this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        activity_show_news.this.loadNewsList(activity_show_news.this);
                    }
                });
            }
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity_show_news.this.onBackPressed();
            }
        });
        // Reload resets the retry counter so a full set of retries is available again, restores
        // the spinner and list view, and re-runs the loader chosen by the referrer. Only
        // loadNewsList's error listener ever shows this panel.
        this.reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity_show_news.this.retryCount = 0;
                activity_show_news.this.swipeRefresh.setRefreshing(true);
                activity_show_news.this.swipeRefresh.setVisibility(View.VISIBLE);
                activity_show_news.this.disconnectLayout.setVisibility(View.GONE);
                if (activity_show_news.this.referrer.equals("news")) {
                    activity_show_news.this.loadNewsById(activity_show_news.this);
                } else {
                    activity_show_news.this.loadNewsList(activity_show_news.this);
                }
            }
        });
        // The banner is requested whatever the referrer, independent of the ad container hidden in
        // signal mode.
        TapsellBannerView bannerView = findViewById(R.id.bannerView);
        bannerView.loadAd(this, "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);
    }

    /**
     * Fetches one item with Volley method 1 (POST), action "select" and the stored id. Each
     * returned field is written straight into the views. A network error only stops the spinner
     * and shows a toast; unlike the list loader it does not retry or show the disconnect panel.
     */
    private void loadNewsById(final Context context) {
        try {
            String url = activity_main.newsUrl + "action=select&id=" + this.newsId;
            StringRequest request = new StringRequest(1, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Volley decodes the body as ISO-8859-1; re-decode it as UTF-8
                        activity_show_news.this.responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONArray array = new JSONArray(activity_show_news.this.responseBody);
                        // Only the first element is read. An empty array throws here and the catch
                        // below stops the spinner and shows the error.
                        JSONObject jsonObject = array.getJSONObject(0);
                        // The id value is discarded, but getString throws when the key is absent,
                        // so a response without "id" falls to the catch below.
                        jsonObject.getString("id");
                        String title = jsonObject.getString("title");
                        String pic = jsonObject.getString("pic");
                        String sal = jsonObject.getString("sal");
                        String des = jsonObject.getString("des");
                        String res = jsonObject.getString("res");
                        activity_show_news.this.timeView.setText(sal);
                        activity_show_news.this.titleView.setText(title);
                        // The source is shown after a fixed label, while "sal" goes to the time
                        // view.
                        activity_show_news.this.sourceView.setText("منبع : " + res);
                        // An empty pic string leaves whatever image the view already holds, rather
                        // than setting the placeholder.
                        if (pic.length() > 0) {
                            Picasso.with(context).load(pic).into(activity_show_news.this.newsImage);
                        }
                        activity_show_news.this.webView.loadDataWithBaseURL("file:///android_asset/", PopupHelper.wrapHtml(des), "text/html; charset=UTF-8", null, "about:blank");
                        activity_show_news.this.swipeRefresh.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity_show_news.this.swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    activity_show_news.this.swipeRefresh.setRefreshing(false);
                    // Duration 1 is Toast.LENGTH_LONG, matching the parse-error toast above.
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), 1);
                    toast.show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("user_name", AppSession.userName);
                    map.put("token", AppSession.token);
                    map.put("body", AppSession.body);
                    return map;
                }
            };
            // Volley delivers the listener callbacks on the main thread, which lets them touch the
            // views directly.
            RequestManager.getInstance(context).addToRequestQueue(request);
        } catch (Exception e) {
            // This catch covers only building and enqueueing; failures inside the callbacks are
            // handled by their own catches.
            e.printStackTrace();
        }
    }

    /**
     * Fetches a list for the referrer's action and renders every entry in turn into the same
     * views, so the last entry that parses fully is what stays visible. For example, with three
     * entries where the second lacks "img", the first is drawn, the second throws before any view
     * is touched and is skipped, and the third replaces the first.
     */
    private void loadNewsList(final Context context) {
        try {
            // The referrer value becomes the action parameter, appended directly to
            // activity_main.msgsUrl.
            String url = activity_main.msgsUrl + "action=" + this.referrer;
            StringRequest request = new StringRequest(1, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Any response, even one that fails to parse, counts as success for the
                        // retry counter.
                        activity_show_news.this.retryCount = 0;
                        activity_show_news.this.responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        try {
                            JSONArray array = new JSONArray(activity_show_news.this.responseBody);
                            int length = array.length();
                            // An empty array renders nothing and leaves the details container
                            // visible; the spinner is still stopped below.
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    try {
                                        // All three fields are read before any view is changed, so
                                        // an entry missing one of them leaves the previous entry's
                                        // content in place.
                                        String tit = jsonObject.getString("tit");
                                        String msg = jsonObject.getString("msg");
                                        String img = jsonObject.getString("img");
                                        activity_show_news.this.toolbarTitleView.setText(PersianNumbers.toPersianDigits(tit));
                                        activity_show_news.this.titleView.setText(PersianNumbers.toPersianDigits(tit));
                                        activity_show_news.this.webView.loadDataWithBaseURL("file:///android_asset/", PopupHelper.wrapHtml(msg), "text/html; charset=UTF-8", null, "about:blank");
                                        // The same 10-character threshold as signal mode decides
                                        // between loading the image and the placeholder.
                                        if (img.length() > 10) {
                                            Picasso.with(context).load(img).into(activity_show_news.this.newsImage);
                                        } else {
                                            activity_show_news.this.newsImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_placeholder));
                                        }
                                        activity_show_news.this.newsDetailsLayout.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Runs after both parse layers whatever their outcome, so the spinner stops on
                    // every response.
                    activity_show_news.this.swipeRefresh.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Retry up to three times before showing the disconnect view
                    if (activity_show_news.this.retryCount < 3) {
                        // Each failure re-sends the same request. The counter goes 0→1, 1→2 and
                        // 2→3 across three retries, giving four attempts in all; the fourth
                        // failure finds 3 and falls through to the disconnect panel.
                        activity_show_news.this.retryCount = activity_show_news.this.retryCount + 1;
                        activity_show_news.this.loadNewsList(context);
                        return;
                    }
                    // Swaps the content for the disconnect panel, whose tap handler restarts
                    // loading.
                    activity_show_news.this.swipeRefresh.setRefreshing(false);
                    activity_show_news.this.swipeRefresh.setVisibility(View.GONE);
                    activity_show_news.this.disconnectLayout.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    // Same form parameters as the single-item request, read from AppSession when
                    // the body is built.
                    map.put("user_name", AppSession.userName);
                    map.put("token", AppSession.token);
                    map.put("body", AppSession.body);
                    return map;
                }
            };
            RequestManager.getInstance(context).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar back control routes here too; the activity is closed after the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Static session and URL fields are restored before InitialUI, because InitialUI starts a
     * loader at once and that loader reads activity_main.newsUrl or msgsUrl and the AppSession
     * credentials. After the process is recreated, those statics no longer hold their earlier
     * values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so the statics are used as they stand.
        if (savedInstanceState != null) {
            AppSession.ag = savedInstanceState.getString(this.agConfigKey);
            AppSession.tosal = savedInstanceState.getString(this.tosalConfigKey);
            AppSession.name = savedInstanceState.getString(this.nameConfigKey);
            AppSession.accountState = savedInstanceState.getString(this.accountStateConfigKey);
            AppSession.loginState = savedInstanceState.getString(this.loginStateKey);
            AppSession.body = savedInstanceState.getString(this.bodyKey);
            AppSession.userName = savedInstanceState.getString(this.userNameConfigKey);
            AppSession.token = savedInstanceState.getString(this.tokenConfigKey);
            AppSession.msgSender = savedInstanceState.getString(this.msgSenderKey);
            activity_main.usersUrl = savedInstanceState.getString(this.uf1Key);
            activity_main.commentUrl = savedInstanceState.getString(this.uf3Key);
            activity_main.arzUrl = savedInstanceState.getString(this.uf4Key);
            activity_main.marketUrl = savedInstanceState.getString(this.uf5Key);
            activity_main.tiketUrl = savedInstanceState.getString(this.uf6Key);
            activity_main.msgsUrl = savedInstanceState.getString(this.uf7Key);
            activity_main.amarUrl = savedInstanceState.getString(this.uf3pKey);
            activity_main.historyUrl = savedInstanceState.getString(this.uf11Key);
            activity_main.indicatorUrl = savedInstanceState.getString(this.uf12Key);
            activity_main.newsUrl = savedInstanceState.getString(this.uf13Key);
            activity_main.tahlilUrl = savedInstanceState.getString(this.uf10pKey);
            activity_main.infoUrl = savedInstanceState.getString(this.uf14pKey);
            activity_main.chartUrl = savedInstanceState.getString(this.uf9pKey);
        }
        InitialUI();
    }

    /**
     * Saves every static that onCreate restores, under the matching key, so a recreated process
     * can rebuild requests before any other screen sets them again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(this.agConfigKey, AppSession.ag);
        outState.putString(this.tosalConfigKey, AppSession.tosal);
        outState.putString(this.nameConfigKey, AppSession.name);
        outState.putString(this.accountStateConfigKey, AppSession.accountState);
        outState.putString(this.loginStateKey, AppSession.loginState);
        outState.putString(this.bodyKey, AppSession.body);
        outState.putString(this.userNameConfigKey, AppSession.userName);
        outState.putString(this.tokenConfigKey, AppSession.token);
        outState.putString(this.msgSenderKey, AppSession.msgSender);
        outState.putString(this.uf1Key, activity_main.usersUrl);
        outState.putString(this.uf3Key, activity_main.commentUrl);
        outState.putString(this.uf4Key, activity_main.arzUrl);
        outState.putString(this.uf5Key, activity_main.marketUrl);
        outState.putString(this.uf6Key, activity_main.tiketUrl);
        outState.putString(this.uf7Key, activity_main.msgsUrl);
        outState.putString(this.uf3pKey, activity_main.amarUrl);
        outState.putString(this.uf11Key, activity_main.historyUrl);
        outState.putString(this.uf12Key, activity_main.indicatorUrl);
        outState.putString(this.uf13Key, activity_main.newsUrl);
        outState.putString(this.uf10pKey, activity_main.tahlilUrl);
        outState.putString(this.uf14pKey, activity_main.infoUrl);
        outState.putString(this.uf9pKey, activity_main.chartUrl);
    }
}
