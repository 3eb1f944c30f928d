/*
 * Shows a purchase screen that loads signal prices, a description and a paged list of signals from
 * the server and offers two purchase actions. onCreate binds the views into static fields, and the
 * static reload and fetchPage methods then work through those fields. fetchPage posts the session
 * credentials with a page number, fills the price texts, shows or hides the two purchase layouts
 * from server flags, and appends the page's signals to the list shared with SignalAdapter. The
 * click handlers reset the paging state and call fetchPage again, or open the next screen or the
 * payment popup using the fetched prices.
 */
package com.telralio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PersianNumbers;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.SignalAdapter;
import com.telralio.app.model.Signal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_buy_tahlil extends AppCompatActivity {

    /**
     * Filled from the first entry of the server's prices array; an empty string means no response
     * has arrived yet, which the click handlers check before acting.
     */
    public static String payUrl = "";
    public static String offerPrice = "";
    public static String signalPrice = "";

    /**
     * Views and paging state are static so the static reload and fetchPage can reach them; each
     * onCreate reassigns them, so those methods must only run after onCreate.
     */
    private static LinearLayout disconnectLayout;

    private static ScrollView scrollView;
    private static RelativeLayout buySignalLayout;
    private static RelativeLayout signalOfferLayout;

    /**
     * The same list instance is handed to SignalAdapter in onCreate, so adding to it and calling
     * notifyDataSetChanged updates the RecyclerView.
     */
    private static List<Signal> signalItems;

    /**
     * firstLoad limits the empty-list message to the first response; noMorePages becomes true once
     * a page comes back empty and then makes fetchPage do nothing.
     */
    private static boolean firstLoad;
    private static boolean noMorePages;
    private static int pageNumber;

    private static SignalAdapter signalAdapter;

    private static RecyclerView signalsRecycler;


    private static TextView signalPriceText;
    private static TextView offerPriceText;
    private static TextView descText;
    private static TextView noSignalText;


    /**
     * Clears the shown signals and the paging state so that the next fetchPage asks for page 1
     * again.
     */
    public static void reload(final Context ctx) {
        pageNumber = 0;
        noMorePages = false;
        signalsRecycler.removeAllViews();
        signalItems.clear();
        signalAdapter.notifyDataSetChanged();

        fetchPage(ctx);
    }


    /**
     * Each call moves to the next page before building the URL, so pageNumber always holds the
     * last page requested. The response callback overwrites the prices and layout visibility on
     * every page, not only the first.
     */
    private static void fetchPage(final Context ctx) {
        try {
            if (!noMorePages) {
                pageNumber++;
                // Starting from pageNumber 0, the first call sends pageno=1, the next pageno=2,
                // and so on.
                String mUrl = activity_main.signalUrl + "&action=show" + "&pageno=" + pageNumber;
                RequestManager.getInstance(ctx).addToRequestQueue(new StringRequest(Request.Method.POST, mUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Volley decodes a response as ISO-8859-1 when no charset is
                                    // given; re-encoding with that charset restores the raw bytes
                                    // so they can be decoded as UTF-8 for the Persian text.
                                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    JSONObject obj = new JSONObject(response);

                                    // Only the first element of prices is read; an empty array
                                    // throws here, and the catch below just ends loading without
                                    // touching the list.
                                    JSONArray prices = new JSONArray(obj.getString("prices"));
                                    String list = obj.getString("list");

                                    JSONObject obj2 = prices.getJSONObject(0);
                                    signalPrice = obj2.getString("price_signal");
                                    offerPrice = obj2.getString("price_offer");
                                    String des = obj2.getString("des");
                                    String enableSignal = obj2.getString("EnabelSignal");
                                    String enableTahlil = obj2.getString("EnabelTahlil");
                                    payUrl = obj2.getString("UrlPay");


                                    // Each price is formatted, has the currency word appended, and
                                    // is then converted to Persian digits.
                                    signalPriceText.setText(PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(signalPrice) + " تومان"));
                                    offerPriceText.setText(PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(offerPrice) + " تومان"));
                                    descText.setText(PersianNumbers.toPersianDigits(des));

                                    Log.d("fdsfjlksdjf", "EnabelSignal : " + enableSignal + " EnabelTahlil: " + enableTahlil);
                                    // A flag value of exactly "F" hides the matching layout; any
                                    // other value, including an empty string, shows it.
                                    if (enableSignal.equals("F")) {
                                        signalOfferLayout.setVisibility(RelativeLayout.GONE);
                                    } else {
                                        signalOfferLayout.setVisibility(RelativeLayout.VISIBLE);
                                    }
                                    if (enableTahlil.equals("F")) {
                                        buySignalLayout.setVisibility(RelativeLayout.GONE);
                                    } else {
                                        buySignalLayout.setVisibility(RelativeLayout.VISIBLE);
                                    }


                                    JSONArray signals = new JSONArray(list);
                                    int length = signals.length();
                                    // An empty page stops further paging; a non-empty page allows
                                    // the next call to continue.
                                    if (length == 0) {
                                        noMorePages = true;
                                    }else{
                                        noMorePages = false;
                                    }
                                    // The no-signal text appears only when the very first response
                                    // has no items; later empty pages just hide it.
                                    if (firstLoad && length == 0) {
                                        noSignalText.setVisibility(TextView.VISIBLE);
                                    }else{
                                        noSignalText.setVisibility(TextView.GONE);
                                    }
                                    firstLoad = false;


                                    for (int i = 0; i < length; i++) {
                                        JSONObject signalsJsonObj = signals.getJSONObject(i);
                                        String id = signalsJsonObj.getString("id");
                                        String sahm_id = signalsJsonObj.getString("sahm_id");
                                        String sahm_name = signalsJsonObj.getString("sahm_name");
                                        String signal_pic = signalsJsonObj.getString("signal_pic");
                                        String signal_des = signalsJsonObj.getString("signal_des");
                                        String state = signalsJsonObj.getString("state");
                                        String sal = signalsJsonObj.getString("sal");
                                        signalItems.add(new Signal( id, sahm_id,  sahm_name,  signal_pic,  signal_des,  state, sal));
                                        // The adapter is notified after each added item, so a page
                                        // of n signals triggers n full refreshes.
                                        signalAdapter.notifyDataSetChanged();
                                    }
                                    // Clears the adapter's loading state on success and in the
                                    // catch, so a bad response does not leave it stuck loading.
                                    signalAdapter.setLoading(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    signalAdapter.setLoading(false);
                                }
                            }

                        },
                        new Response.ErrorListener() { //Create an error listener to handle errors appropriately.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Swaps the content for the disconnect view; the reload button's
                                // handler reverses these two visibility changes.
                                disconnectLayout.setVisibility(LinearLayout.VISIBLE);
                                scrollView.setVisibility(ScrollView.GONE);
                                signalAdapter.setLoading(false);

                                Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Sent as form fields of the POST body together with the page in the URL;
                        // the values come from AppSession at the moment the request is sent.
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", AppSession.userName);
                        params.put("token", AppSession.token);
                        params.put("body", AppSession.body);
                        params.put("ag", AppSession.ag);

                        return params;
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_tahlil);

        disconnectLayout = (LinearLayout) findViewById(R.id.LinDisconnect);
        LinearLayout reloadButton = (LinearLayout) findViewById(R.id.LinRload);

        scrollView = (ScrollView) findViewById(R.id.Scroll_ActBuySignal);
        buySignalLayout = (RelativeLayout) findViewById(R.id.RelBuySignalSham_ActBuySignal);
        signalOfferLayout = (RelativeLayout) findViewById(R.id.RelSignalOffer_ActBuySignal);
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.RelBack_ActBuySignal);
        RelativeLayout refreshButton = (RelativeLayout) findViewById(R.id.RelRefresh_ActBuyTahlil);

        signalPriceText = (TextView) findViewById(R.id.TxtSignal_ActBuySignal);
        offerPriceText = (TextView) findViewById(R.id.TxtSignalOffer_ActBuySignal);
        descText = (TextView) findViewById(R.id.TxtDes_ActBuySignal);
        noSignalText = (TextView) findViewById(R.id.TxtNoSignal_ActBuySignal);
        signalsRecycler = (RecyclerView) findViewById(R.id.RecyclerSignals_ActBuySignal);
        LinearLayout LinBoxBtnSignal = (LinearLayout) findViewById(R.id.LinBoxBtnSignal);


        // Fresh paging state for this instance, since the static values may remain from an earlier
        // instance of the screen.
        firstLoad = true;
        noMorePages = false;
        pageNumber = 0;

        signalItems = new ArrayList<>();

        signalsRecycler.setLayoutManager(new LinearLayoutManager(this));
        signalAdapter = new SignalAdapter(signalItems, activity_buy_tahlil.this, signalsRecycler);
        signalsRecycler.setAdapter(signalAdapter);

        // The request finishes asynchronously after onCreate returns, so the layouts hidden just
        // below stay hidden until the response's flags decide their visibility.
        fetchPage(this);

        signalsRecycler.setNestedScrollingEnabled(false);

        buySignalLayout.setVisibility(RelativeLayout.GONE);
        signalOfferLayout.setVisibility(RelativeLayout.GONE);

        // Opens the next screen only once a price has arrived. Otherwise it shows a waiting
        // message and calls fetchPage again, which also refreshes the prices when paging has not
        // stopped.
        buySignalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signalPrice != null) {
                    if (!signalPrice.equals("")) {
                        Intent newIntent = new Intent(activity_buy_tahlil.this, activity_list_arz_signal.class);
                        startActivity(newIntent);
                    } else {


                        signalPrice = "";
                        offerPrice = "";
                        descText.setText("در حال دریافت اطلاعات");
                        fetchPage(activity_buy_tahlil.this);


                    }
                }


            }
        });


        // Performs a full restart after a network error: restores the content view, clears prices
        // and items, and sets firstLoad again so an empty first page shows the no-signal text.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectLayout.setVisibility(LinearLayout.GONE);
                scrollView.setVisibility(ScrollView.VISIBLE);


                signalPrice = "";
                offerPrice = "";

                firstLoad = true;
                pageNumber = 0;
                noMorePages = false;
                signalItems.clear();
                signalsRecycler.removeAllViews();
                signalAdapter.notifyDataSetChanged();
                descText.setText("در حال دریافت اطلاعات");
                fetchPage(activity_buy_tahlil.this);

            }
        });


        signalOfferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payment popup is offered only after the server has supplied UrlPay; before
                // that a retry-later toast is shown.
                if (!payUrl.equals("")) {
                    String text = "جهت تکمیل سفارش گزینه پرداخت را انتخاب نمایید تا وارد درگاه پرداخت شوید" + "\n" +
                            "مبلغ قابل پرداخت : " + PersianNumbers.toPersianDigits(offerPrice) + " تومان";

                    // The user name and fixed post and s parameters are appended directly to
                    // payUrl with no separator added, so the server's URL must already end where a
                    // query parameter can follow.
                    String urParams = payUrl + "id=" + AppSession.userName + "&post=2" + "&s=0";

                    PopupHelper.showPaymentPopup(activity_buy_tahlil.this, view, text, urParams);
                } else {
                    Toast.makeText(getApplicationContext(), "لطفا چند لحظه دیگر امتحان کنید", Toast.LENGTH_LONG).show();
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Unlike the reload button, this keeps the disconnect view and the prices as they are and
        // only clears the list before fetching page 1 again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload(getApplicationContext());
            }
        });
    }

}
