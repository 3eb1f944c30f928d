/*
 * Lists the analyses users posted on the current coin, one page at a time, with a notice when
 * there are none. Each page is a Volley POST to the comment endpoint that carries the session
 * fields and the coin's id, and its reply is a JSON array whose rows are appended to the list. The
 * adapter asks for the next page through its load-more listener. Pulling to refresh resets the
 * page counter, the end flag and the list, then loads page one again.
 */
package com.telralio.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.activity_main;
import com.telralio.app.activity_show_sahm;
import com.telralio.app.adapter.AnalysisAdapter;
import com.telralio.app.adapter.OnLoadMoreListener;
import com.telralio.app.model.AnalysisItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users' analyses tab of the coin page: the analyses users posted on this coin, paged, from the
 * comment endpoint.
 */
public class SahmSearchFragment extends Fragment {

    private List<AnalysisItem> items;
    private AnalysisAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout emptyAlert;
    /**
     * Holds the number of the last page asked for. loadPage raises it before each request and the
     * error listener lowers it again, so a retry asks for the same page.
     */
    private int pageNo;
    /**
     * Set when a page comes back empty; from then on loadPage does nothing until a refresh clears
     * it.
     */
    private boolean noMorePages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr5_act_show_sahm, container, false);
        swipeRefresh = view.findViewById(R.id.Swipe_Fr5);
        emptyAlert = view.findViewById(R.id.RelAlert_Fr5ActShowSahm);
        TextView emptyText = view.findViewById(R.id.TxtMsgEmpity_Fr5ActShowSahm);
        emptyText.setText("تحلیلی برای این ارز ثبت نشده است");
        RecyclerView recyclerView = view.findViewById(R.id.Recycler_Fr5);
        items = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AnalysisAdapter(items, getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // These resets must come before loadPage: with noMorePages still set it would
                // return at once, and without clearing, page one would be appended after the old
                // rows.
                pageNo = 0;
                noMorePages = false;
                items.clear();
                adapter.notifyDataSetChanged();
                loadPage();
            }
        });
        loadPage();
        return view;
    }

    private void loadPage() {
        if (noMorePages) return;
        pageNo++;
        // For page 2 the address is the comment endpoint, the action marker, "search", the page
        // marker and "2". The coin itself goes in the POST body as isin.
        String url = activity_main.commentUrl + PopupHelper.actionParam + "search" + PopupHelper.pageNoParam + pageNo;
        RequestManager.getInstance(getContext()).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefresh.setRefreshing(false);
                try {
                    // Turns Volley's text back into the bytes received and reads them as UTF-8, so
                    // Persian text that was decoded as ISO-8859-1 comes out right.
                    JSONArray rows = new JSONArray(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
                    noMorePages = rows.length() == 0;
                    // The notice shows only when the very first page is empty; an empty later page
                    // just ends paging.
                    emptyAlert.setVisibility(noMorePages && pageNo == 1 ? View.VISIBLE : View.GONE);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // The poster's name becomes the title and sal becomes the time, the symbol
                        // comes from the open coin, and the second picture is always "".
                        items.add(new AnalysisItem(row.getString("id"), row.getString("name"), row.getString("body"),
                                row.getString("sal"), activity_show_sahm.sahmSymbol, row.getString("analysis_pic"), ""));
                    }
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pageNo--;
                // The spinner stops on errors too, and the rows already shown stay on screen.
                swipeRefresh.setRefreshing(false);
                Toast.makeText(swipeRefresh.getContext(), R.string.ErrorMsg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", AppSession.userName);
                params.put("token", AppSession.token);
                params.put("body", AppSession.body);
                params.put("ag", AppSession.ag);
                params.put("isin", activity_show_sahm.sahmId);
                return params;
            }
        });
    }
}
