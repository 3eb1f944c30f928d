/*
 * Shows a paged list of news items in a RecyclerView, where each row expands to reveal its
 * description and a button that opens the article in a Custom Tab. A null entry in the list is
 * drawn as a progress row. A scroll listener attached in the constructor asks the owner for the
 * next page through OnLoadMoreListener when the end of the list comes near. The owner appends to
 * the same list and calls setLoading(false) so the listener can fire again. When an item has no
 * usable link, loadNews posts the item's id with the session fields to the server, reads the link
 * from the reply and opens it, retrying failed requests with a counter held by the adapter.
 */
package com.telralio.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.R;
import com.telralio.app.activity_main;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.model.NewsItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself is kept, not a copy, so the owner adds pages and null loading
     * markers to this same list and must notify the adapter of the changes itself.
     */
    List<NewsItem> items;
    Context context;
    /**
     * Blocks further onLoadMore calls from the time a page is requested until setLoading(false).
     * It starts false, so the first scroll near the end can trigger a load.
     */
    boolean isLoading = false;

    /**
     * How close the last visible row may come to the end, in rows, before the next page is
     * requested.
     */
    private int visibleThreshold = 4;
    private OnLoadMoreListener listener;
    /**
     * Counts failed attempts of a lookup. One field serves every row, so lookups started from
     * different rows share this count.
     */
    private int retryCount = 0;

    public NewsAdapter2 (List<NewsItem> items,Context context,RecyclerView mRecyclerView){
        super();
        this.items = items;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager when this constructor runs,
        // since the reference is captured once here and used on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 20 rows and row 16 the last visible, 20 <= 16 + 4 holds and a page
                // is requested; with row 15 last visible it waits. With no visible rows the
                // position is -1, so an empty list (0 <= 3) also triggers a load.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd","totalItemCount : "+totalItemCount+"  lastVisibleItem : "+lastVisibleItem);
                // ask for the next page once the end of the list comes near
                if (!isLoading && totalItemCount <= (lastVisibleItem+visibleThreshold) ) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // The flag is set after the callback returns, and even when no listener is
                    // set. It stays true until setLoading(false), and a setLoading(false) made
                    // inside onLoadMore is overwritten here.
                    isLoading = true;
                }
            }
        });

    }

    /**
     * Fetches the link for one news item by its id and opens it. A progress dialog covers the
     * request, and each retry opens a new dialog of its own.
     */
    private void loadNews (final Context context,final String id){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.create().setCancelable(true);

        // The dialog is cancelable, so back closes it, but the request keeps running and still
        // opens the link when it answers.
        final ProgressDialog progressBar = ProgressDialog.show(context, "", "در حال بارگذاری...");
        progressBar.setCancelable(true);

        final String URL = activity_main.newsUrl + PopupHelper.actionParam + "select_news";
        final StringRequest stringRequest;

        // Method 1 is Volley's POST, so the map from getParams below is sent as the form body.
        stringRequest = new StringRequest(1,URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                try {
                    JSONObject totalObject;
                    JSONArray newsArray;
                    JSONObject newsItemObj;
                    // Re-encodes the text as ISO-8859-1 bytes and decodes them as UTF-8, which
                    // turns a UTF-8 body that Volley read as Latin-1 back into proper text.
                    String res = new String(resp.getBytes("ISO-8859-1"), "UTF-8");
                    totalObject = new JSONObject(res);
                    // datas is read as a string and parsed again, which works whether the server
                    // sends an array or a string holding one.
                    String result = totalObject.getString("datas");
                    newsArray = new JSONArray(result);
                    // Only the first entry's news_url is used. Any parse error, including an empty
                    // array, closes the dialog and shows the error.
                    newsItemObj = newsArray.getJSONObject(0);
                    String url = newsItemObj.getString("news_url");

                    // Checked first because the user may already have cancelled the dialog.
                    if (progressBar.isShowing()){
                        progressBar.dismiss();
                    }

                    openUrl(url);
                    // The reset runs only after openUrl returns. If parsing or launching throws,
                    // the catch leaves the count as it was.
                    retryCount = 0;

                } catch (Exception e){
                    e.printStackTrace();
                    if (progressBar.isShowing()){
                        progressBar.dismiss();
                    }
                    Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // retry up to three times before showing an error
                if(retryCount<3){
                    retryCount++;
                    if (progressBar.isShowing()){
                        progressBar.dismiss();
                    }
                    // Each retry is a full new call with its own dialog. Counting the first
                    // request, up to four are sent; the fourth failure finds retryCount at 3 and
                    // shows the error instead.
                    loadNews(context,id);
                }
                else {
                    if (progressBar.isShowing()){
                        progressBar.dismiss();
                    }
                    Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    // The next lookup starts with its full set of retries.
                    retryCount = 0;
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams(){
                // Read when Volley builds the request body, so the AppSession values current at
                // send time are used, and every retry sends them again.
                Map<String, String> parameters = new HashMap<String, String>();

                parameters.put("user_name", AppSession.userName);
                parameters.put("token", AppSession.token);
                parameters.put("body", AppSession.body);
                parameters.put("ag", AppSession.ag);
                parameters.put("id", id);

                return parameters;
            }
        };
        // Volley delivers replies on the main thread, which the dialog and toast calls in the
        // listeners rely on.
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Launches the link in a Custom Tab with default styling, from the context given to the
     * adapter.
     */
    private void openUrl (String url){

        CustomTabsIntent.Builder custStyle = new CustomTabsIntent.Builder();
        CustomTabsIntent tab = custStyle.build();
        tab.launchUrl(context, Uri.parse(url));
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



    /**
     * Holds a news row's views. moreLayout is the tap target that toggles expansion, and
     * showLayout, visible only while expanded, opens the article.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descView;
        private TextView dateView;
        private TextView moreButton;
        private RelativeLayout moreLayout;
        private LinearLayout showLayout;
        private ImageView moreIcon;

        private NewsViewHolder(View itemView) {

            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.TxtMailItemNews);
            dateView = (TextView) itemView.findViewById(R.id.TxtTimeItemNews);
            descView = (TextView) itemView.findViewById(R.id.TxtDesItemNews);
            moreButton = (TextView) itemView.findViewById(R.id.TxtMore_ItemNews);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemNews);
            moreIcon = (ImageView) itemView.findViewById(R.id.ImgMore_ItemNews);
            showLayout = (LinearLayout) itemView.findViewById(R.id.LinBtnShowNews_ItemNews);

        }
    }

    public class NewsLoadingViewHolder extends RecyclerView.ViewHolder{

        public NewsLoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }

        MaterialProgressBar progressBar;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 gets the news row and type 2 the shared loading row. getItemViewType returns only
        // these two values, so the null return is not reached.
        if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news, parent, false);

            return new NewsViewHolder(view);
        }
        else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_loading, parent, false);
            return new NewsLoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NewsViewHolder) {

            final NewsViewHolder newsHolder = (NewsViewHolder) holder;
            // item is captured final, so both click listeners act on the item bound at this
            // position.
            final NewsItem item = items.get(position);

            newsHolder.titleView.setText(item.getTitle());
            newsHolder.dateView.setText(item.getDate());
            newsHolder.descView.setText(item.getDescription());
            // A recycled holder starts collapsed, whatever the row it showed before.
            newsHolder.moreButton.setText("مشاهده");
            newsHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
            newsHolder.descView.setVisibility(View.GONE);
            newsHolder.showLayout.setVisibility(View.GONE);

            newsHolder.showLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Links longer than seven characters are opened directly. Shorter ones, such
                    // as an empty string of length 0, are first fetched from the server by the
                    // item's id.
                    if (item.getUrl().length() > 7) {
                        openUrl(item.getUrl());
                    }
                    else {
                        loadNews(context,item.getId());
                    }
                }
            });

            newsHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView txtButton = newsHolder.moreButton;
                    // The label text doubles as the expanded state: the show label expands the row
                    // and switches to the hide label, and any other text collapses it. Nothing is
                    // stored per item, so a row scrolled away and bound again comes back
                    // collapsed.
                    if (txtButton.getText().toString().equals("مشاهده")) {
                        newsHolder.moreButton.setText("پنهان");
                        newsHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_hide));
                        newsHolder.descView.setVisibility(View.VISIBLE);
                        newsHolder.showLayout.setVisibility(View.VISIBLE);
                    } else {
                        newsHolder.moreButton.setText("مشاهده");
                        newsHolder.moreIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
                        newsHolder.descView.setVisibility(View.GONE);
                        newsHolder.showLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        else if (holder instanceof NewsLoadingViewHolder){
            ((NewsLoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * The owner calls this with false once a page has been added, which re-arms the scroll check.
     */
    public void setLoading (boolean bol){
        isLoading = bol;
    }
}
