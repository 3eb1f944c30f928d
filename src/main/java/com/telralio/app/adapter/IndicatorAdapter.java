/*
 * Shows IndicatorItem rows, each with four text cells and a total line, plus null entries that
 * render as a loading-spinner row. Paging works as in the other adapters: a scroll listener calls
 * OnLoadMoreListener once the last visible position is within threshold of the end, then sets
 * isLoading. Binding runs in a fixed order. It sets the raw texts and hides empty cells, then
 * applyStatusStyle swaps whole-cell English labels for Persian and sets a background. Last,
 * translateText rewrites English words left inside cells two to four, and the total line is shown
 * or hidden. translateText reads each TextView's current text, so it has to run after
 * applyStatusStyle.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.R;
import com.telralio.app.model.IndicatorItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class IndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<IndicatorItem> items;
    Context context;
    boolean isLoading = false;
    private int threshold = 4;
    private OnLoadMoreListener loadMoreListener;

    /**
     * The RecyclerView must already have a LinearLayoutManager, because the cast below runs once
     * and its result is used on every scroll.
     */
    public IndicatorAdapter(List<IndicatorItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 12 items and last visible position 8, 12 <= 8 + 4 triggers one
                // load, and isLoading then blocks further calls.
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
     * Maps exact, case-sensitive English labels to Persian text and a background color. "Summary",
     * "Moving Averages" and "Technical Indicators", with or without a colon, change only the text
     * and keep the layout's plain background.
     */
    private void applyStatusStyle(TextView textView, String text) {
        // The background is cleared first because holders are reused. Labels that only change
        // text, such as "Summary", therefore end up with no background rather than a color left
        // over from an earlier row. text must be non-null, or the first equals throws.
        textView.setBackground(null);

        if (text.equals("Sell") || text.equals("SELL")) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.red));
            text = "فروش";
        } else if (text.equals("Strong Sell")) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.red));
            text = "فروش قوی";
        } else if (text.equals("Summary") || text.equals("Summary:")) {
            text = "در مجموع";
        } else if (text.equals("Moving Averages:") || text.equals("Moving Averages")) {
            text = "میانگین متحرک";
        } else if (text.equals("Technical Indicators:") || text.equals("Technical Indicators")) {
            text = "اندیکاتور ها";
        } else if (text.equals("Buy") || text.equals("BUY")) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.green));
            text = "خرید";
        } else if (text.equals("Oversold")) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.orange2));
            text = "اشباع فروش";
        } else if (text.equals("Overbought")) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.orange2));
            text = "اشباع خرید";
        } else if (text.equals("Less Volatility")) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.orange2));
            text = "نوسان کم";
        } else if (text.equals("High Volatility")) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.orange2));
            text = "نوسان زیاد";
        } else if (text.equals("Neutral")) {
            textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            text = "خنثی";
        } else {
            // Unmatched text, including the empty string, gets a white background and returns
            // without setText, so the cell keeps the raw text set during binding.
            textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            return;
        }

        textView.setText(text);

    }

    /**
     * The text parameter is not used; the TextView's current text is rewritten. replaceAll takes
     * regular expressions, so the parenthesis is escaped. The "Buy (" and "Sell (" forms are
     * replaced before the bare words, so "Buy (5)" becomes "خرید (5)" rather than getting a second
     * bracket. All matches are case-sensitive. For example, "Strong Buy" becomes "Strong  (خرید)"
     * and then "قوی  (خرید)". "BUY" does not match "Buy", so it is handled separately.
     */
    private void translateText(TextView textView, String text) {
        String temp = textView.getText().toString();

        temp = temp.replaceAll("Buy \\(", "خرید (").replaceAll("Sell \\(", "فروش (");
        temp = temp.replaceAll("Sell", " (فروش)").replaceAll("Buy", " (خرید)").replaceAll("BUY", "خرید");
        temp = temp.replaceAll("SELL", "فروش");
        temp = temp.replaceAll("strong", "قوی");
        temp = temp.replaceAll("Strong", "قوی");

        textView.setText(temp);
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
        if (items.get(position) != null) return 1;//list
        else return 2;//nullProgres
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_indicator, viewGroup, false);
            return new IndicatorViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof IndicatorViewHolder) {
            final IndicatorViewHolder viewHolder = (IndicatorViewHolder) holder;

            final IndicatorItem item = items.get(position);

            // Raw texts go in first so that applyStatusStyle's unmatched branch, which does not
            // call setText, leaves them in place.
            viewHolder.firstView.setText(item.getFirst());
            viewHolder.secondView.setText(item.getSecond());
            viewHolder.thirdView.setText(item.getThird());
            viewHolder.fourthView.setText(item.getFourth());

            // The getters must return non-null strings, since equals is called on them directly.
            // An empty cell is GONE, not just blank.
            if (item.getFirst().equals("")) viewHolder.firstView.setVisibility(View.GONE);
            else viewHolder.firstView.setVisibility(View.VISIBLE);

            if (item.getSecond().equals("")) viewHolder.secondView.setVisibility(View.GONE);
            else viewHolder.secondView.setVisibility(View.VISIBLE);

            if (item.getThird().equals("")) viewHolder.thirdView.setVisibility(View.GONE);
            else viewHolder.thirdView.setVisibility(View.VISIBLE);

            if (item.getFourth().equals("")) viewHolder.fourthView.setVisibility(View.GONE);
            else viewHolder.fourthView.setVisibility(View.VISIBLE);

            // All four cells get label styling, but the first cell is not passed to translateText
            // below.
            applyStatusStyle(viewHolder.firstView, item.getFirst());
            applyStatusStyle(viewHolder.secondView, item.getSecond());
            applyStatusStyle(viewHolder.thirdView, item.getThird());
            applyStatusStyle(viewHolder.fourthView, item.getFourth());

            // This has to run after applyStatusStyle, because translateText works on whatever text
            // that step left in the view.
            translateText(viewHolder.secondView, item.getSecond());
            translateText(viewHolder.thirdView, item.getThird());
            translateText(viewHolder.fourthView, item.getFourth());

            if (item.getThird().equals("")) viewHolder.thirdView.setVisibility(View.GONE);
            else viewHolder.thirdView.setVisibility(View.VISIBLE);

            if (item.getFourth().equals("")) viewHolder.fourthView.setVisibility(View.GONE);
            else viewHolder.fourthView.setVisibility(View.VISIBLE);

            // An empty total is both hidden and cleared, so a reused holder does not keep an
            // earlier row's total.
            if (item.getTotal().equals("")) {
                viewHolder.totalView.setVisibility(View.GONE);
                viewHolder.totalView.setText("");
            } else {
                viewHolder.totalView.setVisibility(View.VISIBLE);
                viewHolder.totalView.setText(item.getTotal());

            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    /**
     * Private, since only this adapter creates and binds it. The views are looked up once per
     * inflated row.
     */
    private class IndicatorViewHolder extends RecyclerView.ViewHolder {
        private TextView totalView, firstView, secondView, thirdView, fourthView;

        private IndicatorViewHolder(View itemView) {
            super(itemView);
            totalView = itemView.findViewById(R.id.TxtTotal_Indicator);
            firstView = itemView.findViewById(R.id.Txt1_Indicator);
            secondView = itemView.findViewById(R.id.Txt2_Indicator);
            thirdView = itemView.findViewById(R.id.Txt3_Indicator);
            fourthView = itemView.findViewById(R.id.Txt4_Indicator);
        }
    }

}
