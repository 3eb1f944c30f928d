/*
 * Shows a two-tab screen of coin entries fetched with Volley. The first tab pages through the
 * server's "show" list. The second runs a keyword search through its "search" action. Each feeds a
 * RecyclerView backed by an ArzSignalAdapter. onCreate wires the views and listeners, starts the
 * first list load, and leaves the search list empty until a keyword is submitted. loadList and
 * loadSearch share one flow: drop the loading placeholder row, request the next page by number,
 * append parsed Coin rows, and retry a failed page for up to three attempts in all. List state
 * lives in static fields so the static loaders and their Volley callbacks can reach it, and
 * onCreate sets the counters, flags and lists afresh for each new instance.
 */
package com.telralio.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.ArzSignalAdapter;
import com.telralio.app.adapter.OnLoadMoreListener;
import com.telralio.app.model.Coin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts both tabs; clicking a tab header swaps the highlighted header and which list container is
 * visible.
 */
public class activity_list_arz_signal extends AppCompatActivity {

    private LinearLayout tab1Layout, tab2Layout;

    /**
     * Static so the static loaders and their Volley callbacks can stop the spinner or hide the
     * list.
     */
    private static SwipeRefreshLayout swipeTab1;
    private RecyclerView tab1Recycler;
    private static List<Coin> tab1Items;
    private static ArzSignalAdapter tab1Adapter;
    /**
     * tab1Page counts fetch attempts for the current page, is reset to 1 on each response and
     * stops retries at 3. tab1RequestCount is the page number last requested. tab1LoadingIndex is
     * the position of the null placeholder row appended on load-more.
     */
    private static int tab1Page, tab1LoadingIndex, tab1RequestCount;
    /**
     * Set once the server returns an empty array; while it is true, loadList sends nothing until a
     * refresh clears it.
     */
    private static boolean tab1Empty;

    /**
     * Container of the search tab, shown by the second tab header's click handler.
     */
    private static LinearLayout tab2ContentLayout;

    private static RecyclerView searchRecycler;
    private static SwipeRefreshLayout swipeSearch;
    private static List<Coin> searchItems;
    private static ArzSignalAdapter searchAdapter;
    /**
     * Kept in sync with the search box by the TextWatcher and sent as parameter s; while it is
     * empty, the search triggers show a toast instead of loading.
     */
    private static String searchKeyword = "";
    /**
     * These mirror tab1Page, tab1RequestCount and tab1LoadingIndex for the search list.
     */
    private static int searchRetries, searchLoadingIndex, searchRequestCount;
    private static boolean searchEmpty;

    /**
     * The tab handlers here only ever hide swipeTab2; recyclerTab3 supplies hideKeyboard with a
     * window token.
     */
    private static SwipeRefreshLayout swipeTab2;
    private static RecyclerView recyclerTab3;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed() and before the explicit finish(), passing this activity
        // to activity_buy_tahlil.reload.
        activity_buy_tahlil.reload(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_arz_signal);

        tab1Layout = (LinearLayout) findViewById(R.id.Tab1_Frg5);
        tab2Layout = (LinearLayout) findViewById(R.id.Tab2_Frg5);

        swipeTab1 = (SwipeRefreshLayout) findViewById(R.id.Swipe_Frg5);
        tab1Recycler = (RecyclerView) findViewById(R.id.RecyclerList_Frg5);

        // Inner listeners capture this box, which works because the local is never reassigned.
        EditText searchEditText = findViewById(R.id.ETxtSeach_Frg5);
        final RelativeLayout searchLayout = findViewById(R.id.RelSearch_Frg5);
        final RelativeLayout searchCloseLayout = findViewById(R.id.RelSearchClose_Frg5);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBack_ActListArzSignal);

        tab2ContentLayout = (LinearLayout) findViewById(R.id.LinTab2_Frg5);
        searchRecycler = (RecyclerView) findViewById(R.id.RecyclerSearch_Frg5);
        swipeSearch = (SwipeRefreshLayout) findViewById(R.id.SwipeSearch_Frg5);

        swipeTab2 = (SwipeRefreshLayout) findViewById(R.id.Swipe3_Frg5);
        recyclerTab3 = (RecyclerView) findViewById(R.id.RecyclerList3_Frg5);

        // The on-screen back area takes the same path as the system back key, including the reload
        // call.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Selecting the second tab highlights its header and shows the search container while
        // hiding both swipe containers.
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab1Layout.setBackgroundColor(getResources().getColor(R.color.white));
                tab2Layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tab2ContentLayout.setVisibility(View.VISIBLE);
                swipeTab1.setVisibility(View.GONE);
                swipeTab2.setVisibility(View.GONE);
            }
        });

        // Selecting the first tab reverses the highlight and shows only the first list's swipe
        // container.
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab2Layout.setBackgroundColor(getResources().getColor(R.color.white));
                tab1Layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                swipeTab2.setVisibility(View.GONE);
                tab2ContentLayout.setVisibility(View.GONE);
                swipeTab1.setVisibility(View.VISIBLE);
            }
        });

        ///// Tab 1 /////
        swipeTab1.setRefreshing(true);
        // Fresh state for the first list: first attempt, no page requested yet so the first call
        // asks for page 1, and paging allowed.
        tab1Page = 1;
        tab1RequestCount = 0;
        tab1Empty = false;
        tab1Items = new ArrayList<>();
        tab1Recycler.setLayoutManager(new LinearLayoutManager(activity_list_arz_signal.this));
        tab1Adapter = new ArzSignalAdapter(tab1Items, activity_list_arz_signal.this, tab1Recycler);
        tab1Recycler.setAdapter(tab1Adapter);
        // The first page is requested right away, with the spinner already started above.
        loadList(activity_list_arz_signal.this);

        tab1Adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the adapter reports the end of the list, a null row is appended as a
                // loading placeholder and its position is saved so loadList can remove it before
                // fetching.
                tab1Items.add(null);
                tab1LoadingIndex = tab1Items.size() - 1;
                tab1Adapter.notifyItemInserted(tab1LoadingIndex);

                // The fetch waits 2000 ms on a Handler bound to the looper of the thread calling
                // onLoadMore, so the placeholder stays visible for about two seconds before
                // loadList removes it and sends the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadList(activity_list_arz_signal.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        swipeTab1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging at page 1 with a fresh retry budget and allows loading
                // again.
                tab1RequestCount = 0;
                tab1Page = 1;
                tab1Empty = false;
                // Views, backing list and adapter are all cleared so the reload starts from an
                // empty list.
                tab1Recycler.removeAllViews();
                tab1Items.clear();
                tab1Adapter.notifyDataSetChanged();

                loadList(activity_list_arz_signal.this);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The close button appears only while the box holds text; otherwise searchKeyword
                // becomes empty and the search triggers refuse to run.
                if (searchEditText.getText().toString().length() > 0) {
                    searchKeyword = searchEditText.getText().toString();
                    searchCloseLayout.setVisibility(View.VISIBLE);
                } else {
                    searchKeyword = "";
                    searchCloseLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        searchCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing empties the box, the keyword and the current results without sending a
                // request.
                searchEditText.setText("");
                searchKeyword = "";
                resetSearch();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search needs a non-empty keyword; with none, only a toast is shown and the old
                // results stay.
                if (searchKeyword.length() > 0) {
                    //بروزرسانی لایست
                    resetSearch();
                    loadSearch(activity_list_arz_signal.this);
                    hideKeyboard();
                } else {
                    Toast.makeText(activity_list_arz_signal.this, getResources().getString(R.string.MsgSearchKey), Toast.LENGTH_LONG).show();
                }
            }
        });

        //رفتار رفرش در تب جستجو
        swipeSearch.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts the search from page 1 with the keyword currently in
                // the box.
                swipeSearch.setRefreshing(true);
                //بروزرسانی لایست
                resetSearch();
                loadSearch(activity_list_arz_signal.this);
            }
        });

        ///// Tab 2 /////
        searchRetries = 1;
        // The search list starts empty; nothing is requested until a keyword is submitted.
        searchRequestCount = 0;
        searchEmpty = false;
        searchItems = new ArrayList<>();
        searchRecycler.setLayoutManager(new LinearLayoutManager(activity_list_arz_signal.this));
        searchAdapter = new ArzSignalAdapter(searchItems, activity_list_arz_signal.this, searchRecycler);
        searchRecycler.setAdapter(searchAdapter);


        //رفتار جستجو با اسکرول به پایین
        searchAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Same placeholder scheme as the first list. After the delay, the next page is
                // fetched only if a keyword is still set.
                searchItems.add(null);
                searchLoadingIndex = searchItems.size() - 1;
                searchAdapter.notifyItemInserted(searchLoadingIndex);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (searchKeyword.length() > 0) {
                            loadSearch(activity_list_arz_signal.this);
                        }
                    }
                }, 2000);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled and consumed by returning true;
                // other actions return false so default handling applies.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchEditText.clearFocus();
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    if (searchKeyword.length() > 0) {
                        //بروزرسانی لایست
                        resetSearch();
                        loadSearch(activity_list_arz_signal.this);
                        hideKeyboard();
                    } else {
                        Toast.makeText(activity_list_arz_signal.this, getResources().getString(R.string.MsgSearchKey), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fetches the next page of the first list and appends it. It is called from onCreate, refresh,
     * load-more and its own error handler. Each call first removes the placeholder row. Unless an
     * empty page has been seen, it then increments tab1RequestCount and posts the session values
     * to the show action with that page number.
     */
    private static void loadList(final Context context) {
        try {
            // Index 0 is treated as having no placeholder; a failed remove is only logged.
            if (tab1LoadingIndex != 0) {
                tab1Items.remove(tab1LoadingIndex);
                tab1Adapter.notifyItemRemoved(tab1LoadingIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Once a page came back empty, no further requests are made for this list.
        if (tab1Empty == false) {
            try {
                tab1RequestCount++;
                // For example, after two successful pages tab1RequestCount becomes 3 and the URL
                // asks for page 3.
                String URL = activity_main.marketUrl + PopupHelper.actionParam + "show" + PopupHelper.pageNoParam + tab1RequestCount;
                StringRequest rfr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A response resets the attempt counter, so the next page gets its own
                        // three attempts.
                        tab1Page = 1;
                        try {
                            // Volley decodes the body with the charset from the response headers,
                            // falling back to ISO-8859-1. Re-encoding as ISO-8859-1 recovers the
                            // raw bytes, which are then decoded as UTF-8 so non-Latin names come
                            // out intact.
                            String rightString = new String(s.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray jsonArray = new JSONArray(rightString);
                            int i = jsonArray.length();

                            // An empty array marks the end of the list and stops further paging; a
                            // non-empty one keeps it open.
                            if (i > 0) {
                                tab1Empty = false;
                            } else {
                                tab1Empty = true;
                            }

                            if (i > 0) {
                                String id = "";
                                String slug = "";
                                String symbol = "";
                                String name = "";
                                String fname = "";
                                String icon_url = "";
                                String rank = "";
                                String fav = "";
                                String have_tec = "";
                                String id_com = "";
                                // Each array element becomes one Coin built from ten string fields
                                // and appended after the rows already loaded.
                                for (int k = 0; k < i; k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    try {
                                        id = jsonObject.getString("id");
                                        slug = jsonObject.getString("slug");
                                        symbol = jsonObject.getString("symbol");
                                        name = jsonObject.getString("name");
                                        fname = jsonObject.getString("fname");
                                        icon_url = jsonObject.getString("icon_url");
                                        rank = jsonObject.getString("rank");
                                        fav = jsonObject.getString("fav");
                                        have_tec = jsonObject.getString("have_tec");
                                        id_com = jsonObject.getString("id_com");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Coin coin =
                                            new Coin(id, slug, symbol, name, fname, icon_url, rank, fav, have_tec, id_com);
                                    tab1Items.add(coin);
                                    tab1Adapter.notifyDataSetChanged();
                                }
                            }

                            // These run only after the whole response parsed without an exception;
                            // clearing the adapter's loading flag follows the append.
                            tab1Adapter.setLoading(false);
                            tab1Adapter.notifyDataSetChanged();
                            swipeTab1.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // tab1Page counts attempts at this page: the first and second failures
                        // retry, and the third gives up. Decrementing tab1RequestCount first means
                        // loadList's increment re-requests the same page number, so page 3 stays
                        // page 3.
                        if (tab1Page < 3) {
                            tab1Page++;
                            tab1RequestCount--;
                            loadList(context);
                        } else {
                            // After three failures, the spinner stops and the list container is
                            // hidden with an error toast; clicking the first tab header shows the
                            // container again.
                            swipeTab1.setRefreshing(false);
                            swipeTab1.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    // Volley calls getParams when it builds the form-encoded POST body, so the
                    // AppSession values current at send time are used.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", AppSession.userName);
                        params.put("token", AppSession.token);
                        params.put("body", AppSession.body);
                        params.put("ag", AppSession.ag);
                        return params;
                    }
                };
                RequestManager.getInstance(context).addToRequestQueue(rfr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Search counterpart of loadList against the search action. It adds the keyword as parameter
     * s, and its failure path hides the results without a toast.
     */
    private static void loadSearch(final Context context) {
        try {
            if (searchLoadingIndex != 0) {
                searchItems.remove(searchLoadingIndex);
                searchAdapter.notifyItemRemoved(searchLoadingIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result page stops further search paging until resetSearch clears the flag.
        if (searchEmpty == false) {
            try {
                // The first search after resetSearch asks for page 1.
                searchRequestCount++;
                String URL = activity_main.marketUrl + PopupHelper.actionParam + "search" + PopupHelper.pageNoParam + searchRequestCount;
                Log.d("fdkjdkjfj", URL);
                StringRequest rfr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A response resets the retry budget, as tab1Page does in loadList.
                        searchRetries = 1;
                        try {
                            String rightString = new String(s.getBytes("ISO-8859-1"), "UTF-8");
                            Log.d("fdkjdkjfj", rightString);
                            JSONArray jsonArray = new JSONArray(rightString);
                            int i = jsonArray.length();

                            if (i > 0) {
                                searchEmpty = false;
                            } else {
                                searchEmpty = true;
                            }

                            if (i > 0) {
                                String id = "";
                                String slug = "";
                                String symbol = "";
                                String name = "";
                                String fname = "";
                                String icon_url = "";
                                String rank = "";
                                String fav = "";
                                String have_tec = "";
                                String id_com = "";
                                for (int k = 0; k < i; k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    try {
                                        id = jsonObject.getString("id");
                                        slug = jsonObject.getString("slug");
                                        symbol = jsonObject.getString("symbol");
                                        name = jsonObject.getString("name");
                                        fname = jsonObject.getString("fname");
                                        icon_url = jsonObject.getString("icon_url");
                                        rank = jsonObject.getString("rank");
                                        fav = jsonObject.getString("fav");
                                        have_tec = jsonObject.getString("have_tec");
                                        id_com = jsonObject.getString("id_com");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Coin coin =
                                            new Coin(id, slug, symbol, name, fname, icon_url, rank, fav, have_tec, id_com);
                                    searchItems.add(coin);
                                    searchAdapter.notifyDataSetChanged();
                                }
                            }

                            searchAdapter.setLoading(false);
                            searchAdapter.notifyDataSetChanged();
                            swipeSearch.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Same three-attempt scheme: searchRetries goes from 1 to 2 to 3, the same
                        // page number is re-requested each time, and a third failure hides the
                        // search list.
                        if (searchRetries < 3) {
                            searchRetries++;
                            searchRequestCount--;
                            loadSearch(context);
                        } else {
                            // The hidden results come back on the next resetSearch, which sets
                            // swipeSearch visible again.
                            swipeSearch.setRefreshing(false);
                            swipeSearch.setVisibility(View.GONE);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", AppSession.userName);
                        params.put("token", AppSession.token);
                        params.put("body", AppSession.body);
                        params.put("ag", AppSession.ag);
                        // searchKeyword is read when the body is built, so the value sent is the
                        // one current at send time, not at creation.
                        params.put("s", searchKeyword);
                        return params;
                    }
                };
                RequestManager.getInstance(context).addToRequestQueue(rfr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the search list back to its starting state: retry count 1, page counter 0 so the next
     * loadSearch requests page 1, paging allowed, and no rows. The search triggers call loadSearch
     * right after it; the close button calls it alone.
     */
    private static void resetSearch() {

        searchRetries = 1;
        searchRequestCount = 0;
        searchEmpty = false;

        searchItems.clear();
        searchRecycler.removeAllViews();
        searchAdapter.notifyDataSetChanged();
        // Undoes the hide applied after three failed attempts.
        swipeSearch.setVisibility(View.VISIBLE);

    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window can supply the token that hideSoftInputFromWindow needs;
        // recyclerTab3 is used here.
        imm.hideSoftInputFromWindow(recyclerTab3.getWindowToken(), 0);
    }
}
