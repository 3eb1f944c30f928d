/*
 * Feeds a RecyclerView with analysis rows and a trailing loading row, and asks for the next page
 * as the user nears the end. Null entries in the caller's list are drawn as a spinner row; every
 * other entry becomes a row with title, time, description and up to two images. A scroll listener
 * registered in the constructor calls the OnLoadMoreListener once and then sets loading, which
 * blocks further calls until the owner calls setLoading(false), normally after appending items and
 * notifying the adapter. Tapping either image opens the image viewer activity with that image's
 * URL.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.telralio.app.activity_show_img;
import com.telralio.app.model.AnalysisItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list, read on every bind. The caller adds or removes entries, including the
     * null loading entry, and then notifies the adapter.
     */
    List<AnalysisItem> items;
    Context context;


    private OnLoadMoreListener listener;
    /**
     * True from the moment a page is requested until setLoading(false). It is set even when no
     * listener is registered, so a listener registered later waits for that reset.
     */
    boolean loading = false;
    /**
     * How close to the end, in positions, the last visible row may be before a load is triggered.
     */
    private int threshold = 4;

    public AnalysisAdapter(List<AnalysisItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager set before this constructor
        // runs, since the scroll listener reads positions from it on every scroll event.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // onLoadMore fires at most once until setLoading(false) is called. With threshold 4,
        // totalItemCount 20 and lastVisibleItem 16 give 20 <= 16 + 4, so it fires; lastVisibleItem
        // 15 does not.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                // This is -1 when no row is laid out, so a list of 3 or fewer items still passes
                // the check below.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totalItemCount : " + totalItemCount + "  lastVisibleItem : " + lastVisibleItem);

                if (!loading && totalItemCount <= lastVisibleItem + threshold) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a data row and type 2 is the loading row. A null entry at a position marks
        // where the spinner goes.
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tahlil, parent, false);

            return new AnalysisItemHolder(view);
        }
        else if (viewType == 2)
        {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_loading, parent, false);

            return new AnalysisLoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on holder class rather than position, since each holder class is only created
        // for its matching view type.
        if(holder instanceof AnalysisItemHolder)
        {
            final AnalysisItemHolder viewHolder =(AnalysisItemHolder) holder;

            final AnalysisItem item=items.get(position);

            viewHolder.titleView.setText(item.getTitle());
            viewHolder.timeView.setText(item.getTime());
            viewHolder.descriptionView.setText(item.getDescription());

            try
            {

                // An empty URL shows the bundled placeholder. A null URL throws here, and the
                // catch then hides the second image and skips the other image steps for this row.
                if(item.getImageUrl().length()==0)
                {
                    Picasso.with(context).load(R.drawable.ic_placeholder).into(viewHolder.imageView);
                }else
                {
                    Picasso.with(context).load(item.getImageUrl()).into(viewHolder.imageView);
                }

                // The second image is optional: it is loaded and shown only for a non-empty URL,
                // and otherwise collapsed with GONE so it takes no space. Visibility is set in
                // both branches because holders are recycled between rows.
                if(item.getSecondImageUrl().length()>0)
                {
                    viewHolder.secondImageView.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(item.getSecondImageUrl()).into(viewHolder.secondImageView);
                }else
                {
                    viewHolder.secondImageView.setVisibility(View.GONE);

                }

            }catch (Exception e)
            {
                e.printStackTrace();
                viewHolder.secondImageView.setVisibility(View.GONE);
            }

            // Listeners are set on every bind, so a recycled holder opens the image of the item
            // now bound to it. An empty URL is passed on as it is.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent(context, activity_show_img.class);
                    intent.putExtra("picurl",item.getImageUrl());
                    context.startActivity(intent);
                }
            });

            viewHolder.secondImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent(context, activity_show_img.class);
                    intent.putExtra("picurl",item.getSecondImageUrl());
                    context.startActivity(intent);
                }
            });

        }
        else if(holder instanceof AnalysisLoadingHolder)
        {
            final AnalysisLoadingHolder analysisLoadingHolder=(AnalysisLoadingHolder)holder;
            // Indeterminate, so the spinner animates without a progress value.
            analysisLoadingHolder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * Call with false once the requested page has been added; until then the scroll listener will
     * not request another page.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    /**
     * An inner, non-static class, so its constructor can use the adapter's context to load the
     * font asset.
     */
    public class AnalysisItemHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView,timeView,descriptionView;
        public ImageView imageView,secondImageView;

        public AnalysisItemHolder(View view) {
            super(view);
            titleView=(TextView)view.findViewById(R.id.TxtTitle_ItemTahlil);
            timeView=(TextView)view.findViewById(R.id.TxtTime_ItemTahlil);
            descriptionView=(TextView)view.findViewById(R.id.TxtDes_ItemTahlil);

            RelativeLayout mainRel=(RelativeLayout)view.findViewById(R.id.MainRel_ItemTahlil);
            imageView=(ImageView)view.findViewById(R.id.ImgAnalize_ItemTahlil);
            secondImageView=(ImageView)view.findViewById(R.id.ImgAnalize2_ItemTahlil);

            //Set Font
            titleView.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getString(R.string.vazir)));
            timeView.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getString(R.string.vazir)));

        }

    }

    /**
     * Holder for the null-entry row; it only exposes the progress bar from the shared loading
     * layout.
     */
    public class AnalysisLoadingHolder extends RecyclerView.ViewHolder
    {
        MaterialProgressBar progressBar;

        public AnalysisLoadingHolder(View view) {
            super(view);
            progressBar=(MaterialProgressBar)view.findViewById(R.id.ProgressBar_NewsLoading);
        }

    }
}
