/*
 * Lists Signal items page by page in a RecyclerView, with null entries drawn as a progress row. A
 * scroll listener set up in the constructor asks OnLoadMoreListener for more rows when the end
 * comes near, and then waits for setLoading(false) before asking again. Each row shows its title
 * and date in Persian digits and a state badge chosen from the signal's state code. Tapping a
 * row's show button opens activity_show_news with the signal's fields when the state is T, shows a
 * popup when it is E, and does nothing for any other state.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.R;
import com.telralio.app.activity_show_news;
import com.telralio.app.Utils.PersianNumbers;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.model.Signal;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SignalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself is kept, so the owner appends pages and null loading markers to it
     * directly.
     */
    List<Signal> items;
    Context context;

    /**
     * Blocks repeated onLoadMore calls until the owner calls setLoading(false).
     */
    boolean isLoading = false;

    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 4;
    private OnLoadMoreListener listener;

    public SignalAdapter (List<Signal> items, Context context,RecyclerView mRecyclerView){
        super();
        this.items = items;
        this.context = context;

        // The LinearLayoutManager must be set on the RecyclerView before this constructor runs,
        // since it is captured once here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 20 rows and row 16 the last visible, 20 <= 16 + 4 holds and a page
                // is requested; with no visible rows the position is -1, so an empty list also
                // triggers a load.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd","totalItemCount : "+totalItemCount+"  lastVisibleItem : "+lastVisibleItem);
                // ask for the next page once the end of the list comes near
                if (!isLoading && totalItemCount <= (lastVisibleItem+visibleThreshold) ) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // The flag is set after the callback and even with no listener, so it
                    // overrides a setLoading(false) made inside onLoadMore.
                    isLoading = true;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // a null item stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 gets the signal row and type 2 the loading row, the only two values
        // getItemViewType returns.
        if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_signal, parent, false);

            return new SignalViewHolder(view);
        }
        else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_loading, parent, false);
            return new SignalLoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SignalViewHolder) {

            SignalViewHolder signalHolder = (SignalViewHolder) holder;
            // signal is captured final for the click listener below.
            final Signal signal = items.get(position);

            signalHolder.titleView.setText(PersianNumbers.toPersianDigits(signal.getTitle()));
            signalHolder.dateView.setText(PersianNumbers.toPersianDigits(signal.getDate()));

            // The state codes are matched exactly. "E" (no background) and "T" have their own
            // labels, and any other code gets the orange background with an empty label.
            if (signal.getState().equals("E")) {
                signalHolder.stateView.setBackground(null);
                signalHolder.stateView.setText(PersianNumbers.toPersianDigits(("در انتظار تحلیل")));
            } else if (signal.getState().equals("T")) {
                signalHolder.stateView.setBackgroundColor(context.getResources().getColor(R.color.green));
                signalHolder.stateView.setText(PersianNumbers.toPersianDigits(("تحلیل شده")));
            }
            else {
                signalHolder.stateView.setBackgroundColor(context.getResources().getColor(R.color.orange));
                signalHolder.stateView.setText(PersianNumbers.toPersianDigits(("")));
            }

            Log.d("dfkljslkd",signal.getDate());

            signalHolder.showLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only T signals open the detail screen. The intent carries the picture link,
                    // description, title and date; title and date are passed as they are, without
                    // the Persian-digit conversion used in the row.
                    if (signal.getState().equals("T")) {

                        Intent intent = new Intent(context, activity_show_news.class);
                        intent.putExtra("Refrens", "signal");
                        intent.putExtra("pic_url", signal.getPicUrl());
                        intent.putExtra("des", signal.getDescription());
                        intent.putExtra("sahm_name", signal.getTitle());
                        intent.putExtra("sal", signal.getDate());
                        context.startActivity(intent);
                    }
                    else if (signal.getState().equals("E")) {
                        // E signals get a popup anchored to the tapped view instead of opening a
                        // screen.
                        PopupHelper.showMessagePopup(context, v,context.getResources().getString(R.string.NoSignal));
                    }
                }
            });

        } else if (holder instanceof SignalLoadingViewHolder) {
            ((SignalLoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Without a listener the scroll check still sets isLoading, so set the listener before the
     * user can reach the end of the list.
     */
    public void setListener(OnLoadMoreListener onLoadMoreListener) {
        this.listener = onLoadMoreListener;
    }

    /**
     * The owner calls this with false after adding a page, which lets the scroll check fire again.
     */
    public void setLoading (boolean bol){
        isLoading = bol;
    }

    public class SignalViewHolder extends RecyclerView.ViewHolder {

        public SignalViewHolder (View itemView){
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.TxtNamad_ItemSignal);
            dateView = (TextView) itemView.findViewById(R.id.TxtDate_ItemSignal);
            stateView = (TextView) itemView.findViewById(R.id.TxtState_ItemSignal);
            showLayout = (LinearLayout) itemView.findViewById(R.id.LinShow_ItemSignal);
        }

        private TextView titleView;
        private TextView dateView;
        private TextView stateView;
        private LinearLayout showLayout;

    }

    /**
     * Uses the news_loading layout, so its progress bar is looked up by the news id.
     */
    public class SignalLoadingViewHolder extends RecyclerView.ViewHolder{

        public SignalLoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }

        MaterialProgressBar progressBar;
    }

}
