/*
 * Shows a list of Session entries in a RecyclerView, and a null entry in items is drawn as a
 * loading row with a progress spinner. The constructor adds a scroll listener to the given
 * RecyclerView, which must already have a LinearLayoutManager. That listener calls the registered
 * OnLoadMoreListener once the last visible row is within threshold rows of the end. It then sets
 * loading, which blocks further calls until code in this package clears it, since no setter exists
 * here.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.R;
import com.telralio.app.model.Session;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AmarPlusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnLoadMoreListener listener;
    /**
     * Set to true right after more rows are requested. While it is true the scroll listener does
     * nothing, and only code in this package can reset it because it has package access and no
     * setter.
     */
    boolean loading = false;
    /**
     * How many rows from the end the last visible row may be when more rows are requested.
     */
    private int threshold = 4;
    List<Session> items;

    public AmarPlusAdapter(List<Session> items, Context context, RecyclerView recyclerView) {

        this.items = items;

        // Set the scroll listener on the RecyclerView
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Worked example with threshold 4 and 20 rows: a last visible position of 16 gives
                // 16 + 4 = 20 <= 20 and triggers, while 15 gives 19 and does not.
                super.onScrolled(recyclerView, dx, dy);
                // get the total number of items in the RecyclerView
                int totalItemCount = layoutManager.getItemCount();
                // get the last visible item's position
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // check if the user has reached the threshold
                if (!loading && totalItemCount <= lastVisibleItemPosition + threshold) {
                    // trigger the OnLoadMoreListener
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so a listener added
                    // later hears nothing until loading is cleared.
                    loading = true;
                }
            }
        });


    }

    /**
     * Can be set after construction, because the scroll listener reads the field on each scroll.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

      @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row and any other entry is a Session row.
        // onCreateViewHolder must handle both returned values.
        Session session = items.get(position);
        if (session != null) {
            return 1; // for Session items
        } else {
            return 2; // for loading item
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amar_plus, parent, false);
             return new AmarPlusHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // Binding is chosen by holder class, so whichever holder onCreateViewHolder built for the
         // view type decides what is filled in.
         if (holder instanceof AmarPlusHolder) {
            AmarPlusHolder hold = (AmarPlusHolder) holder;
            Session session = items.get(position);
            // The views are fed by getters that differ from their names: titleView gets the url,
            // numberView gets the body and totalView gets the title.
            hold.titleView.setText(session.getUrl());
            hold.numberView.setText(session.getBody());
            // A title of two or more characters is shown, and an empty or one-character title
            // hides the view. Visibility is set in both branches because a recycled holder keeps
            // its previous state.
            if(session.getTitle().length()>1)
            {
                hold.totalView.setVisibility(View.VISIBLE);
                hold.totalView.setText(session.getTitle());
            }else {
                hold.totalView.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof LoadingHolder) {
             // Make the ProgressBar indeterminate
            ((LoadingHolder) holder).progressBar.setIndeterminate(true);
        }
    }
    public class LoadingHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            // The news_loading layout must contain a view with this id, or progressBar stays null.
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
    private class AmarPlusHolder extends RecyclerView.ViewHolder{

        private TextView numberView,titleView,totalView;
        private AmarPlusHolder(View itemView) {

            super(itemView);

            numberView=(TextView)itemView.findViewById(R.id.TxtNumber_AmarPlus);
            titleView=(TextView)itemView.findViewById(R.id.TxtTitle_AmarPlus);
            totalView=(TextView)itemView.findViewById(R.id.TxtTotal_AmarPlus);

            LinearLayout main=(LinearLayout)itemView.findViewById(R.id.LinMain_AmarPlus);
        }
    }

}
