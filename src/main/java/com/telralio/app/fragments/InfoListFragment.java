/*
 * Shows a two-column grid of info items fetched page by page with POST requests and appended to
 * one list that the NewsAdapter is built with. The first page loads when the view is created. When
 * the adapter reports the end of the list, a null placeholder is appended, and two seconds later
 * loadPage removes it and requests the next page. A swipe-to-refresh resets the page counter, the
 * end flag and the list, then loads page one again. loadingIndex, pageNumber and noMoreData are
 * the state shared between these callbacks and the request listeners.
 */
package com.telralio.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.telralio.app.adapter.NewsAdapter;
import com.telralio.app.adapter.OnLoadMoreListener;
import com.telralio.app.model.InfoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoListFragment extends Fragment {

    //swiper
    private SwipeRefreshLayout swipeRefresh;
    //recycler view
    private RecyclerView recyclerView;
    //adapter
    private NewsAdapter infoAdapter;
    //list items
    private List<InfoItem> infoItems;
    //position of the loading placeholder
    private int loadingIndex;
    //page number
    private int pageNumber;
    //flag
    private boolean noMoreData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate fragment
        View view = inflater.inflate(R.layout.fragment_2, container, false);

        //reference UI
        swipeRefresh = view.findViewById(R.id.Swipe_Frg2);
        recyclerView = view.findViewById(R.id.Recycler_Frg2);

        //loading placeholder
        loadingIndex = 0;

        //page number
        pageNumber = 0;

        //reset
        noMoreData = false;

        //create list
        infoItems = new ArrayList<>();

        //set grid layout
        GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(lm);

        //set adapter
        infoAdapter = new NewsAdapter(infoItems, getContext(), recyclerView);
        recyclerView.setAdapter(infoAdapter);

        //load first page
        loadPage(getContext());

        //set listeners
        infoAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                //add loading placeholder
                infoItems.add(null);
                // The placeholder's index is kept so loadPage can remove exactly that entry; for
                // example, with 10 items loaded the null lands at index 10 and loadingIndex
                // becomes 10.
                loadingIndex = infoItems.size() - 1;
                infoAdapter.notifyItemInserted(loadingIndex);

                //delay
                new Handler().postDelayed(new Runnable() {
                    // The Handler is created in onLoadMore, so this runs 2000 ms later on the
                    // looper of the thread that made that call.
                    @Override
                    public void run() {

                        //load page
                        loadPage(getContext());
                    }
                }, 2000);
            }
        });

        //swipe refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                //reset
                loadingIndex = 0;
                // Back to 0 so the next loadPage increments it to 1 and requests the first page;
                // noMoreData is cleared so a list that had reached its end can load again.
                pageNumber = 0;
                noMoreData = false;

                //reset list
                infoItems.clear();
                recyclerView.removeAllViews();
                // The adapter is told of the clear before the new request goes out, so the grid
                // shows empty while page one loads.
                infoAdapter.notifyDataSetChanged();

                //load first page again
                loadPage(getContext());
            }
        });

        //return
        return view;
    }


    /**
     * Removes the placeholder if one is recorded. Then, unless an earlier page came back empty, it
     * increments pageNumber and queues a POST whose response appends items to infoItems.
     */
    private void loadPage(final Context context) {

        try {

            //remove loading
            if (loadingIndex != 0) {

                // A loadingIndex of 0 is taken as "no placeholder", so this removal runs only for
                // a placeholder that sits after at least one item.
                infoItems.remove(loadingIndex);
                infoAdapter.notifyItemRemoved(loadingIndex);
            }

            //check flag
            if (!noMoreData) {

                //increase page
                pageNumber++;

                //make url
                String url = activity_main.infoUrl + "&" + PopupHelper.actionParam + "etelaeye_list&page=" + pageNumber;

                //make request
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        url, new Response.Listener<String>() {
                    // Runs when the server answers. Parsing failures are only logged, and the
                    // refresh spinner is stopped either way.
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Volley decodes the body with the charset named in the response
                            // headers, falling back to ISO-8859-1. Turning the text back into
                            // those bytes and decoding them as UTF-8 recovers the characters when
                            // the server sent UTF-8 without naming it.
                            String xxx = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                            //parse
                            JSONObject jRoot = new JSONObject(xxx);
                            // Read as text and parsed again. This works whether the list field
                            // holds the array itself or a string containing it, because org.json's
                            // getString converts a non-string value to its JSON text.
                            String list = jRoot.getString("list");
                            JSONArray array = new JSONArray(list);

                            //check empty
                            int size = array.length();
                            // An empty page marks the end. noMoreData then stops later loadPage
                            // calls from sending requests, while a non-empty page keeps the flag
                            // false.
                            if (size > 0)
                                noMoreData = false;
                            else
                                noMoreData = true;

                            //read items
                            if (size > 0) {

                                JSONObject jFie;
                                //read data
                                for (int i = 0; i < size; i++) {

                                    // Each item must have id, title, pic_url, des and sal. A
                                    // missing key throws and the catch below logs it; items
                                    // already added from this page stay in the list.
                                    jFie = array.getJSONObject(i);
                                    String id = jFie.getString("id");
                                    String title = jFie.getString("title");
                                    String url = jFie.getString("pic_url");
                                    String des = jFie.getString("des");
                                    String sal = jFie.getString("sal");

                                    //create item
                                    InfoItem item = new InfoItem(id, title, url, des, sal);

                                    //add item
                                    infoItems.add(item);
                                }
                            }

                            //done
                            infoAdapter.setLoading(false);
                            //refresh data
                            infoAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //stop swiper
                        swipeRefresh.setRefreshing(false);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Undoing the increment makes the next attempt ask for the same page. For
                        // example, a failed page 3 leaves pageNumber at 2, so the next load
                        // requests page 3 again.
                        pageNumber--;

                        //stop swiper
                        swipeRefresh.setRefreshing(false);
                        //message
                        Toast.makeText(context, InfoListFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }) {

                    //user values sent with the request
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Sent as form fields in the POST body, alongside the action and page
                        // number carried in the URL.
                        params.put("user_id", AppSession.userName);
                        params.put("ag", AppSession.ag);
                        return params;
                    }
                };

                //execute
                RequestManager.getInstance(context).addToRequestQueue(strReq);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
