/*
 * Shows market prices in three lists (currency, gold and metals), switched by three tabs, each
 * list inside its own swipe-to-refresh container. A single POST request fills all three lists:
 * loadPrices parses the reply and appends to the three item lists, each bound to its own
 * ArzMelliAdapter. Pulling to refresh in any tab calls reloadAll, which clears every list and runs
 * the same request again, so the tabs always refresh together. Tab clicks only change colours,
 * visibility and the two column captions; they send no request.
 */
package com.telralio.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.R;
import com.telralio.app.activity_main;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.ArzMelliAdapter;
import com.telralio.app.model.PriceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PricesFragment extends Fragment {

    //swiper
    private SwipeRefreshLayout swipeCurrency;
    private SwipeRefreshLayout swipeGold;
    private SwipeRefreshLayout swipeMetals;
    //recycler view
    private RecyclerView currencyRecycler;
    private RecyclerView goldRecycler;
    private RecyclerView metalsRecycler;
    //adapter
    private ArzMelliAdapter currencyAdapter;
    private ArzMelliAdapter goldAdapter;
    private ArzMelliAdapter metalsAdapter;
    //list items
    private List<PriceItem> currencyItems = new ArrayList<>();
    /**
     * These lists are created with the fragment and never replaced. onResponse appends to them, so
     * reloadAll must clear them before a reload to avoid duplicates.
     */
    private List<PriceItem> goldItems = new ArrayList<>();
    private List<PriceItem> metalsItems = new ArrayList<>();
    //decoded response
    private String responseText;
    //"check" part of the response
    private String statusJson;
    //tabs
    LinearLayout tabGold;
    LinearLayout tabCurrency;
    LinearLayout tabMetals;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate fragment
        View view = inflater.inflate(R.layout.fragment_4, container, false);

        //reference UI
        swipeCurrency = view.findViewById(R.id.SwipeRecycler_ActArz);
        swipeGold = view.findViewById(R.id.SwipeRecyclerGold_ActArz);
        swipeMetals = view.findViewById(R.id.SwipeRecyclerFelezat_ActArz);
        //tabs
        tabGold = view.findViewById(R.id.TabTala_ActArz);
        tabCurrency = view.findViewById(R.id.TabArz_ActArz);
        tabMetals = view.findViewById(R.id.TabFelezat_ActArz);
        //lists
        currencyRecycler = view.findViewById(R.id.Recycler_ActArz);
        goldRecycler = view.findViewById(R.id.RecyclerGold_ActArz);
        metalsRecycler = view.findViewById(R.id.RecyclerFelezat_ActArz);
        //titles
        TextView priceChangeTitle = view.findViewById(R.id.TxtPriceChangeTitle_Frg2);
        final TextView priceTitle = view.findViewById(R.id.TxtPriceTitle_Frg2);

        //define listener
        tabGold.setOnClickListener(new View.OnClickListener() {
            // Selecting a tab paints it with colorPrimary, paints the other two white and leaves
            // only its own swipe container visible, so only one list shows at a time.
            @Override
            public void onClick(View view) {

                //refresh tab
                tabMetals.setBackgroundColor(getResources().getColor(R.color.white));
                tabCurrency.setBackgroundColor(getResources().getColor(R.color.white));
                tabGold.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                //refresh swiper
                swipeMetals.setVisibility(View.GONE);
                swipeCurrency.setVisibility(View.GONE);
                swipeGold.setVisibility(View.VISIBLE);

                //titles
                priceTitle.setText("قیمت (ریال)");
                // The gold tab uses the same price and change captions as the currency tab.
                priceChangeTitle.setText("تغییر (ریال)");
            }
        });

        //define listener
        tabCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //refresh tab
                tabMetals.setBackgroundColor(getResources().getColor(R.color.white));
                tabGold.setBackgroundColor(getResources().getColor(R.color.white));
                tabCurrency.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                //refresh swiper
                swipeCurrency.setVisibility(View.VISIBLE);
                swipeGold.setVisibility(View.GONE);
                swipeMetals.setVisibility(View.GONE);

                //titles
                priceTitle.setText("قیمت (ریال)");
                priceChangeTitle.setText("تغییر (ریال)");
            }
        });

        //define listener
        tabMetals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //refresh tab
                tabGold.setBackgroundColor(getResources().getColor(R.color.white));
                tabCurrency.setBackgroundColor(getResources().getColor(R.color.white));
                tabMetals.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                //refresh swiper
                swipeMetals.setVisibility(View.VISIBLE);
                swipeCurrency.setVisibility(View.GONE);
                swipeGold.setVisibility(View.GONE);


                //titles
                priceTitle.setText("قیمت (دلار)");
                // Only the metals tab switches both captions to a different pair of strings.
                priceChangeTitle.setText("تغییر (دلار)");
            }
        });

        // All three spinners start before the first request. onResponse and onErrorResponse each
        // stop all three, so none is left spinning after a reply or a network error.
        swipeCurrency.setRefreshing(true);
        swipeGold.setRefreshing(true);
        swipeMetals.setRefreshing(true);

        //set LayoutManager
        LinearLayoutManager currencyLm = new LinearLayoutManager(getContext());
        // Each list gets its own vertical LinearLayoutManager and adapter, since a layout manager
        // can be attached to only one RecyclerView at a time.
        currencyRecycler.setLayoutManager(currencyLm);

        //set adapter
        currencyAdapter = new ArzMelliAdapter(currencyItems, getContext(), currencyRecycler);
        currencyRecycler.setAdapter(currencyAdapter);

        //set LayoutManager
        LinearLayoutManager goldLm = new LinearLayoutManager(getContext());
        goldRecycler.setLayoutManager(goldLm);

        //set adapter
        goldAdapter = new ArzMelliAdapter(goldItems, getContext(), goldRecycler);
        goldRecycler.setAdapter(goldAdapter);

        //set LayoutManager
        LinearLayoutManager metalsLm = new LinearLayoutManager(getContext());
        metalsRecycler.setLayoutManager(metalsLm);

        //set adapter
        metalsAdapter = new ArzMelliAdapter(metalsItems, getContext(), metalsRecycler);
        metalsRecycler.setAdapter(metalsAdapter);

        //load data
        loadPrices(getContext());

        //set refresh listener
        swipeCurrency.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Any of the three containers triggers the same full reload, because one request
                // supplies all three lists.
                reloadAll();
            }
        });

        //set refresh listener
        swipeGold.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                reloadAll();
            }
        });

        //set refresh listener
        swipeMetals.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                reloadAll();
            }
        });

        //return view
        return view;
    }


    /**
     * Builds the request URL from arzUrl and the action parameter, then queues a POST carrying the
     * session fields. All parsing happens later, in the response listener.
     */
    private void loadPrices(final Context context) {

        try {

            //make url
            String url = activity_main.arzUrl + PopupHelper.actionParam + "arz";

            //make request
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                // The spinners are stopped first so they stop even when the parsing below fails.
                @Override
                public void onResponse(String response) {
                    //stop
                    swipeCurrency.setRefreshing(false);
                    swipeGold.setRefreshing(false);
                    swipeMetals.setRefreshing(false);
                    try {
                        // Volley decodes the body with the charset from the headers, defaulting to
                        // ISO-8859-1. Re-encoding with that charset and decoding as UTF-8 recovers
                        // text the server sent as UTF-8. The result is kept in responseText.
                        responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        final JSONArray jArray = new JSONArray(responseText);
                        // An empty top-level array means there is nothing to show. The method
                        // returns without touching the lists, which stay as they were.
                        int size = jArray.length();
                        //nothing to show
                        if (size <= 0)
                            return;
                        // Only the first element of the reply is used. It carries two string
                        // fields, check and check2, each holding a further JSON array.
                        JSONObject jRoot = jArray.getJSONObject(0);
                        JSONArray jMain;
                        // The inner try covers the nested layout. An error here shows ErrorMsg,
                        // and items added before the error stay in their lists.
                        try {
                            //main
                            statusJson = jRoot.getString("check");
                            String rootJson = jRoot.getString("check2");
                            //1
                            JSONArray jRootArray = new JSONArray(statusJson);
                            // Only the first element of the check array is read; any further
                            // elements are ignored.
                            jRoot = jRootArray.getJSONObject(0);
                            String body = jRoot.getString("main");
                            Log.d("dsopodc", body);
                            jMain = new JSONArray(body);

                            //read data
                            String name;
                            String fPrice;
                            String diff;
                            String priceStyle;
                            String isTop;
                            String pic;
                            //read data
                            size = jMain.length();
                            // Every item needs name, fPrice, diff, type, isTop and pic, and the
                            // type value becomes the PriceItem's price style argument. A missing
                            // key throws and ends parsing for the rest of the reply.
                            for (int i = 0; i < size; i++) {

                                jRoot = jMain.getJSONObject(i);
                                name = jRoot.getString("name");
                                fPrice = jRoot.getString("fPrice");
                                diff = jRoot.getString("diff");
                                priceStyle = jRoot.getString("type");
                                isTop = jRoot.getString("isTop");
                                pic = jRoot.getString("pic");

                                //create item
                                PriceItem item = new PriceItem(name, fPrice, diff, priceStyle, isTop, pic);
                                //add to list
                                currencyItems.add(item);
                            }

                            //update currency list
                            currencyAdapter.notifyDataSetChanged();

                            //2
                            jRootArray = new JSONArray(rootJson);
                            // check2 needs at least two elements: the main field of index 0 holds
                            // the gold list and that of index 1 holds the metals list. With fewer
                            // elements this throws before either list is filled.
                            jRoot = jRootArray.getJSONObject(0);
                            String gold = jRoot.getString("main");
                            jRoot = jRootArray.getJSONObject(1);
                            String felez = jRoot.getString("main");

                            //tala
                            jMain = new JSONArray(gold);
                            //read data
                            size = jMain.length();
                            // Uses the same six fields and the same PriceItem construction as the
                            // currency loop, appending to goldItems.
                            for (int i = 0; i < size; i++) {

                                jRoot = jMain.getJSONObject(i);
                                name = jRoot.getString("name");
                                fPrice = jRoot.getString("fPrice");
                                diff = jRoot.getString("diff");
                                priceStyle = jRoot.getString("type");
                                isTop = jRoot.getString("isTop");
                                pic = jRoot.getString("pic");

                                //create item
                                PriceItem item = new PriceItem(name, fPrice, diff, priceStyle, isTop, pic);
                                //add to list
                                goldItems.add(item);
                            }
                            //update
                            goldAdapter.notifyDataSetChanged();

                            //Felezat
                            jMain = new JSONArray(felez);
                            //read data
                            size = jMain.length();
                            // Metals follow the same pattern into metalsItems, so all three lists
                            // share one item format.
                            for (int i = 0; i < size; i++) {

                                jRoot = jMain.getJSONObject(i);
                                name = jRoot.getString("name");
                                fPrice = jRoot.getString("fPrice");
                                diff = jRoot.getString("diff");
                                priceStyle = jRoot.getString("type");
                                isTop = jRoot.getString("isTop");
                                pic = jRoot.getString("pic");

                                //create item
                                PriceItem item = new PriceItem(name, fPrice, diff, priceStyle, isTop, pic);
                                //add to list
                                metalsItems.add(item);
                            }
                            //update metals list
                            metalsAdapter.notifyDataSetChanged();

                        } catch (Exception E) {
                            E.printStackTrace();
                            // Parse errors inside the nested structure land here. By then any list
                            // parsed earlier has already been filled and its adapter notified.
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ex) {
                        // Reached when the top-level decode or parse fails, for example when the
                        // reply is not a JSON array. No list changes in that case.
                        ex.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }

                }

            }, new Response.ErrorListener() {
                // Network or HTTP failures show ErrorMsg and stop all three spinners. The lists
                // keep whatever they held, which after reloadAll means empty.
                @Override
                public void onErrorResponse(VolleyError error) {

                    //message
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    //stop progress
                    swipeCurrency.setRefreshing(false);
                    swipeGold.setRefreshing(false);
                    swipeMetals.setRefreshing(false);
                }
            }) {

                //user values sent with the request
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // These session values travel in the POST body, while the action name arz is
                    // appended to the URL instead.
                    params.put("user_name", AppSession.userName);
                    params.put("token", AppSession.token);
                    params.put("body", AppSession.body);
                    params.put("ag", AppSession.ag);
                    return params;
                }
            };

            //execute
            RequestManager.getInstance(context).addToRequestQueue(strReq);

            //refresh
            currencyAdapter.notifyDataSetChanged();

            //postpone
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 500);

        } catch (Exception ex) {
            // Only exceptions thrown while building or queueing the request reach here; response
            // errors are handled in the listeners.
            ex.printStackTrace();
        }
    }

    /**
     * Clears all three lists and their views, then notifies the adapters so the empty state is
     * drawn. It then calls loadPrices once to refill all three lists.
     */
    private void reloadAll()
    {
        //reset
        currencyRecycler.removeAllViews();
        goldRecycler.removeAllViews();
        metalsRecycler.removeAllViews();
        //clear lists
        currencyItems.clear();
        // Clearing is required because onResponse only appends; without it, each refresh would
        // duplicate every row.
        goldItems.clear();
        metalsItems.clear();
        //refresh
        currencyAdapter.notifyDataSetChanged();
        goldAdapter.notifyDataSetChanged();
        metalsAdapter.notifyDataSetChanged();

        //load
        loadPrices(getContext());
    }
}
