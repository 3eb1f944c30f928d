/*
 * Shows a list of DailyRecord rows in a RecyclerView, where a null entry in the list stands for a
 * loading-spinner row at the end. The constructor adds a scroll listener to the given
 * RecyclerView. When the last visible position comes within threshold of the item count, that
 * listener calls the registered OnLoadMoreListener and sets isLoading. getItemViewType maps
 * non-null entries to type 1 and null entries to type 2, and onCreateViewHolder inflates the
 * layout for each type. onBindViewHolder then fills the texts, colors the percent by its sign and
 * alternates row backgrounds.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.R;
import com.telralio.app.model.DailyRecord;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so rows, including a trailing null
     * spinner entry, are added or removed on that same list and the adapter has to be notified
     * afterwards.
     */
    List<DailyRecord> items;
    Context context;
    /**
     * Guards the scroll check: once true, further scrolling does not call onLoadMore again until
     * the field is set back to false.
     */
    boolean isLoading = false;
    /**
     * How many positions before the end of the list the load-more trigger fires.
     */
    private int threshold = 4;
    private OnLoadMoreListener loadMoreListener;

    public HistoryAdapter(List<DailyRecord> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        // The cast runs once, here, so the RecyclerView must already have a LinearLayoutManager.
        // Any other manager type throws ClassCastException, and with no manager the first scroll
        // throws NullPointerException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                Log.i("dddd", "totalItemCount : " + totalItemCount + "  lastVisibleItem : " + lastVisibleItem);

                // With threshold 4, 10 items and last visible position 6, the check 10 <= 6 + 4
                // passes. isLoading is set even when no listener is registered yet.
                if (!isLoading && totalItemCount <= lastVisibleItem + threshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }

        });

    }

    /**
     * Receives the percent text with its % removed. Null or one-character values return before
     * parsing, so "-" and a bare "0" leave the color unchanged. Otherwise parseDouble decides:
     * "1.25" gives green, "-0.40" gives red and "0.00" gives blue. Non-numeric text throws
     * NumberFormatException, which the caller catches.
     */
    private void applyPriceColor(Context context, TextView priceTextView, String value) {

        if (value == null) return;
        if (value.length() < 2) return;

        if (!value.equals("-")) {

            double temp = Double.parseDouble(value);

            if (temp > 0) priceTextView.setTextColor(context.getResources().getColor(R.color.green));
            else if (temp < 0) priceTextView.setTextColor(context.getResources().getColor(R.color.red));
            else priceTextView.setTextColor(context.getResources().getColor(R.color.blue));

        }

    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer row.
        if (items.get(position) != null) return 1;//list
        else return 2;//nullProgres
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history, viewGroup, false);
            return new HistoryViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }

        // Only types 1 and 2 come from getItemViewType, so this null is reached only for other
        // values.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HistoryViewHolder) {
            final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;

            final DailyRecord item = items.get(position);

            viewHolder.dateView.setText(item.getDate());
            viewHolder.dateJalaliView.setText(item.getDateJalali());
            viewHolder.lastView.setText(item.getLast());
            viewHolder.lastPercentView.setText("(" + item.getLastPercent() + ")");
            viewHolder.highView.setText(item.getHigh());
            viewHolder.lowView.setText(item.getLow());

            // A null percent throws NullPointerException and text that does not parse throws
            // NumberFormatException. Both are caught and printed, so binding continues with the
            // texts already set.
            try {
                String temp = item.getLastPercent().replaceAll("%", "");
                applyPriceColor(context, viewHolder.lastPercentView, temp);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Even positions get BgAct and odd positions get gray4. The color is set on every bind
            // because holders are reused for other positions.
            if (position % 2 == 0)
                viewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.BgAct));
            else
                viewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.gray4));


            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The footer row only shows an indeterminate spinner and carries no data.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    /**
     * Looks up the row's views once when the holder is created, so binding only sets values on
     * them.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView, dateJalaliView, lastView, lowView, lastPercentView, highView;
        private RelativeLayout rowLayout;

        private HistoryViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.TxtDate_ItemHistory);
            dateJalaliView = (TextView) itemView.findViewById(R.id.TxtDateJalali_ItemHistory);
            lastView = (TextView) itemView.findViewById(R.id.TxtLast_ItemHistory);
            lowView = (TextView) itemView.findViewById(R.id.TxtLow_ItemHistory);
            lastPercentView = (TextView) itemView.findViewById(R.id.TxtLastParset_ItemHistory);
            highView = (TextView) itemView.findViewById(R.id.TxtHight_ItemHistory);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemHistory);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }


}
