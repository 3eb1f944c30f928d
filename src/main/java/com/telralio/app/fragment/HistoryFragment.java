/*
 * Shows a coin's daily price history in a list that fills when the tab opens and again on every
 * pull to refresh. Each load hands the coin's history page link and the history endpoint to
 * PageSender, which fetches the page, posts it for parsing and returns the endpoint's reply on the
 * main thread. The reply is read as a JSON array of daily rows, which replace the list's contents
 * before the list is redrawn.
 */
package com.telralio.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telralio.app.R;
import com.telralio.app.activity_main;
import com.telralio.app.activity_show_sahm;
import com.telralio.app.adapter.HistoryAdapter;
import com.telralio.app.model.DailyRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * History tab of the coin page: the coin's daily prices, from its history page that the history
 * endpoint parses.
 */
public class HistoryFragment extends Fragment {

    private List<DailyRecord> items;
    private HistoryAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr2_act_show_sahm, container, false);
        swipeRefresh = view.findViewById(R.id.Swipe_Fr2);
        RecyclerView recyclerView = view.findViewById(R.id.Recycler_Fr2);
        // loadHistory only clears and refills this list and never replaces it, because this is the
        // list the adapter was given.
        items = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter(items, getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        loadHistory();
        return view;
    }

    private void loadHistory() {
        swipeRefresh.setRefreshing(true);
        new PageSender(activity_show_sahm.historyData, activity_main.historyUrl, new PageSender.Listener() {
            @Override
            public void onReply(String reply) {
                // The spinner stops as soon as any reply or null arrives, before parsing, so it
                // also stops when parsing fails.
                swipeRefresh.setRefreshing(false);
                try {
                    JSONArray rows = new JSONArray(reply);
                    // Clearing comes only after the reply parses as an array, so a reply that is
                    // not a JSON array keeps the old rows on screen.
                    items.clear();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        items.add(new DailyRecord(row.getString("date"), row.getString("date_jalali"), row.getString("last"),
                                row.getString("last_percent"), row.getString("high"), row.getString("low")));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    Toast.makeText(swipeRefresh.getContext(), R.string.ErrorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }
}
