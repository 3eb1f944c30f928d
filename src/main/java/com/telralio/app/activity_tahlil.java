/*
 * Shows a paged list of analysis items, but only when AppSession reports both a login state and an
 * account state of "T". loadPage first removes the loading placeholder row if there is one. Then,
 * unless the last page has been reached, it requests the next page and appends one AnalysisItem
 * per complete JSON object. Swipe-to-refresh resets the page number, the end flag and the list
 * before loading again. The adapter's load-more callback appends a null placeholder row, records
 * its index, and calls loadPage 2 seconds later. These callbacks share items, loadingPosition,
 * pageNo and noMorePages.
 */
package com.telralio.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.AnalysisAdapter;
import com.telralio.app.adapter.OnLoadMoreListener;
import com.telralio.app.model.AnalysisItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_tahlil extends AppCompatActivity {
    TextView emptyMessage;
    /**
     * Shared with the adapter; null entries are loading placeholders added by onLoadMore.
     */
    private List<AnalysisItem> items = new ArrayList<>();
    RecyclerView recycler;
    private AnalysisAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set on create and on refresh, and cleared after the empty message is shown for a short first
     * page.
     */
    private boolean firstLoad;
    RelativeLayout alertLayout;
    /**
     * Index of the null placeholder row; loadPage treats 0 as meaning there is no row to remove.
     */
    private int loadingPosition = 0;
    private int pageNo = 0;
    /**
     * Set when a page comes back as an empty array; while it is true, loadPage only removes the
     * placeholder and requests nothing.
     */
    boolean noMorePages = false;
    String responseBody;

    //--------------------------------------------------------------------------------------------------
    private void loadPage(final Context context) {
        try {
            // The placeholder must be removed before new rows are appended, because
            // loadingPosition points at the null entry at the end of the list.
            if (loadingPosition != 0) {
                items.remove(loadingPosition);
                adapter.notifyItemRemoved(loadingPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (noMorePages == false) {
            try {
                // Incremented before the URL is built, so the first call asks for page 1 (pageNo 0
                // to 1). Refresh sets it back to 0, and a failed request steps it back.
                pageNo += 1;
                String url = activity_main.tahlilUrl + PopupHelper.actionParam + "show&pageno=" + pageNo;
                //request
                RequestQueue requestQueue = RequestManager.getInstance(context).getRequestQueue();
                StringRequest volleyRequest = new
                        StringRequest(Request.Method.POST
                        , url
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String id = "", msg = "", bdy = "", des = "", pic = "", badge = "";
                        String symbol = "";
                        try {
                            JSONArray j = null;
                            int length = 0;
                            // Volley decodes a body without a declared charset as ISO-8859-1;
                            // turning it back into those bytes and decoding them as UTF-8 recovers
                            // the UTF-8 text.
                            responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            //
                            if (responseBody.length() < 20 && firstLoad == true && pageNo == 1) {
                                emptyMessage.setVisibility(View.VISIBLE);
                                firstLoad = false;
                            } else {
                                emptyMessage.setVisibility(View.GONE);
                            }
                            Log.d("focopiopsf", "Data: " + responseBody);
                            j = new JSONArray(responseBody);
                            //
                            length = j.length();
                            // An empty array marks the last page, so further load-more calls stop
                            // requesting.
                            if (length > 0) {
                                noMorePages = false;
                            } else {
                                noMorePages = true;
                            }
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = j.getJSONObject(i);
                                    // An item with a missing field is skipped.
                                    try {
                                        // The variables are declared outside the loop, but
                                        // skipping to the next item on a missing key means a
                                        // partly read object is never added; badge stays an empty
                                        // string for every item.
                                        id = jsonObject.getString("id");
                                        bdy = jsonObject.getString("body");
                                        des = jsonObject.getString("sal");
                                        pic = jsonObject.getString("analysis_pic");
                                        symbol = jsonObject.getString("trade_symbol");
                                        // The displayed title is a fixed label followed by the
                                        // trade symbol.
                                        msg = "تحلیل در ارز : " + symbol;
                                        // The pattern matches three newline characters in a row
                                        // and deletes each match; for example, "a\n\n\nb" becomes
                                        // "ab", while two newlines are left in place.
                                        bdy = bdy.replaceAll("\\n\\n\\n", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    items.add(new AnalysisItem(id, msg, bdy, des, symbol, pic, badge));
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after both success and parse failure, so the adapter can ask for
                        // the next page again.
                        adapter.setLoading(false);
                        adapter.notifyDataSetChanged();
                        swipeRefresh.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the error text; stepping pageNo back means the same page number is
                        // requested on the next load.
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        pageNo -= 1;
                        adapter.setLoading(false);
                        swipeRefresh.setRefreshing(false);
                    }
                }) {
                    // Form fields come from AppSession at the moment Volley builds the request
                    // body.
                    protected Map<String, String> getParams() {
                        // Posting parameters to the url
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", AppSession.userName);
                        params.put("token", AppSession.token);
                        params.put("body", AppSession.body);
                        params.put("ag", AppSession.ag);
                        return params;
                    }
                };
                requestQueue.add(volleyRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //--------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //--------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tahlil);
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.RelBack_ActTahlil);
        //-----------------------------------------------------------------------------------------------
        if (AppSession.loginState == null) {
            //بررسی لاگین
            AppSession.loginState = "F";
        }
        if (AppSession.accountState == null) {
            //بررسی اکانت تایید شده
            AppSession.accountState = "F";
        }
        boolean accessGrant = true;
        // Access needs both the login state and the account state to be exactly "T".
        if (AppSession.loginState.equals("T") && AppSession.accountState.equals("T")) {
            accessGrant = true;
        } else {
            accessGrant = false;
        }
        //-------------------------------------------------------------------

        if (accessGrant == true) {
            firstLoad = true;
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe);
            // The spinner stays on until the first reply or error turns it off.
            swipeRefresh.setRefreshing(true);
            alertLayout = (RelativeLayout) findViewById(R.id.RelAlert_Fr5ActShowSahm);
            emptyMessage = (TextView) findViewById(R.id.TxtMsgEmpity_Fr5ActShowSahm);
            recycler = (RecyclerView) findViewById(R.id.RecyclerTahlil_ActTahlil);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            adapter = new AnalysisAdapter(items, this, recycler);
            recycler.setAdapter(adapter);
            responseBody = "";
            try {
                loadPage(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //--------------------------------------------------------------------------------------
            //Swipe Listener
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Setting pageNo back to 0 makes the following loadPage ask for page 1;
                    // clearing the list and the end flag lets paging start over.
                    firstLoad = true;
                    pageNo = 0;
                    noMorePages = false;
                    items.clear();
                    recycler.removeAllViews();
                    adapter.notifyDataSetChanged();
                    loadPage(activity_tahlil.this);
                }
            });
            //-------------------------------------------------------------
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The null entry is the placeholder row; its index is stored so that loadPage
                    // can remove it before adding the new page.
                    items.add(null);
                    loadingPosition = items.size() - 1;
                    adapter.notifyItemInserted(loadingPosition);
                    // loadPage runs 2000 ms after the placeholder row is inserted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadPage(activity_tahlil.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);

                }
            });
            //-------------------------------------------------------------------------------
            alertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the alert hides it.
                    alertLayout.setVisibility(View.GONE);
                }
            });
        }
        //----------------------------------------------------------------------------
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_tahlil.this.onBackPressed();
            }
        });
        //---------------------------------------------------------------------------------

    }
}
