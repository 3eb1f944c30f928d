/*
 * Shows subscription purchase options for four durations, loads their prices and a description
 * from the users endpoint, and opens a purchase page in an external viewer when one is tapped.
 * onCreate first restores the static session fields in AppSession and the endpoint URLs in
 * activity_main from saved state. It then binds the views, sends a POST for the prices and wires
 * the swipe, purchase and back handlers. The price fields also act as a loaded flag, because
 * purchase taps do nothing until a response has filled them. onSaveInstanceState writes the same
 * static values back under the same keys, so a recreated activity can rebuild them.
 */
package com.telralio.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PersianNumbers;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.fragments.ProfileFragment;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_account_list extends AppCompatActivity {

    /**
     * Bundle keys for the AppSession fields. Each key is written in onSaveInstanceState and read
     * in onCreate, so renaming one on only one side loses that value after recreation.
     */
    private String agConfigKey = "ag_Config";
    private String tosalConfigKey = "tosal_Config";
    private String nameConfigKey = "name_Config";
    private String stateAccountConfigKey = "stete_account_Config";
    private String loginStateKey = "LoginState";
    /**
     * Despite its name, this is only the bundle key under which AppSession.body is saved and
     * restored.
     */
    private String authKey = "Au47ds54fc2z3q";
    private String userNameConfigKey = "user_name_Config";
    private String tokenConfigKey = "token_Config";
    private String msgSenderKey = "MsgSender";


    /**
     * Bundle keys for the activity_main URL fields, paired one to one in the same way as the keys
     * above.
     */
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
     * Its spinner is turned on in onCreate and turned off by either the success or the error
     * callback of loadAccountPrices.
     */
    SwipeRefreshLayout swipeRefresh;

    TextView txtOneMonth;
    TextView txtThreeMonths;
    TextView txtSixMonths;
    TextView txtOneYear;
    TextView txtDescription;

    RelativeLayout oneMonthLayout;
    RelativeLayout threeMonthsLayout;
    RelativeLayout sixMonthsLayout;
    RelativeLayout oneYearLayout;

    /**
     * Holds the last response after it has been re-decoded as UTF-8.
     */
    String accountPriceJson;

    /**
     * These stay null until a response parses. The purchase click handlers test them before
     * opening any page.
     */
    String priceOneMonth;
    String priceThreeMonths;
    String priceSixMonths;
    String priceOneYear;
    String description;

    /**
     * Builds the accountprice URL, posts user_id and ag, and fills the four prices and description
     * from the first object of the returned JSON array. onCreate calls it once and each
     * swipe-to-refresh calls it again, and every call queues a new request.
     */
    public void loadAccountPrices(final Context context) {
        try {
            // Reads activity_main.usersUrl, which onCreate restores from the saved state before calling
            // this.
            String url = activity_main.usersUrl + "&action=accountprice";
            // Uses the queue from RequestManager and passes this activity as the context.
            RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // Volley decodes the body as ISO-8859-1 when the response names no
                        // charset. Encoding it back to ISO-8859-1 recovers the raw bytes, and
                        // decoding those as UTF-8 restores the Persian text.
                        accountPriceJson = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONArray JA = new JSONArray(accountPriceJson);

                        // Only the first element is read. An empty array or a missing key throws
                        // here, and the catch below leaves the earlier prices in place.
                        JSONObject recordsObject = JA.getJSONObject(0);

                        // Keys map to durations as price1 for one month, price3 for three, price6
                        // for six and price12 for one year.
                        priceOneMonth = recordsObject.getString("price1");
                        priceThreeMonths = recordsObject.getString("price3");
                        priceSixMonths = recordsObject.getString("price6");
                        priceOneYear = recordsObject.getString("price12");
                        description = recordsObject.getString("des");

                        // Each label wraps the price in parentheses after the duration text. The
                        // price goes through formatNumber first and then through toPersianDigits,
                        // and the currency word follows.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtOneMonth.setText("خرید اشتراک یک ماه " + "(" + PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(priceOneMonth)) + ") " + "تومان");
                                txtThreeMonths.setText("خرید اشتراک سه ماه " + "(" + PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(priceThreeMonths)) + ") " + "تومان");
                                txtSixMonths.setText("خرید اشتراک شش ماه " + "(" + PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(priceSixMonths)) + ") " + "تومان");
                                txtOneYear.setText("خرید اشتراک یک سال " + "(" + PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(priceOneYear)) + ") " + "تومان");
                                txtDescription.setText(description);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Runs after the try, so the spinner stops whether parsing succeeded or
                    // failed.
                    swipeRefresh.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    swipeRefresh.setRefreshing(false);

                    // Only shows the error. The price fields keep whatever an earlier successful
                    // load set.
                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", AppSession.userName);
                    params.put("ag", AppSession.ag);

                    return params;
                }
            };
            queue.add(stringRequest);

        } catch (Exception ee) {
            ee.printStackTrace();

        }
    }

    //--------------------------------- onBackPressed ------------------------------------
    @Override
    public void onBackPressed() {
        // Calls ProfileFragment.login with the application context, which stays valid after this
        // activity finishes.
        super.onBackPressed();

        ProfileFragment.login(getApplicationContext());

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_list);

        // The restore must happen before loadAccountPrices runs below, because the request reads
        // activity_main.usersUrl and AppSession.userName and ag. After the process has been
        // killed, those statics come back only from this bundle.
        if (savedInstanceState != null) {
            //restore saved information
            AppSession.ag = savedInstanceState.getString(agConfigKey);
            AppSession.tosal = savedInstanceState.getString(tosalConfigKey);
            AppSession.name = savedInstanceState.getString(nameConfigKey);
            AppSession.accountState = savedInstanceState.getString(stateAccountConfigKey);
            AppSession.loginState = savedInstanceState.getString(loginStateKey);
            AppSession.body = savedInstanceState.getString(authKey);
            AppSession.userName = savedInstanceState.getString(userNameConfigKey);
            AppSession.token = savedInstanceState.getString(tokenConfigKey);
            AppSession.msgSender = savedInstanceState.getString(msgSenderKey);


            activity_main.usersUrl = savedInstanceState.getString(uf1Key);
            activity_main.commentUrl = savedInstanceState.getString(uf3Key);
            activity_main.arzUrl = savedInstanceState.getString(uf4Key);
            activity_main.marketUrl = savedInstanceState.getString(uf5Key);
            activity_main.tiketUrl = savedInstanceState.getString(uf6Key);
            activity_main.msgsUrl = savedInstanceState.getString(uf7Key);
            activity_main.amarUrl = savedInstanceState.getString(uf3pKey);
            activity_main.historyUrl = savedInstanceState.getString(uf11Key);
            activity_main.indicatorUrl = savedInstanceState.getString(uf12Key);
            activity_main.newsUrl = savedInstanceState.getString(uf13Key);
            activity_main.tahlilUrl = savedInstanceState.getString(uf10pKey);
            activity_main.infoUrl = savedInstanceState.getString(uf14pKey);
            activity_main.chartUrl = savedInstanceState.getString(uf9pKey);

        }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe);
        // Shows the spinner at once for the first load started below.
        swipeRefresh.setRefreshing(true);

        oneMonthLayout = findViewById(R.id.Rel1_ActAccountList);
        threeMonthsLayout = findViewById(R.id.Rel2_ActAccountList);
        sixMonthsLayout = findViewById(R.id.Rel3_ActAccountList);
        oneYearLayout = findViewById(R.id.Rel4_ActAccountList);

        txtOneMonth = (TextView) findViewById(R.id.Txt1_ActAccountList);
        txtThreeMonths = (TextView) findViewById(R.id.Txt2_ActAccountList);
        txtSixMonths = (TextView) findViewById(R.id.Txt3_ActAccountList);
        txtOneYear = (TextView) findViewById(R.id.Txt4_ActAccountList);
        txtDescription = (TextView) findViewById(R.id.TxtDes_ActAccountList);

        // Kept local because it is only needed to attach the back handler.
        RelativeLayout backRel = findViewById(R.id.RelBack_ActAccountList);

        // Any exception here is printed and the rest of onCreate still runs, so the handlers below
        // are still attached.
        try {
            loadAccountPrices(activity_account_list.this);
            if (!AppSession.userName.equals("")) {
                AppSession.userName.equals("0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAccountPrices(activity_account_list.this);
            }
        });

        // The four purchase handlers share one flow. Each treats an empty or "0" userName as
        // logged out and shows a long toast. Otherwise it needs its price to be loaded, then opens
        // the request page with a post number. That number is 1, 2, 3 or 4 for one month, three
        // months, six months or one year.
        oneMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppSession.userName.equals("") ||
                        AppSession.userName.equals("0")) {
                    Toast.makeText(activity_account_list.this
                            , "جهت خرید اشتراک ابتدا باید وارد شوید"
                            , Toast.LENGTH_LONG).show();
                } else {

                    // prices are still null until the request has succeeded
                    if (priceOneMonth == null || priceOneMonth.equals("")) {

                    } else {
                        // For example, a userName of 42 gives AppSession.url followed by
                        // request.php?id=42&post=1. The page opens through ACTION_VIEW in whatever
                        // app handles the URL.
                        String meinurl = AppSession.url + "request.php?id=" + AppSession.userName + "&post=1";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(meinurl));
                        startActivity(i);
                    }
                }
            }
        });
        threeMonthsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppSession.userName.equals("") ||
                        AppSession.userName.equals("0")) {
                    Toast.makeText(activity_account_list.this
                            , "جهت خرید اشتراک ابتدا باید وارد شوید"
                            , Toast.LENGTH_LONG).show();
                } else {

                    // An empty or null price means the load has not succeeded, so the tap does
                    // nothing.
                    if (priceThreeMonths == null || priceThreeMonths.equals("")) {

                    } else {
                        String meinurl = AppSession.url + "request.php?id=" + AppSession.userName + "&post=2";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(meinurl));
                        startActivity(i);
                    }
                }
            }
        });
        sixMonthsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppSession.userName.equals("") ||
                        AppSession.userName.equals("0")) {
                    Toast.makeText(activity_account_list.this
                            , "جهت خرید اشتراک ابتدا باید وارد شوید"
                            , Toast.LENGTH_LONG).show();

                } else {

                    // Same guard as the other plans, using the six-month price.
                    if (priceSixMonths == null || priceSixMonths.equals("")) {

                    } else {

                        String meinurl = AppSession.url + "request.php?id=" + AppSession.userName + "&post=3";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(meinurl));
                        startActivity(i);
                    }
                }
            }
        });
        oneYearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppSession.userName.equals("") ||
                        AppSession.userName.equals("0")) {

                    Toast.makeText(activity_account_list.this
                            , "جهت خرید اشتراک ابتدا باید وارد شوید"
                            , Toast.LENGTH_LONG).show();

                } else {

                    // Same guard as the other plans, using the one-year price.
                    if (priceOneYear == null || priceOneYear.equals("")) {

                    } else {

                        String meinurl = AppSession.url + "request.php?id=" + AppSession.userName + "&post=4";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(meinurl));
                        startActivity(i);
                    }

                }


            }
        });
        // Sends the on-screen back control through onBackPressed, so it follows the same path as
        // the system back button.
        backRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        // Loads a 320x50 Tapsell banner into the layout's bannerView.
        TapsellBannerView myBanner =
                (TapsellBannerView) findViewById(R.id.bannerView);
        myBanner.loadAd(activity_account_list.this, "YOUR_TAPSELL_ZONE_ID",
                TapsellBannerType.BANNER_320x50);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores every static value that onCreate restores, under the same keys, so a recreated
        // activity sees the session and URLs as they were.
        super.onSaveInstanceState(bundle);
        //save information
        bundle.putString(agConfigKey, AppSession.ag);
        bundle.putString(tosalConfigKey, AppSession.tosal);
        bundle.putString(nameConfigKey, AppSession.name);
        bundle.putString(stateAccountConfigKey, AppSession.accountState);
        bundle.putString(loginStateKey, AppSession.loginState);
        bundle.putString(authKey, AppSession.body);
        bundle.putString(userNameConfigKey, AppSession.userName);
        bundle.putString(tokenConfigKey, AppSession.token);
        bundle.putString(msgSenderKey, AppSession.msgSender);


        bundle.putString(uf1Key, activity_main.usersUrl);
        bundle.putString(uf3Key, activity_main.commentUrl);
        bundle.putString(uf4Key, activity_main.arzUrl);
        bundle.putString(uf5Key, activity_main.marketUrl);
        bundle.putString(uf6Key, activity_main.tiketUrl);
        bundle.putString(uf7Key, activity_main.msgsUrl);
        bundle.putString(uf3pKey, activity_main.amarUrl);
        bundle.putString(uf11Key, activity_main.historyUrl);
        bundle.putString(uf12Key, activity_main.indicatorUrl);
        bundle.putString(uf13Key, activity_main.newsUrl);
        bundle.putString(uf10pKey, activity_main.tahlilUrl);
        bundle.putString(uf14pKey, activity_main.infoUrl);
        bundle.putString(uf9pKey, activity_main.chartUrl);

    }
}
