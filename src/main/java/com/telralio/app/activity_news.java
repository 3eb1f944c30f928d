/*
 * Shows a paged list of news items from the info endpoint, with pull-to-refresh, load-more on
 * scroll and a closable banner ad. loadNews posts the session values, asks for the next page,
 * appends each returned row to newsItems and has NewsAdapter2 redraw; an empty page sets endOfList
 * and stops further requests. onLoadMore appends a null row as a loading placeholder, whose index
 * lets the next loadNews remove it, and reloadNews resets the paging state and starts again from
 * page 1.
 */
package com.telralio.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.NewsAdapter2;
import com.telralio.app.adapter.OnLoadMoreListener;
import com.telralio.app.model.NewsItem;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_news extends AppCompatActivity {

    /**
     * Backing list shared with NewsAdapter2; a null entry is the load-more placeholder.
     */
    private List<NewsItem> newsItems;
    private RelativeLayout adContainer,adCloseButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private NewsAdapter2 newsAdapter;
    /**
     * retryCount counts failed requests since the last reload; loadMorePosition is the placeholder
     * index, 0 when there is none; pageNumber is the last page requested, 0 before the first.
     */
    private int retryCount,loadMorePosition,pageNumber;
    private boolean endOfList;

    /**
     * Removes any placeholder, then, unless an empty page has been seen, requests page pageNumber
     * + 1; after two loaded pages the next call asks for page 3.
     */
    private void loadNews(final Context context) {
        try {
            // 0 is the no-placeholder value set by onCreate and reloadNews.
            if (loadMorePosition != 0) {
                newsItems.remove(loadMorePosition);
                newsAdapter.notifyItemRemoved(loadMorePosition);
            }
        }catch (Exception e){ e.printStackTrace();}

        if(!endOfList) {
            pageNumber++;
            // Page 1 gives infoUrl + actionParam + "show&page=1".
            String url = activity_main.infoUrl+PopupHelper.actionParam+"show&page="+pageNumber;
            RequestQueue requestQueue = RequestManager.getInstance(context).getRequestQueue();
            // Method 1 is Volley's POST, so the map from getParams below is sent as the form body.
            StringRequest stringRequest = new StringRequest(1, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // Volley decodes a body with no charset header as ISO-8859-1;
                                // turning the string back into those bytes and reading them as
                                // UTF-8 restores non-Latin text.
                                String sJson = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                JSONArray jsonArray = new JSONArray(sJson);

                                int count = jsonArray.length();
                                // An empty array marks the last page; from then on loadNews sends
                                // nothing until reloadNews clears endOfList.
                                if (count > 0) {
                                    endOfList = false;
                                } else {
                                    endOfList = true;
                                }

                                if (count > 0) {
                                    for (int i = 0; i < count; i++) {
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        // A missing key throws JSONException. Rows already added
                                        // stay in the list, and the catch below stops the spinner.
                                        String id = item.getString("id");
                                        String title = item.getString("title");
                                        String newsUrl = item.getString("news_url");
                                        String sal = item.getString("sal");
                                        String des = item.getString("des");

                                        newsItems.add(new NewsItem(id, title, newsUrl, sal, des));
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }

                                // Both the success and error paths turn off the spinner started by
                                // onCreate or a pull.
                                swipeRefresh.setRefreshing(false);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Up to three retries; retryCount is reset only by reloadNews, so the
                            // three are shared by all pages until a refresh, after which each
                            // error shows the toast.
                            if(retryCount<3) {
                                retryCount++;
                                // loadNews raises the page again, so the retry asks for the same page.
                                pageNumber--;
                                loadNews(context);
                            }else{
                                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() {
                    // The stored session values go with every page request as form fields.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("user_name", AppSession.userName);
                    map.put("token", AppSession.token);
                    map.put("body", AppSession.body);
                    map.put("ag",AppSession.ag);
                    return map;
                }
            };
            requestQueue.add(stringRequest);
            // Called as soon as the request is queued, not when it returns.
            newsAdapter.setLoading(false);
        }
    }
    /**
     * Resets paging and empties the list before asking for page 1 again; removeAllViews and
     * notifyDataSetChanged drop the rows already drawn.
     */
    public void reloadNews(Context context) {
        retryCount=0;
        loadMorePosition=0;
        pageNumber=0;
        endOfList=false;
        newsItems.clear();
        recyclerView.removeAllViews();
        newsAdapter.notifyDataSetChanged();
        loadNews(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        RelativeLayout RelBack = findViewById(R.id.RelBack_ActNews);
        adContainer =findViewById(R.id.RelClosAds);
        adCloseButton =findViewById(R.id.RelClosAdsBtn);
        swipeRefresh =findViewById(R.id.Swipe_news);
        recyclerView =findViewById(R.id.Recycler_news);


        // The spinner shows during the first load; the response handlers turn it off.
        swipeRefresh.setRefreshing(true);
        retryCount=0;
        loadMorePosition=0;
        pageNumber=0;
        endOfList=false;
        newsItems=new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        newsAdapter=new NewsAdapter2(newsItems,this,recyclerView);
        recyclerView.setAdapter(newsAdapter);
        loadNews(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                reloadNews(activity_news.this);
            }
        });

        newsAdapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null row is the placeholder shown while loading; its index is kept so
                // loadNews can remove it before the next page is added.
                newsItems.add(null);
                loadMorePosition=newsItems.size()-1;
                newsAdapter.notifyItemInserted(loadMorePosition);
                // The next page is requested 2000 ms after the placeholder appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadNews(activity_news.this);
                        }catch (Exception e){ e.printStackTrace(); }
                    }
                },2000);

            }
        });


        // Hides adContainer; nothing in this activity shows it again.
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adContainer.setVisibility(View.GONE);
            }
        });

        TapsellBannerView bannerView = (TapsellBannerView) findViewById(R.id.bannerView);

        // Requests a 320x50 banner for bannerView.
        bannerView.loadAd(this, "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);



        RelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity_news.this.onBackPressed();
            }
        });

    }
}
