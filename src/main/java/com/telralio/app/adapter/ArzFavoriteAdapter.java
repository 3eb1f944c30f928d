/*
 * Lists coins in a RecyclerView with a star toggle for favorites, and a null entry in items is
 * drawn as a loading row for paging. Scrolling to within threshold rows of the end asks the
 * OnLoadMoreListener for more rows, and the loading flag, cleared through setLoading, stops that
 * request from repeating. Tapping a row opens activity_show_sahm with the coin's fields. Tapping
 * the star flips its icon at once and sends an Add or Del POST through toggleFavorite on the
 * Volley queue. The server's reply then decides the coin's favorite flag and the final icon, and a
 * network error puts the icon back.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import com.telralio.app.R;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.activity_main;
import com.telralio.app.activity_show_sahm;
import com.telralio.app.fragments.CoinListFragment;
import com.telralio.app.model.Coin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArzFavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnLoadMoreListener listener;
    //for paging
    boolean loading = false;
    /**
     * Rows from the end at which more rows are requested.
     */
    private int threshold = 4;
    List<Coin> items;
    /**
     * Used for drawables, Picasso, toasts and startActivity. startActivity is called without
     * FLAG_ACTIVITY_NEW_TASK, which Android allows only from an Activity context.
     */
    Context context;

    public ArzFavoriteAdapter(List<Coin> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // Assumes a LinearLayoutManager is already set on the RecyclerView. The manager is
        // captured once and queried on every scroll.
        final LinearLayoutManager layoutManager =(LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // get the total number of items in the RecyclerView
                int totalItemCount = layoutManager.getItemCount();
                // get the last visible item's position
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Logs the two values the threshold test uses, on every scroll callback.
                Log.i("dddd","totalItemCount : " + totalItemCount + "  lastVisibleItem : " + lastVisibleItemPosition);
                // check if the user has reached the threshold
                if (!loading && totalItemCount <= lastVisibleItemPosition + threshold) {
                    // trigger the OnLoadMoreListener
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    // The flag is set whether or not a listener exists, and the test above cannot
                    // pass again until setLoading(false). Example: with 30 rows, a last visible
                    // position of 26 gives 26 + 4 = 30 <= 30 and triggers once.
                    loading = true;
                }
            }
        });
    }

     //add del to favorite
    private void toggleFavorite(final Context context,String methode, ImageView img,String id,Coin currentCoin) {
        // methode is Add or Del as chosen by the star click, and it becomes the end of the URL
        // after PopupHelper.actionParam. id is the coin id. img and currentCoin belong to the
        // bound row and change only inside the response callbacks, which Volley runs on the main
        // thread.
        try {
            String url = activity_main.marketUrl + PopupHelper.actionParam + methode;
            //-------------
            RequestQueue requestQueue = RequestManager.getInstance(context).getRequestQueue();

            StringRequest request = new StringRequest(Request.Method.POST,url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String result = null;
                            String msg = null;
                            boolean isFavorite = false;
                            try {
                                // Turning the string back into ISO-8859-1 bytes and decoding those
                                // bytes as UTF-8 recovers UTF-8 text that was read as Latin-1.
                                // Volley's StringRequest uses that charset when the response names
                                // none.
                                String responseString = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONArray jsonArray = new JSONArray(responseString);
                                // Only the first object of the array is read. An empty array or
                                // malformed JSON throws into the outer catch, which leaves the
                                // star as the click set it.
                                JSONObject jsonobject= jsonArray.getJSONObject(0);
                                try {
                                    result= jsonobject.getString("state");
                                    msg= jsonobject.getString("msg");
                                    // Only a state of exactly T counts as accepted. Any other
                                    // value, such as t or F, takes the rejected branch.
                                    if(result.equals("T"))
                                        isFavorite=true;
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                    // If state or msg is missing, the method returns without
                                    // touching the icon or the coin, so the icon set on click
                                    // stays.
                                    return;
                                }
                                if(isFavorite) {
                                    // On acceptance the coin takes the new state, T for Add and F
                                    // for Del. The star click reads this field next time to choose
                                    // between Del and Add.
                                    currentCoin.setFavorite(methode.equals("Add") ? "T" : "F");
                                    if(methode.equals("Add"))
                                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_full));
                                    else
                                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_empty));
                                    //update coins fragment
                                    CoinListFragment.reloadFavorites(context);

                                    // The toast shows the server's msg text unchanged.
                                    Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                                }else{
                                    // A rejected request leaves the coin as it was.
                                    currentCoin.setFavorite(methode.equals("Add") ? "F" : "T");
                                    if(methode.equals("Add"))
                                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_empty));
                                    else
                                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_full));
                                    Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error, the star goes back to the coin's state and a
                    // generic error message is toasted.
                    if(methode.equals("Add"))
                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_empty));
                    else
                        img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_full));

                    Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg),Toast.LENGTH_LONG).show();
                }
            })
            {
                @Override
                protected Map<String, String> getParams()  {
                    // Volley sends these pairs as a form-encoded POST body. It builds that body
                    // when the request is dispatched, so the AppSession values are read then and
                    // not when the request is created.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", AppSession.userName);
                    params.put("token", AppSession.token);
                    params.put("body", AppSession.body);
                    params.put("ag", AppSession.ag);
                    params.put("id",id);
                    return params;
                }
            };
            // Adding the request is the only step that starts it. The method returns right away,
            // and the outcome arrives in the listeners above.
            requestQueue.add(request);
        }catch (Exception ex){ex.printStackTrace();}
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
        // A null entry stands for the loading row, and any non-null Coin is a normal row.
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
            View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_arz,parent,false);
            return new ArzItemHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding is chosen by holder class, matching the holder built for the item's view type.
        if (holder instanceof ArzItemHolder) {
            ArzItemHolder hold =(ArzItemHolder)holder;
            Coin coin = items.get(position);
            hold.typeView.setText(coin.getSymbol());
            hold.numberView.setText(coin.getNumber());
            hold.nameView.setText(coin.getName());
            try {
                // Picasso rejects an empty path, so an empty URL gets the placeholder drawable
                // instead of a load.
                if (coin.getIconUrl().length() == 0) {
                    hold.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_placeholder));
                } else {
                    Picasso.with(context)
                            .load(coin.getIconUrl())
                            .into(hold.iconView);
                }
            }catch (Exception ex){ex.printStackTrace();}

            //check isFavorite
            if(coin.getFavorite().equals("T"))
                hold.starView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_full));
            else
                hold.starView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_empty));

            // The listener captures this bind's coin and holder. Each bind registers a new one, so
            // a recycled row opens the coin it currently shows.
            hold.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The extra keys must match the keys activity_show_sahm reads.
                    Intent intent =new Intent(context,activity_show_sahm.class);
                    intent.putExtra("id",coin.getId());
                    intent.putExtra("Fname",coin.getFname());
                    intent.putExtra("Icon_url",coin.getIconUrl());
                    intent.putExtra("Name",coin.getName());
                    intent.putExtra("Symbol",coin.getSymbol());
                    intent.putExtra("Slug",coin.getSlug());
                    intent.putExtra("have_tec",coin.getHaveTec());
                    intent.putExtra("id_com",coin.getIdCom());
                    context.startActivity(intent);

                }
            });

            // The favorite state is read when the star is tapped, not when the row is bound, so
            // after a confirmed toggle the next tap sends the opposite method.
            hold.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon flips before the request is sent, and toggleFavorite's callbacks
                    // then confirm or reverse it. The coin's own flag is not changed here; only an
                    // accepted response changes it.
                    if (coin.getFavorite().equals("T")) {
                        hold.starView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_empty));
                        toggleFavorite(context,"Del",hold.starView,coin.getId(),coin);
                    } else {
                        hold.starView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_full));
                        toggleFavorite(context,"Add",hold.starView,coin.getId(),coin);
                    }
                }
            });
        }
        else if (holder instanceof LoadingHolder) {
            // Make the ProgressBar indeterminate
            ((ArzFavoriteAdapter.LoadingHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    //for paging
    // Set the loading flag
    public void setLoading(boolean isLoading) {
        // Callers pass false after a page has been appended, so the scroll listener can request
        // the next page.
        this.loading = isLoading;
    }
    public class LoadingHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            // The news_loading layout must define this id for the spinner to be found.
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    public class ArzItemHolder extends RecyclerView.ViewHolder{

        private TextView numberView,typeView,nameView;
        private ImageView iconView,starView;
        private RelativeLayout mainLayout,starLayout;

        /**
         * All seven views are looked up once here and reused on every bind of this holder.
         */
        private ArzItemHolder(View itemView) {
            super(itemView);
            numberView =(TextView)itemView.findViewById(R.id.TxtNumber_ItemArz);
            typeView =(TextView)itemView.findViewById(R.id.TxtNamad_ItemArz);
            nameView =(TextView)itemView.findViewById(R.id.TxtName_ItemArz);
            iconView =(ImageView)itemView.findViewById(R.id.ImgIcon_ItemArz);
            starView =(ImageView)itemView.findViewById(R.id.ImgStar_ItemArz);
            mainLayout =(RelativeLayout)itemView.findViewById(R.id.RelMain_ItemArz);
            starLayout =(RelativeLayout)itemView.findViewById(R.id.RelImgStar_ItemArz);
        }
    }
}
