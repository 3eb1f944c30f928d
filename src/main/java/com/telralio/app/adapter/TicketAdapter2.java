/*
 * Shows a paged list of tickets with the same scheme as the analysis list. Non-null entries become
 * ticket rows and a null entry becomes the shared loading row. A scroll listener asks the
 * OnLoadMoreListener for more once the last visible row is within four of the end, and then stays
 * quiet until setLoading(false) is called. Each ticket row shows its title with digits converted
 * to Persian and a label chosen from the open flag. Tapping the row opens the ticket screen with
 * the ticket's id and open flag.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.R;
import com.telralio.app.activity_show_tiket;
import com.telralio.app.model.Ticket;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TicketAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list, read on every bind. Append items or the null loading entry to it and
     * then notify the adapter.
     */
    List<Ticket> tickets;
    Context context;
    /**
     * Reassigned with a new instance on each ticket bind, while the title conversion below goes
     * through the static method.
     */
    com.telralio.app.Utils.PersianNumbers formatter;

    private OnLoadMoreListener loadMoreListener;
    boolean loading=false;
    private int threshold=4;

    public TicketAdapter2(List<Ticket> ticket, Context context, RecyclerView recyclerView) {
                this.tickets = ticket;
        this.context = context;

        // The RecyclerView must have a LinearLayoutManager before construction, because positions
        // are read from it on every scroll event.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totalItemCount : " + totalItemCount + "  lastVisibleItem : " + lastVisibleItem);

                // With threshold 4, totalItemCount 30 and lastVisibleItem 26 give 30 <= 30, so the
                // next page is requested.
                if (!loading && totalItemCount <= lastVisibleItem + threshold) {
                    if(loadMoreListener!=null)
                    {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even without a listener, so no further request happens until
                    // setLoading(false) is called.
                    loading=true;
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener)
    {
        loadMoreListener=listener;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for a ticket and 2 for the null placeholder that shows the spinner row.
        return tickets.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_tikets, parent, false);

            return new TicketItemHolder(view);
        }
        else if (viewType == 2)
        {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_loading, parent, false);

            return new TicketLoadingHolder(view);
        }
            return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof TicketItemHolder)
        {
            formatter=new com.telralio.app.Utils.PersianNumbers();
            final TicketItemHolder viewHolder=(TicketItemHolder)holder;

            final Ticket ticket=tickets.get(position);

            formatter=new com.telralio.app.Utils.PersianNumbers();

            // Digits in the title are shown in Persian form through the static helper.
            viewHolder.titleView.setText(com.telralio.app.Utils.PersianNumbers.toPersianDigits(ticket.getTitle()));

            // Only the exact string "T" picks the first label; any other value picks the second,
            // and a null open flag throws here.
            String statusText = ticket.getStateOpen().equals("T") ? "باز" : "بسته شده";

            viewHolder.stateView.setText(statusText);

            // The button area and the whole row start the same screen with the same id and
            // stateopen extras, so either tap target opens this ticket. The values come from the
            // ticket captured for this bind.
            viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,activity_show_tiket.class);
                    intent.putExtra("id",ticket.getId());
                    intent.putExtra("stateopen",ticket.getStateOpen());
                    context.startActivity(intent);
                }
            });

            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,activity_show_tiket.class);
                    intent.putExtra("id",ticket.getId());
                    intent.putExtra("stateopen",ticket.getStateOpen());
                    context.startActivity(intent);
                }
            });


        }
        else if(holder instanceof TicketLoadingHolder)
        {
            TicketLoadingHolder ticketLoadingHolder=(TicketLoadingHolder)holder;
            // Indeterminate, so the spinner animates without a value.
            ticketLoadingHolder.progressBar.setIndeterminate(true);
        }

    }


    /**
     * The owner calls this with false after the next page is in the list, which re-arms the scroll
     * trigger.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }




    /**
     * Holder for a ticket row: the title and state text plus the two tappable layouts.
     */
    public class TicketItemHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView,stateView;
        public RelativeLayout rowLayout;
        public LinearLayout buttonLayout;

        public TicketItemHolder(View view) {
            super(view);
            titleView=(TextView)view.findViewById(R.id.ItemListTikets_TxtTiketTitle);
            stateView=(TextView)view.findViewById(R.id.ItemListTikets_TxtStateOpen);
            rowLayout=(RelativeLayout)view.findViewById(R.id.ItemListTikets_MainRel);
            buttonLayout=(LinearLayout)view.findViewById(R.id.ItemListTikets_LinBtnView);


        }

    }

    /**
     * Holder for the null placeholder row, exposing only its progress bar.
     */
    public class TicketLoadingHolder extends RecyclerView.ViewHolder
    {
        MaterialProgressBar progressBar;
        public TicketLoadingHolder(View view) {
            super(view);
            progressBar=(MaterialProgressBar)view.findViewById(R.id.ProgressBar_NewsLoading);
        }

    }
}
