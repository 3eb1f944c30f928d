/*
 * Shows InfoItem rows as a title with an image, and null entries as a loading-spinner row. A
 * scroll listener on the given RecyclerView calls the OnLoadMoreListener when the last visible
 * position is within threshold of the end and sets isLoading. After loading, the caller clears it
 * through setLoading(false) so the next approach to the end can fire again. Tapping a row starts
 * activity_show_news with the row's fields as Intent extras.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.telralio.app.R;
import com.telralio.app.activity_show_news;
import com.telralio.app.model.InfoItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference: the caller appends fetched rows or a null spinner entry to this same list
     * and notifies the adapter.
     */
    List<InfoItem> items;
    Context context;
    boolean isLoading = false;
    private int threshold = 4;
    private OnLoadMoreListener loadMoreListener;

    public NewsAdapter(List<InfoItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        // Requires a LinearLayoutManager to be set on the RecyclerView before construction.
        // Another type fails this cast, and a missing one fails on the first scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                Log.i("dddd", "totalItemCount : " + totalItemCount + "  lastVisibleItem : " + lastVisibleItem);

                // Fires at most once per loading cycle, because isLoading stays true until
                // setLoading(false). With threshold 4, totalItemCount 20 and lastVisibleItem 16 pass,
                // since 20 <= 16 + 4.
                if (!isLoading && totalItemCount <= lastVisibleItem + threshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry is the loading footer. Any other entry is a news row.
        if (items.get(position) != null) {

            return 1;//list
        } else return 2;//nullProgres
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_etelaeye, viewGroup, false);
            return new NewsViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }

        // Reached only for view types other than the two getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof NewsViewHolder) {
            final NewsViewHolder viewHolder = (NewsViewHolder) holder;

            final InfoItem item = items.get(position);

            viewHolder.titleView.setText(item.getTitle());

            try {
                // An empty URL shows the bundled placeholder. A null URL throws here, and the
                // catch below skips the image step for that row.
                if (item.getPicUrl().length() == 0) {
                    viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_placeholder));
                } else {
                    // Picasso fetches the image in the background and sets it on the ImageView
                    // when ready.
                    Picasso.with(context).load(item.getPicUrl()).into(viewHolder.imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new listener is set on every bind and captures the final item for this position,
            // so a reused holder opens the row it currently shows.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras use fixed string keys and include the constant "signal". Changing
                    // a key or value changes what the opened screen receives.
                    Intent i = new Intent(context, activity_show_news.class);
                    i.putExtra("Refrens", "signal");
                    i.putExtra("pic_url", item.getPicUrl());
                    i.putExtra("des", item.getDescription());
                    i.putExtra("sal", item.getSal());
                    i.putExtra("sahm_name", item.getTitle());
                    context.startActivity(i);
                }
            });


        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    /**
     * Resets the flag the scroll listener checks. Until this is called with false, no further
     * onLoadMore calls are made.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Caches the title, click container and image views found in the row layout.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RelativeLayout container;
        private ImageView imageView;

        private NewsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.TxtTitle_ItemEtelaeye);
            container = itemView.findViewById(R.id.RelMain_ItemEtelaeye);
            imageView = itemView.findViewById(R.id.Img_ItemEtelaeye);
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
