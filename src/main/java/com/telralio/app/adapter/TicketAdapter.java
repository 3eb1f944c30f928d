/*
 * Shows a ticket's messages as a paged RecyclerView, styling each message as coming from support
 * or from the user. Null entries become a progress row. A scroll listener added in the constructor
 * calls OnLoadMoreListener when the last visible row comes within four of the end, then waits for
 * setLoading(false) before asking again. Each message row shows its time and text in Persian
 * digits.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.R;
import com.telralio.app.Utils.PersianNumbers;
import com.telralio.app.model.Ticket;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself is kept, so new pages and loading markers are added to it directly
     * by the owner.
     */
    List<Ticket> items;
    Context context;

    PersianNumbers converter;

    /**
     * Blocks repeated onLoadMore calls until the owner calls setLoading(false).
     */
    boolean isLoading = false;

    private int visibleThreshold = 4;
    private OnLoadMoreListener listener;


    public TicketAdapter(List<Ticket> items,Context context,RecyclerView mRecyclerView){
        super();
        this.items = items;
        this.context = context;

        // The LinearLayoutManager must be set on the RecyclerView before this constructor runs,
        // since the reference is captured once here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 12 rows and row 8 the last visible, 12 <= 8 + 4 holds and more
                // rows are requested; row 7 would not trigger it.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd","totalItemCount : "+totalItemCount+"  lastVisibleItem : "+lastVisibleItem);
                // ask for the next page once the end of the list comes near
                if (!isLoading && totalItemCount <= (lastVisibleItem+visibleThreshold) ) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // The flag is set after the callback and even with no listener, so a
                    // setLoading(false) made inside onLoadMore is overwritten.
                    isLoading = true;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Without a listener the scroll check still sets isLoading, so set the listener before the
     * user can reach the end of the list.
     */
    public void setListener(OnLoadMoreListener onLoadMoreListener) {
        this.listener = onLoadMoreListener;
    }

    // a null item stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the message row and type 2 the loading row, the only two values
        // getItemViewType returns.
        if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tiket, parent, false);

            return new TicketViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_loading, parent, false);
            return new TicketLoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TicketViewHolder) {

            converter = new PersianNumbers();

            final TicketViewHolder mailHolder = (TicketViewHolder) holder;
            final Ticket item = items.get(position);

            converter = new PersianNumbers();

            // The sender must equal Admin exactly, with matching case; any other value is drawn as
            // the user.
            if (item.getSender().equals("Admin")) {
                // Both branches set both avatars, the background and the label, because a recycled
                // holder keeps whatever the previous sender's row set.
                mailHolder.userAvatarView.setVisibility(View.GONE);
                mailHolder.adminAvatarView.setVisibility(View.VISIBLE);
                mailHolder.descLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                mailHolder.userNameView.setText("پشتیبان");
            }
            else {
                mailHolder.adminAvatarView.setVisibility(View.GONE);
                mailHolder.userAvatarView.setVisibility(View.VISIBLE);
                mailHolder.descLayout.setBackgroundColor(context.getResources().getColor(R.color.BackTiketUser));
                mailHolder.userNameView.setText("کاربر");
            }

            // Digits in the time and text are shown in Persian form.
            mailHolder.timeView.setText(converter.toPersianDigits(item.getTime()));
            mailHolder.descView.setText(converter.toPersianDigits(item.getDescription()));

        } else if (holder instanceof TicketLoadingViewHolder) {
            ((TicketLoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * The owner calls this with false after adding a page, which lets the scroll check fire again.
     */
    public void setLoading (boolean bol){
        isLoading = bol;
    }

    /**
     * Uses the shared news_loading layout and its progress bar id.
     */
    public class TicketLoadingViewHolder extends RecyclerView.ViewHolder {

        public TicketLoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }

        MaterialProgressBar progressBar;

    }

    /**
     * Holds the views a message row restyles for each sender.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {

        public TicketViewHolder (View itemView){
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.TxtTime_ItemTiket);
            userNameView = (TextView) itemView.findViewById(R.id.TxtUserName_ItemTiket);
            descView = (TextView) itemView.findViewById(R.id.TxtDes_ItemTiket);

            RelativeLayout mainLayout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemTiket);
            LinearLayout adminAvatarLayout = (LinearLayout) itemView.findViewById(R.id.LinAvatarAdmin_ItemTiket);
            LinearLayout userAvatarLayout = (LinearLayout) itemView.findViewById(R.id.LinAvatarUser_ItemTiket);
            LinearLayout totalLayout = (LinearLayout) itemView.findViewById(R.id.LinTotal_ItemTiket);

            // descLayout is the message bubble whose background tells support messages from user
            // messages.
            descLayout = (LinearLayout) itemView.findViewById(R.id.LinDescription_ItemTiket);

            userAvatarView = (ImageView) itemView.findViewById(R.id.ImgAvatarUser_ItemTiket);
            adminAvatarView = (ImageView) itemView.findViewById(R.id.ImgAvatarAdmin_ItemTiket);
        }

        public ImageView adminAvatarView;
        public ImageView userAvatarView;
        public LinearLayout descLayout;
        public TextView userNameView;
        public TextView timeView;
        public TextView descView;

    }

}
