/*
 * Shows PriceItem rows in a RecyclerView, each with a name, price, change value, an optional icon
 * and a trend arrow. A null entry in items is drawn as a loading spinner row. The constructor adds
 * a scroll listener that calls the OnLoadMoreListener once the last visible row is within
 * threshold rows of the end, and then sets loading so the call does not repeat. No setter for
 * loading exists here, so because the flag has package access, only code in this package can clear
 * it.
 */
package com.telralio.app.adapter;

import android.content.Context;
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
import com.telralio.app.model.PriceItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ArzMelliAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnLoadMoreListener listener;
    //for paging
    boolean loading = false;
    private int threshold = 4;
    List<PriceItem> items;
    /**
     * Used to load drawables and to start Picasso loads during binding.
     */
    Context context;

    public ArzMelliAdapter(List<PriceItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // Assumes the RecyclerView already has a LinearLayoutManager, which is captured for the
        // scroll checks.
        final LinearLayoutManager layoutManager =(LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Worked example with threshold 4 and 12 rows: a last visible position of 8 gives
                // 8 + 4 = 12 <= 12 and triggers, while 7 gives 11 and does not.
                super.onScrolled(recyclerView, dx, dy);

                // get the total number of items in the RecyclerView
                int totalItemCount = layoutManager.getItemCount();
                // get the last visible item's position
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                Log.i("dddd","totalItemCount : " + totalItemCount + "  lastVisibleItem : " + lastVisibleItemPosition);
                // check if the user has reached the threshold
                if (!loading && totalItemCount <= lastVisibleItemPosition + threshold) {
                    // trigger the OnLoadMoreListener
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // Set even without a listener, so no further requests fire until code in this
                    // package sets loading back to false.
                    loading = true;
                }
            }
        });
    }


    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

   

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row, and every non-null PriceItem is a price row.
        PriceItem priceItem = items.get(position);
        if (priceItem != null) {
            return 1;
        } else {
            return 2;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         if (viewType == 1) {
            View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_arz_melli,parent,false);
            return new ArzMelliHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // Binding follows the holder class created for the position's view type.
         if (holder instanceof ArzMelliHolder) {
             ArzMelliHolder hold =(ArzMelliHolder)holder;
             PriceItem priceItem = items.get(position);

             hold.nameView.setText(priceItem.getName());
             hold.difView.setText(priceItem.getDif());
             hold.priceView.setText(priceItem.getPrice());

             try{

                 // An empty icon URL hides the icon. The placeholder is also set, so the recycled
                 // view no longer holds the previous row's image, and Picasso is never given an
                 // empty path.
                 if (priceItem.getIconUrl().length() == 0) {

                     hold.iconView.setVisibility(View.GONE);
                     hold.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_placeholder));

                 } else {
                     // Visibility is restored here because a recycled holder may have been hidden
                     // by the empty-URL branch.
                     hold.iconView.setVisibility(View.VISIBLE);
                     Picasso.with(context)
                             .load(priceItem.getIconUrl())
                             .into(hold.iconView);
                 }

                 // The trend is matched exactly: high shows the up arrow, low shows the down
                 // arrow, and any other value hides the arrow. Every branch sets visibility
                 // because holders are recycled.
                 if(priceItem.getTrend().equals("high"))
                 {
                     hold.upDownView.setVisibility(View.VISIBLE);
                     hold.upDownView.setImageDrawable(context.getResources().getDrawable(R.drawable.up50));
                 }else if(priceItem.getTrend().equals("low")) {
                     hold.upDownView.setVisibility(View.VISIBLE);
                     hold.upDownView.setImageDrawable(context.getResources().getDrawable(R.drawable.down50));
                 }else
                     hold.upDownView.setVisibility(View.GONE);

             }catch (Exception ex){ex.printStackTrace();}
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
            // The news_loading layout must contain this id for the spinner to be found.
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
    public class ArzMelliHolder extends RecyclerView.ViewHolder{

        public TextView nameView,priceView,difView;
        public ImageView iconView,upDownView;

        /**
         * The five bound views are looked up once per holder. The item_arz_melli layout must
         * define each of these ids.
         */
        public ArzMelliHolder(View itemView) {
            super(itemView);
            nameView =(TextView)itemView.findViewById(R.id.TxtName_ItemArz);
            priceView =(TextView)itemView.findViewById(R.id.TxtPrice_ItemArz);
            difView =(TextView)itemView.findViewById(R.id.TxtDif_ItemArz);
            iconView =(ImageView)itemView.findViewById(R.id.ImgIcon_ItemArz);
            upDownView =(ImageView)itemView.findViewById(R.id.ImgUpDown_ItemArz);

            RelativeLayout mainLayout =(RelativeLayout)itemView.findViewById(R.id.RelMain_ItemArz);
        }
    }

}
