/*
 * Lists coins in a RecyclerView for buying a signal: each row shows the coin with a select button,
 * and a null entry in items is drawn as a loading spinner row. A scroll listener asks the
 * OnLoadMoreListener for more rows once the last visible row is within threshold rows of the end.
 * setLoading re-enables it after a page arrives. Tapping select builds a payment URL from
 * activity_buy_tahlil.payUrl, AppSession.userName and the coin id. It passes that URL, with a
 * message that includes the price, to PopupHelper.showPaymentPopup.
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
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.activity_buy_tahlil;
import com.telralio.app.model.Coin;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ArzSignalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private OnLoadMoreListener listener;
    //for paging
    boolean loading = false;
    private int threshold = 4;
    List<Coin> items;
    /**
     * Used for drawables, Picasso and the payment popup.
     */
    Context context;

    public ArzSignalAdapter(List<Coin> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // Assumes a LinearLayoutManager is already set on the RecyclerView. The manager is
        // captured for the threshold test.
        final LinearLayoutManager layoutManager =(LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Worked example with threshold 4 and 10 rows: a last visible position of 6 gives
                // 6 + 4 = 10 <= 10 and triggers, while 5 gives 9 and does not.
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
                    // Set even when no listener is registered, and it stays set until
                    // setLoading(false) is called.
                    loading = true;
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    // Set the OnLoadMoreListener
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, and any non-null Coin is a signal row.
        Coin coin = items.get(position);
        if (coin != null) {
            return 1;
        } else {
            return 2;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_arz_signal,parent,false);
            return new ArzSignalHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new ArzSignalAdapter.LoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by the holder class that onCreateViewHolder built for this view type.
        if (holder instanceof ArzSignalHolder) {
            ArzSignalHolder hold =(ArzSignalHolder)holder;
            Coin coin = items.get(position);
            hold.typeView.setText(coin.getSymbol());
            hold.numberView.setText(coin.getNumber());
            hold.nameView.setText(coin.getName());
            try {
                // Picasso rejects an empty path, so an empty icon URL gets the placeholder
                // instead.
                if (coin.getIconUrl().length() == 0) {
                    hold.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_placeholder));
                } else {
                    Picasso.with(context)
                            .load(coin.getIconUrl())
                            .into(hold.iconView);
                }
            }catch (Exception ex){ex.printStackTrace();}

            // The listener captures this bind's coin. Each bind replaces it, so a recycled row
            // acts on the coin it currently shows.
            hold.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The user name is read when the button is tapped. Example: with user name u1
                    // and coin id 7, the URL is payUrl followed by id=u1&post=1&s=7.
                    String p=activity_buy_tahlil.payUrl + "id=" + AppSession.userName
                            + "&post=1&s="+coin.getId();

                    // The message joins the coin's symbol and name, wrapped in parentheses, with
                    // fixed text and activity_buy_tahlil.signalPrice, on separate lines.
                    String message ="ارز انتخابی : " + coin.getSymbol() +
                            " (" + coin.getName() + ")" +
                            "\nجهت تکمیل سفارش گزینه پرداخت را انتخاب نمایید تا وارد درگاه پرداخت شوید" +
                            "\n مبلغ قابل پرداخت : " + activity_buy_tahlil.signalPrice + " تومان";

                    // Receives the tapped view together with the context, the message and the
                    // payment URL.
                    PopupHelper.showPaymentPopup(context,v, message, p);

                }
            });

        }
        else if (holder instanceof LoadingHolder) {
            // Make the ProgressBar indeterminate
            ((ArzSignalAdapter.LoadingHolder) holder).progressBar.setIndeterminate(true);
        }
    }
    //for paging
    // Set the loading flag
    public void setLoading(boolean isLoading) {
        // Callers pass false once a page has been appended, so the next threshold crossing
        // requests another page.
        this.loading = isLoading;
    }

    public class ArzSignalHolder extends RecyclerView.ViewHolder{

        private TextView numberView,typeView,nameView;
        private ImageView iconView;
        private RelativeLayout selectLayout;

        /**
         * selectLayout is the view that onBindViewHolder gives the payment click listener.
         */
        private ArzSignalHolder(View itemView) {
            super(itemView);
            numberView =(TextView)itemView.findViewById(R.id.TxtNumber_ItemArzSignal);
            typeView =(TextView)itemView.findViewById(R.id.TxtNamad_ItemArzSignal);
            nameView =(TextView)itemView.findViewById(R.id.TxtName_ItemArzSignal);
            iconView =(ImageView)itemView.findViewById(R.id.ImgIcon_ItemArzSignal);
            ImageView starView =(ImageView)itemView.findViewById(R.id.ImgStar_ItemArzSignal);
            RelativeLayout mainLayout =(RelativeLayout)itemView.findViewById(R.id.RelMain_ItemArzSignal);
            selectLayout =(RelativeLayout)itemView.findViewById(R.id.RelBtnSelect_ItemArzSignal);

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
}
