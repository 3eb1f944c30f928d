/*
 * Shows a three-tab screen of coin entries: a paged main list, a paged search result list and a
 * favorites list, each with its own ArrayList, ArzFavoriteAdapter and SwipeRefreshLayout.
 * onCreateView binds the views, listeners and adapters into static fields. The static loaders
 * loadList, loadSearch and loadFavorites then queue form-encoded POST requests through
 * RequestManager and append parsed Coin objects to the matching list from the Volley callbacks.
 * Page number, ended flag, retry count and placeholder index are kept per list in static fields,
 * so every static method works only after onCreateView has assigned them. On failure each loader
 * calls itself again up to a fixed number of attempts, then stops the spinner.
 */
package com.telralio.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.R;
import com.telralio.app.activity_main;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.ArzFavoriteAdapter;
import com.telralio.app.adapter.OnLoadMoreListener;
import com.telralio.app.model.Coin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State lives in static fields that every instance shares, so each new onCreateView replaces the
 * views, lists and adapters that the static loaders and reloadFavorites act on.
 */
public class CoinListFragment extends Fragment {

    //Define Layouts
    private boolean firstLoad;
    /**
     * Three tab headers; clicking one paints it with colorPrimary, paints the other two white and
     * shows only that tab's panel.
     */
    private LinearLayout listTab, searchTab, favTab;
    private RecyclerView listRecycler;
    /**
     * Pull-to-refresh containers around each recycler; their refreshing state serves as the
     * loading spinner, which each loader turns off when it finishes or gives up.
     */
    private static SwipeRefreshLayout listSwipe, searchSwipe, favSwipe;

    //Search Layouts
    private static LinearLayout searchPanel;
    private static RecyclerView searchRecycler;

    //Define Variables
    private static int listRetries, listLoadingIndex, listPage, searchRetries, searchLoadingIndex
            , searchPage, favRetries;
    /**
     * Set true once a page request returns an empty JSON array; from then on the loader only
     * removes its placeholder and sends nothing until a reset sets it false again. Retry counters
     * start at 1, page numbers start at 0 and are incremented before each request, and a loading
     * index of 0 is read as "no placeholder".
     */
    private static boolean listEnded, searchEnded;
    /**
     * One adapter per tab, each bound to its own list and recycler; only the list and search
     * adapters get load-more listeners.
     */
    private static ArzFavoriteAdapter listAdapter, searchAdapter, favAdapter;
    /**
     * Mirrors the search box on every keystroke and is sent as the "s" form parameter; while it is
     * empty the button and keyboard action refuse to search.
     */
    private static String searchQuery = "";
    /**
     * Backing lists the adapters render; a null entry is the loading placeholder row added by a
     * load-more listener.
     */
    private static List<Coin> listItems, searchItems, favItems;

    //Favorite Layout
    private static RecyclerView favRecycler;

    /**
     * Empties the favorites and fetches them again with the spinner showing; it runs on the first
     * favorites tab click, on pull-to-refresh and as a public entry point, and needs onCreateView
     * to have run because every field it touches is assigned there.
     */
    public static void reloadFavorites(Context context) {
        //Reload Favorite List
        favSwipe.setRefreshing(true);
        favItems.clear();
        favRecycler.removeAllViews();
        favAdapter.notifyDataSetChanged();
        loadFavorites(context);
    }

    /**
     * Fetches the whole favorites list in one POST with no page parameter and appends each valid
     * entry to favItems; it does not clear the list itself, so callers empty it first as
     * reloadFavorites does.
     */
    private static void loadFavorites(final Context context) {
        try {
            //RequestFavoriteItems
            String url = activity_main.marketUrl + PopupHelper.actionParam + "FavList";

            RequestManager.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A success resets the retry counter so a later failure gets the full number
                    // of attempts again.
                    favRetries = 1;

                    try {
                        // Turns the string back into bytes with ISO-8859-1, which maps each char
                        // 0–255 to one identical byte, then decodes those bytes as UTF-8; this
                        // recovers multi-byte UTF-8 text when the response was first decoded as
                        // ISO-8859-1.
                        String arabic = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONArray jsonArray = new JSONArray(arabic);
                        int len = jsonArray.length();

                        String id, slug, symbol, name, fname, icon_url, rank, fav, have_tec, id_com;
                        // These locals are reused for every entry; since an entry whose read fails
                        // is skipped, no Coin is built from a mix of two entries' values.
                        id = slug = symbol = name = fname = icon_url = rank = fav = have_tec = id_com = "";

                        // Each entry becomes a Coin; for favorites the rank argument is passed as
                        // an empty string even though rank is read.
                        if ((len > 0)) {
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                try {
                                    // getString throws when a key is absent, so all ten keys must
                                    // be present for the entry to be kept.
                                    id = obj.getString("id");
                                    slug = obj.getString("slug");
                                    symbol = obj.getString("symbol");
                                    name = obj.getString("name");
                                    fname = obj.getString("fname");
                                    icon_url = obj.getString("icon_url");
                                    rank = obj.getString("rank");
                                    fav = obj.getString("fav");
                                    have_tec = obj.getString("have_tec");
                                    id_com = obj.getString("id_com");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A malformed entry is logged and skipped, and the remaining
                                    // entries are still processed.
                                    continue;
                                }

                                //Add New Item
                                favItems.add(new Coin(id, slug, symbol, name, fname, icon_url, "", fav, have_tec, id_com));

                                favAdapter.notifyDataSetChanged();
                            }
                        }


                        // Runs after the loop whether or not any entries arrived, so an empty
                        // array also clears the adapter's loading state and the spinner.
                        favAdapter.setLoading(false);
                        favAdapter.notifyDataSetChanged();
                        favSwipe.setRefreshing(false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // favRetries starts at 1 and rises before each retry, giving three attempts in
                    // all: 1→2 retry, 2→3 retry, then 3 fails the check and the spinner stops with
                    // an error toast.
                    if (favRetries < 3) {
                        //Retry method
                        favRetries++;
                        loadFavorites(context);
                    } else {
                        favSwipe.setRefreshing(false);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Each request carries the same AppSession fields as POST form parameters;
                    // Volley calls getParams when it builds the request body.
                    Map<String, String> params = new HashMap();
                    params.put("user_name", AppSession.userName);
                    params.put("token", AppSession.token);
                    params.put("body", AppSession.body);
                    params.put("ag", AppSession.ag);
                    return params;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Loads the next search page for searchQuery: first drops the recorded null placeholder, then,
     * unless the results have ended, increments searchPage and queues the request.
     */
    private static void loadSearch(final Context context) {
        //Remove Loader Item
        try {
            // The placeholder must go before new rows are appended, or the null row would sit
            // between two pages; the try block catches the exception thrown when the index is past
            // the end, for example after the list was cleared.
            if (searchLoadingIndex != 0) {
                searchItems.remove(searchLoadingIndex);
                searchAdapter.notifyItemRemoved(searchLoadingIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!searchEnded) {
            try {
                //Where we start data from page 1 or the given page from page param
                searchPage++;

                //RequestList of Items
                String url = activity_main.marketUrl + PopupHelper.actionParam + "search" + PopupHelper.pageNoParam + searchPage;
                // Logs the request URL, and below it the decoded response, under the same debug
                // tag.
                Log.d("fdkjdkjfj", url);

                RequestManager.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Reset Number of Retries
                        searchRetries = 1;

                        try {
                            String arabic = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            Log.d("fdkjdkjfj", arabic);
                            JSONArray jsonArray = new JSONArray(arabic);
                            int len = jsonArray.length();

                            // An empty page marks the end of the results, so later load-more calls
                            // stop sending requests; a non-empty page keeps paging open.
                            if (len > 0) {
                                //We can load more
                                searchEnded = false;

                            } else {
                                //No other items available
                                searchEnded = true;
                            }

                            String id, slug, symbol, name, fname, icon_url, rank, fav, have_tec, id_com;
                            id = slug = symbol = name = fname = icon_url = rank = fav = have_tec = id_com = "";

                            if ((len > 0)) {
                                for (int i = 0; i < len; i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    try {

                                        id = obj.getString("id");
                                        slug = obj.getString("slug");
                                        symbol = obj.getString("symbol");
                                        name = obj.getString("name");
                                        fname = obj.getString("fname");
                                        icon_url = obj.getString("icon_url");
                                        rank = obj.getString("rank");
                                        fav = obj.getString("fav");
                                        have_tec = obj.getString("have_tec");
                                        id_com = obj.getString("id_com");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }

                                    //Add New Item
                                    searchItems.add(new Coin(id, slug, symbol, name, fname, icon_url, rank, fav, have_tec, id_com));
                                    searchAdapter.notifyDataSetChanged();
                                }
                            }
                            searchAdapter.setLoading(false);
                            searchAdapter.notifyDataSetChanged();
                            searchSwipe.setRefreshing(false);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //Reloading Same Page
                        if (searchRetries < 3) {
                            //Retry method
                            searchRetries++;
                            // Stepping the page back cancels the increment the recursive call
                            // makes, so the retry fetches the same page: page 2 fails, becomes 1,
                            // and loadSearch raises it to 2 again.
                            searchPage--;

                            loadSearch(context);
                        } else {
                            searchSwipe.setRefreshing(false);
                            // After the third failed attempt the results area is hidden with no
                            // message; resetSearch makes it visible again on the next search.
                            searchSwipe.setVisibility(View.GONE);

                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap();
                        params.put("user_name", AppSession.userName);
                        params.put("token", AppSession.token);
                        params.put("body", AppSession.body);
                        params.put("ag", AppSession.ag);
                        // Only the search request adds the query, under key "s"; getParams reads
                        // searchQuery when the body is built, so it sends the value current at
                        // that moment.
                        params.put("s", searchQuery);
                        return params;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Loads the next page of the main list with action "show" and no query, using the same
     * placeholder, ended flag, page rewind and retry steps as loadSearch. The first call after
     * onCreateView requests page 1.
     */
    private static void loadList(final Context context) {

        //Remove Loader Item

        try {
            if (listLoadingIndex != 0) {
                listItems.remove(listLoadingIndex);
                listAdapter.notifyItemRemoved(listLoadingIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!listEnded) {
            try {
                //Where we start data from page 1 or the given page from page param
                listPage++;

                //RequestList of Items
                String url = activity_main.marketUrl + PopupHelper.actionParam + "show" + PopupHelper.pageNoParam + listPage;

                RequestManager.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Reset Number of Retries
                        listRetries = 1;

                        try {
                            String arabic = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray jsonArray = new JSONArray(arabic);
                            int len = jsonArray.length();

                            if (len > 0) {
                                //We can load more
                                listEnded = false;

                            } else {
                                //No other items available
                                listEnded = true;
                            }

                            String id, slug, symbol, name, fname, icon_url, rank, fav, have_tec, id_com;
                            id = slug = symbol = name = fname = icon_url = rank = fav = have_tec = id_com = "";

                            if ((len > 0)) {
                                for (int i = 0; i < len; i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    try {

                                        id = obj.getString("id");
                                        slug = obj.getString("slug");
                                        symbol = obj.getString("symbol");
                                        name = obj.getString("name");
                                        fname = obj.getString("fname");
                                        icon_url = obj.getString("icon_url");
                                        rank = obj.getString("rank");
                                        fav = obj.getString("fav");
                                        have_tec = obj.getString("have_tec");
                                        id_com = obj.getString("id_com");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }

                                    //Add New Item
                                    listItems.add(new Coin(id, slug, symbol, name, fname, icon_url, rank, fav, have_tec, id_com));
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                            listAdapter.setLoading(false);
                            listAdapter.notifyDataSetChanged();
                            listSwipe.setRefreshing(false);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Here a response that fails to parse also clears the adapter's
                            // loading state and the spinner, so a bad page does not leave the list
                            // in its loading state.
                            listAdapter.setLoading(false);
                            listSwipe.setRefreshing(false);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //Reloading Same Page
                        if (listRetries < 3) {
                            //Retry method
                            listRetries++;
                            // Same page rewind as in the search loader, so each retry fetches
                            // listPage again unchanged.
                            listPage--;

                            loadList(context);
                        } else {
                            listSwipe.setRefreshing(false);
                            // After three attempts the list area is hidden and an error toast is
                            // shown; clicking the list tab makes it visible again.
                            listSwipe.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap();
                        params.put("user_name", AppSession.userName);
                        params.put("token", AppSession.token);
                        params.put("body", AppSession.body);
                        params.put("ag", AppSession.ag);
                        return params;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Returns search paging to its starting state and empties the results; the search actions
     * follow it with loadSearch, while the clear button calls it alone to blank the results.
     */
    private static void resetSearch() {
        //Initial Value
        searchRetries = 1;
        searchPage = 0;

        //We are not finished yet
        searchEnded = false;

        searchItems.clear();
        // removeAllViews drops the recycler's current child views at once, and
        // notifyDataSetChanged makes the adapter rebind against the now empty list.
        searchRecycler.removeAllViews();
        searchAdapter.notifyDataSetChanged();
        // Shows again the results area that a final failed search attempt may have hidden.
        searchSwipe.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the layout, binds the views to fields, installs listeners and adapters and starts
     * the first main list load; favorites are not fetched until their tab is first clicked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_5, container, false);

        //Set First Load
        firstLoad = true;

        //Assign Layouts
        listTab = view.findViewById(R.id.Tab1_Frg5);
        searchTab = view.findViewById(R.id.Tab2_Frg5);
        favTab = view.findViewById(R.id.Tab3_Frg5);
        listSwipe = view.findViewById(R.id.Swipe_Frg5);
        listRecycler = view.findViewById(R.id.RecyclerList_Frg5);

        //Tab 2

        final EditText searchInput = view.findViewById(R.id.ETxtSeach_Frg5);
        final RelativeLayout searchButton = view.findViewById(R.id.RelSearch_Frg5);
        final RelativeLayout clearButton = view.findViewById(R.id.RelSearchClose_Frg5);
        ImageView img = view.findViewById(R.id.ImgRelSearch_Frg5);

        // The search panel is shown or hidden as a whole by the tab clicks, while a failed search
        // hides only searchSwipe.
        searchPanel = view.findViewById(R.id.LinTab2_Frg5);
        searchRecycler = view.findViewById(R.id.RecyclerSearch_Frg5);
        searchSwipe = view.findViewById(R.id.SwipeSearch_Frg5);

        //Tab 3
        favSwipe = view.findViewById(R.id.Swipe3_Frg5);
        favRecycler = view.findViewById(R.id.RecyclerList3_Frg5);

        //Favorite Tab Clicks
        favTab.setOnClickListener(new View.OnClickListener() {
            // Switching to favorites fetches them only the first time for each created view; later
            // reloads come from pull-to-refresh or reloadFavorites.
            @Override
            public void onClick(View view) {
                listTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                searchTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                favTab.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));

                favSwipe.setVisibility(View.VISIBLE);
                searchPanel.setVisibility(View.GONE);
                listSwipe.setVisibility(View.GONE);

                //Reload Fav List
                if (firstLoad) {
                    // Cleared before the load starts, so later clicks on this tab only switch
                    // panels.
                    firstLoad = false;

                    reloadFavorites(getContext());
                }

            }
        });

        //Search Tab Clicks
        searchTab.setOnClickListener(new View.OnClickListener() {
            // Only shows the search panel; a search starts from the button or the keyboard search
            // action.
            @Override
            public void onClick(View view) {
                listTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                favTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                searchTab.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));

                searchPanel.setVisibility(View.VISIBLE);
                listSwipe.setVisibility(View.GONE);
                favSwipe.setVisibility(View.GONE);

            }
        });

        //List Tab Clicks
        listTab.setOnClickListener(new View.OnClickListener() {
            // Only switches the visible panel; the list keeps the pages it has already loaded.
            @Override
            public void onClick(View view) {
                favTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                searchTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                listTab.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));

                favSwipe.setVisibility(View.GONE);
                searchPanel.setVisibility(View.GONE);
                listSwipe.setVisibility(View.VISIBLE);

            }
        });

        // The spinner is turned on before the first load, and loadList's callbacks turn it off.
        listSwipe.setRefreshing(true);

        //Initial Value
        listRetries = 1;
        // Page 0 here, incremented inside loadList before the request, makes the first request ask
        // for page 1.
        listPage = 0;

        //We are not finished yet
        listEnded = false;

        // A new list and adapter are built on every view creation and stored in the static fields
        // the loaders use.
        listItems = new ArrayList<>();
        listRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        listAdapter = new ArzFavoriteAdapter(listItems, getContext(), listRecycler);
        listRecycler.setAdapter(listAdapter);

        //Load first block
        loadList(getContext());

        //Scrolled to End - Load More
        listAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            // Appends a null row as a loading placeholder and records its position, then after two
            // seconds loadList removes that row and fetches the next page. With 20 coins loaded,
            // the null goes to index 20 and listLoadingIndex becomes 20.
            @Override
            public void onLoadMore() {

                //Load More Items
                listItems.add(null);
                listLoadingIndex = listItems.size () - 1;
                listAdapter.notifyItemInserted(listLoadingIndex);

                //Load with delay
                new Handler().postDelayed(new Runnable() {
                    // The delayed load is wrapped so any exception it throws is logged instead of
                    // propagating.
                    @Override
                    public void run() {
                        try {
                            loadList(getContext());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        //Swipe To Refresh
        listSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Refresh restarts paging from page 1 with an emptied list before loading.
            @Override
            public void onRefresh() {

                //Initial Value
                listPage = 0;

                //We are not finished yet
                listEnded = false;

                listRecycler.removeAllViews();
                listItems.clear();
                listAdapter.notifyDataSetChanged();

                loadList(getContext());
            }
        });

        //TextWatcher
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Keeps searchQuery in step with the box and shows the clear button only while the box
            // has text.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (searchInput.getText().toString().length() > 0) {
                    searchQuery = searchInput.getText().toString();
                    clearButton.setVisibility(View.VISIBLE);

                } else {
                    searchQuery = "";
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Clear Text Button Click
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the text to empty fires the watcher, which already clears searchQuery
                // and hides the clear button; the assignment below repeats that.
                searchInput.setText("");
                searchQuery = "";

                resetSearch();
            }
        });

        //Search Button Click
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty query is refused with a toast; otherwise paging restarts and page 1 of
                // the results is requested.
                if (searchQuery.length() > 0) {
                    resetSearch();
                    loadSearch(getContext());
                    hideKeyboard();

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.MsgSearchKey), Toast.LENGTH_LONG).show();
                }
            }
        });

        //Swipe To Refresh
        searchSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // resetSearch clears the results and loadSearch starts again from page 1 with
                // whatever query is current.
                searchSwipe.setRefreshing(true);

                resetSearch();
                loadSearch(getContext());
            }
        });

        //Initial Value
        searchRetries = 1;
        // Same starting state that resetSearch sets, assigned here directly before the search list
        // and adapter are created below.
        searchPage = 0;

        //We are not finished yet
        searchEnded = false;

        searchItems = new ArrayList<>();
        searchRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        searchAdapter = new ArzFavoriteAdapter(searchItems, getContext(), searchRecycler);
        searchRecycler.setAdapter(searchAdapter);

        // Same placeholder-and-delay scheme as the main list, but the request is only sent if a
        // query is still present when the two seconds are up.
        searchAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                //Load More Items
                searchItems.add(null);
                searchLoadingIndex = searchItems.size () - 1;
                searchAdapter.notifyItemInserted(searchLoadingIndex);

                //Load with delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (searchQuery.length() > 0) {
                            loadSearch(getContext());
                        }
                    }
                }, 2000);
            }
        });

        // Treats the keyboard's search key like the search button; returning true consumes that
        // action, while other actions return false and keep their default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchInput.clearFocus();
                    InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                    if (searchQuery.length() > 0) {
                        resetSearch();
                        loadSearch(getContext());
                        hideKeyboard();


                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.MsgSearchKey), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });

        //Intiation
        favRetries = 1;

        // The favorites list and adapter are created here but stay empty until the tab's first
        // click or a refresh; no load-more listener is set, matching loadFavorites, which requests
        // no page.
        favItems = new ArrayList<>();
        favRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        favAdapter = new ArzFavoriteAdapter(favItems, getContext(), favRecycler);
        favRecycler.setAdapter(favAdapter);

        favSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFavorites(getContext());
            }
        });

        return view;
    }

    /**
     * Hides the soft keyboard; hideSoftInputFromWindow takes a window token, and favRecycler comes
     * from the same inflated layout as the search box.
     */
    void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(favRecycler.getWindowToken(), 0);
    }
}
