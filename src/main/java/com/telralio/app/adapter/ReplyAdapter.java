/*
 * Shows MessageEntry rows as chat messages, with null entries as a loading-spinner row. Paging
 * works like the other adapters, through a scroll listener that calls OnLoadMoreListener near the
 * end and sets isLoading. Each row shows name, text and time, an optional quoted reply and an
 * optional attached image. Tapping a row opens a popup menu. Any choice in it writes the message's
 * text, id and sender into static fields of MessageFragment and shows its reply bar. Tapping a
 * quote scrolls MessageFragment.messageList to the quoted message, found by findPositionById.
 * Those static fields are shared with MessageFragment and may be null, so each is checked before
 * use.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.telralio.app.R;
import com.telralio.app.activity_show_img;
import com.telralio.app.fragment.MessageFragment;
import com.telralio.app.model.MessageEntry;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<MessageEntry> items;
    Context context;
    boolean isLoading = false;
    private int threshold = 4;
    private OnLoadMoreListener loadMoreListener;

    public ReplyAdapter(List<MessageEntry> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        // The RecyclerView needs a LinearLayoutManager already set, since this cast is done once
        // and reused on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                layoutManager.findFirstVisibleItemPosition();

                // Example: 30 messages with last visible position 26 gives 30 <= 26 + 4, so one
                // load is requested and isLoading blocks repeats.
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
     * Scans from the start and returns the index of the first matching message. When nothing
     * matches it returns 0, so scrolling goes to the top row. With ids "3", "7" and "9", id 7
     * gives 1 and id 8 gives 0.
     */
    private int findPositionById(long id) {
        int pos = 0;

        for (int i = 0; i < items.size(); i++) {

            // Every id scanned must parse as an int, or parseInt throws NumberFormatException. A
            // null footer entry is passed over. The int is widened to long for the comparison.
            if (items.get(i) != null && Integer.parseInt(items.get(i).getId()) == id) {
                pos = i;
                break;
            }

        }
        return pos;
    }

    /**
     * The click listener does not look at which menu item was chosen, so every entry in menu_gap
     * starts a reply.
     */
    private void showReplyMenu(View view, final String Content, final String Id, final String Owner) {

        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_gap, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both static views must exist, otherwise the choice is consumed without changing
                // the reply state.
                if (MessageFragment.replyText != null) {
                    if (MessageFragment.replyLayout != null) {
                        MessageFragment.replyLayout.setVisibility(View.VISIBLE);

                        String txt = "پاسخ به : " + Content;


                        MessageFragment.replyText.setText(txt);

                        // These statics hold the reply target until MessageFragment reads them.
                        MessageFragment.replyChildId = Id;
                        MessageFragment.replyFatherTitle = Content;
                        MessageFragment.replyFatherName = Owner;

                    }
                }
                // Returning true marks the menu click as handled.
                return true;
            }
        });

        popup.show();
    }


    /**
     * childId must parse as an int, or parseInt throws NumberFormatException, which is not caught
     * here. Rows with an empty reply id hide the views that call this, so those rows cannot reach
     * it.
     */
    private void openReply(String childId) {

        if (MessageFragment.messageList != null) {
            int id = Integer.parseInt(childId);
            // Scrolls to the index findPositionById returns, which is 0 when the quoted message is
            // not in the loaded list.
            MessageFragment.messageList.smoothScrollToPosition(findPositionById(id));
            if (MessageFragment.newMessageAlert != null) {
                MessageFragment.newMessageAlert.setVisibility(View.VISIBLE);
            }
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

        if (items.get(position) != null) {

            return 1;//list
        } else return 2;//nullProgres
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gap, viewGroup, false);
            return new ReplyViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ReplyViewHolder) {
            final ReplyViewHolder viewHolder = (ReplyViewHolder) holder;

            final MessageEntry item = items.get(position);

            viewHolder.nameView.setText(item.getName());
            viewHolder.descriptionView.setText(item.getDescription());
            viewHolder.timeView.setText(item.getTime());

            // A non-empty reply id means the message quotes another. getReplyId must be non-null
            // for this check.
            if (!item.getReplyId().equals("")) {
                viewHolder.replyDescriptionView.setText(item.getReplyDescription());
                viewHolder.replyDescriptionView.setVisibility(View.VISIBLE);

                String tempName = "پاسخ به : " + item.getReplyName();

                viewHolder.replyNameView.setText(tempName);
                viewHolder.replyNameView.setVisibility(View.VISIBLE);

            } else {
                // Clears and hides the quote views so a reused holder does not show an earlier
                // row's quote.
                viewHolder.replyDescriptionView.setText("");
                viewHolder.replyDescriptionView.setVisibility(View.GONE);
                viewHolder.replyNameView.setText("");
                viewHolder.replyNameView.setVisibility(View.GONE);
            }

            // These listeners are set on every bind but only receive taps while the quote views
            // are visible.
            viewHolder.replyDescriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openReply(item.getReplyId());
                }
            });
            viewHolder.replyNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openReply(item.getReplyId());
                }
            });

            // getAttachUrl must be non-null. An empty URL hides the image view.
            if (item.getAttachUrl().length() > 0) {
                viewHolder.attachImage.setVisibility(View.VISIBLE);
                try {
                    // Picasso loads the image in the background. If the call throws, the error is
                    // printed and the view stays visible without a new image.
                    Picasso.with(context).load(item.getAttachUrl()).into(viewHolder.attachImage);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            } else {
                viewHolder.attachImage.setVisibility(View.GONE);
            }

            // Opens the attachment full screen under the "picurl" key. A hidden image view gets no
            // taps.
            viewHolder.attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, activity_show_img.class);
                    i.putExtra("picurl", item.getAttachUrl());
                    context.startActivity(i);
                }
            });

            // A tap anywhere on the row opens the reply menu anchored on the row's menu icon.
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReplyMenu(viewHolder.menuImage, item.getDescription(), item.getId(), item.getName());
                }
            });


        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    /**
     * Not static, because its constructor reads the adapter's context to load fonts.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView, nameView, descriptionView, replyDescriptionView, replyNameView;
        private ImageView menuImage, attachImage;
        private RelativeLayout mainLayout;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.TxtName_ItemGap);
            descriptionView = itemView.findViewById(R.id.TxtDes_ItemGap);
            timeView = itemView.findViewById(R.id.TxtTime_ItemGap);
            replyDescriptionView = itemView.findViewById(R.id.TxtDesReply_ItemGap);
            replyNameView = itemView.findViewById(R.id.TxtNameReply_ItemGap);
            mainLayout = itemView.findViewById(R.id.MainRel_ItemGap);
            attachImage = itemView.findViewById(R.id.ImgAttach_ItemGap);

            menuImage = itemView.findViewById(R.id.ImgMenuGap_ItemGap);

            // A typeface is built from the asset path in R.string.vazir each time a row holder is
            // created. It is applied to the name and message text only.
            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.vazir)));
            descriptionView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.vazir)));
        }
    }

    /**
     * Holds the spinner shown for null entries in the list.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }


}
