/*
 * Shows a coin's statistics in a list that loads when the tab opens and again on every pull to
 * refresh. Each load gives PageSender the coin's statistics page link and the statistics endpoint.
 * The endpoint's reply is a JSON array whose rows replace the list's contents before the list is
 * redrawn.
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
import com.telralio.app.adapter.AmarPlusAdapter;
import com.telralio.app.model.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics tab of the coin page: the coin's figures, from its statistics page that the statistics
 * endpoint parses.
 */
public class SahmTotalsFragment extends Fragment {

    private List<Session> items;
    private AmarPlusAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr4_act_show_sahm, container, false);
        swipeRefresh = view.findViewById(R.id.Swipe_Fr4);
        RecyclerView recyclerView = view.findViewById(R.id.Recycler_Fr4);
        items = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AmarPlusAdapter(items, getContext(), recyclerView);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTotals();
            }
        });
        loadTotals();
        return view;
    }

    private void loadTotals() {
        swipeRefresh.setRefreshing(true);
        new PageSender(activity_show_sahm.statisticsData, activity_main.amarUrl, new PageSender.Listener() {
            @Override
            public void onReply(String reply) {
                // The spinner stops as soon as any reply or null arrives, before parsing, so it
                // never stays on after a failed load.
                swipeRefresh.setRefreshing(false);
                try {
                    JSONArray rows = new JSONArray(reply);
                    // The list is cleared only after the reply parses as an array, so a bad reply
                    // leaves the previous rows.
                    items.clear();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // Session's fields do not match the JSON names: title goes in as url,
                        // number as body and total as title, so getUrl returns the row's title and
                        // getTitle returns its total.
                        items.add(new Session(row.getString("title"), row.getString("number"), row.getString("total")));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    Toast.makeText(swipeRefresh.getContext(), R.string.ErrorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }
}
