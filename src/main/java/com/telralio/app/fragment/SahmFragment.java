/*
 * Shows a sectioned list of indicator rows, but only when AppSession marks the user as both logged
 * in and subscribed; other users get a prompt with login, signup or subscribe buttons instead. For
 * allowed users, onCreateView sets up a RecyclerView over the static items list and starts
 * FetchPageTask, which downloads the page whose address is in activity_show_sahm.indicatorData.
 * requestItems then posts that page text to activity_main.indicatorUrl with Volley and parses the
 * JSON reply into IndicatorItem rows. When the address is still empty,
 * activity_show_sahm.fetchHistoryIndicators is called first and the download waits one second.
 * Pull-to-refresh clears the list and runs the same path again.
 */
package com.telralio.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.R;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.activity_account_list;
import com.telralio.app.activity_main;
import com.telralio.app.activity_show_sahm;
import com.telralio.app.adapter.IndicatorAdapter;
import com.telralio.app.model.IndicatorItem;

import okhttp3.Request;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SahmFragment extends Fragment {

    /**
     * Both adapter and items are static, so all instances of this fragment share them; each
     * onCreateView that passes the access check replaces both, and later callbacks write to
     * whichever list was created last.
     */
    private static IndicatorAdapter adapter;
    private static List<IndicatorItem> items;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    /**
     * Written on the background thread in doInBackground, then read on the main thread in
     * onPostExecute and in the delayed requestItems call, so tasks running at the same time share
     * this one value.
     */
    private String myHtmlString;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View inflate = layoutInflater.inflate(R.layout.fr3_act_show_sahm, viewGroup, false);

        LinearLayout LinIncFr3 = (LinearLayout) inflate.findViewById(R.id.LinInc_Fr3);
        LinearLayout LinMainFr3 = (LinearLayout) inflate.findViewById(R.id.LinMain_Fr3);
        TextView TxtTitle_IncMsgLoginPay = (TextView) inflate.findViewById(R.id.TxtTitle_IncMsgLoginPay);
        Button BtnSubmit_IncMsgLoginPay = (Button) inflate.findViewById(R.id.BtnSubmit_IncMsgLoginPay);
        Button BtnLogin_IncMsgLoginPay = (Button) inflate.findViewById(R.id.BtnLogin_IncMsgLoginPay);
        // Only the logged-in and subscribed branch sets this true, and only then are the list and
        // the download set up below.
        boolean loadSahm = false;

        // Null session flags become "F" so the equals calls below cannot throw, and a missing flag
        // counts as not logged in or not subscribed.
        if (AppSession.loginState == null) {
            AppSession.loginState = "F";
        }
        if (AppSession.accountState == null) {
            AppSession.accountState = "F";
        }

        // Content is shown only to logged-in users with a subscription
        if (AppSession.loginState.equals("T")) {
            if (AppSession.accountState.equals("T")) {
                loadSahm = true;
                LinMainFr3.setVisibility(View.VISIBLE);
                LinIncFr3.setVisibility(View.GONE);
            } else {
                // Logged in without a subscription: the signup button is hidden and the login
                // button is relabelled to open the subscription list activity.
                loadSahm = false;
                LinMainFr3.setVisibility(View.GONE);
                BtnSubmit_IncMsgLoginPay.setVisibility(View.GONE);
                LinIncFr3.setVisibility(View.VISIBLE);
                TxtTitle_IncMsgLoginPay.setText(getContext().getResources().getString(R.string.MsgPayToApp));
                BtnLogin_IncMsgLoginPay.setText("تهیه اشتراک");
                BtnLogin_IncMsgLoginPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getContext(), activity_account_list.class);
                        startActivity(i);
                    }
                });
            }
        } else {
            // Not logged in: both buttons stay visible, and each asks activity_main to switch to
            // the named fragment and then closes the host activity.
            loadSahm = false;
            LinMainFr3.setVisibility(View.GONE);
            LinIncFr3.setVisibility(View.VISIBLE);
            TxtTitle_IncMsgLoginPay.setText(getContext().getResources().getString(R.string.MsgLoginToApp));

            BtnLogin_IncMsgLoginPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception, for example a null static hostActivity, is printed and the
                    // rest of the handler is skipped.
                    try {
                        activity_main.openFragment("Login");
                        activity_show_sahm.hostActivity.finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            BtnSubmit_IncMsgLoginPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        activity_main.openFragment("Signup");
                        activity_show_sahm.hostActivity.finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        if (loadSahm == true) {
            swipeRefresh = (SwipeRefreshLayout) inflate.findViewById(R.id.Swipe_Fr3);
            recyclerView = (RecyclerView) inflate.findViewById(R.id.Recycler_Fr3);
            // The spinner starts at once and is turned off only in onPostExecute on a failed
            // download or in requestItems' success or error listeners.
            swipeRefresh.setRefreshing(true);

            // The adapter receives this same list object, so rows appear by adding to items and
            // then calling notifyDataSetChanged.
            items = new ArrayList<>();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new IndicatorAdapter(items, getContext(), recyclerView);
            recyclerView.setAdapter(adapter);

            // A null address becomes "" so the equals checks below treat a missing address the
            // same as an empty one.
            if (activity_show_sahm.indicatorData == null) {
                activity_show_sahm.indicatorData = "";
            }

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing before the new fetch means a refresh that fails leaves an empty
                    // list rather than stale rows.
                    items.clear();
                    recyclerView.removeAllViews();
                    adapter.notifyDataSetChanged();

                    // Without a page URL yet, load it first and fetch after a short delay
                    if (activity_show_sahm.indicatorData.equals("")) {
                        // fetchHistoryIndicators is expected to fill indicatorData; the fixed 1000
                        // ms wait gives it time, and if the address is still empty when the task
                        // runs, the download fails and the error toast is shown.
                        activity_show_sahm.fetchHistoryIndicators(getContext());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // getContext() is read when the runnable fires, one second
                                    // after the refresh gesture, not when it was posted.
                                    FetchPageTask fetchTask = new FetchPageTask(getContext());
                                    fetchTask.execute();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 1000);
                    } else {
                        FetchPageTask fetchTask = new FetchPageTask(getContext());
                        fetchTask.execute();
                    }
                }
            });

            // The first load takes the same two paths as a pull-to-refresh, without clearing the
            // list first.
            if (activity_show_sahm.indicatorData.equals("")) {
                activity_show_sahm.fetchHistoryIndicators(getContext());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FetchPageTask fetchTask = new FetchPageTask(getContext());
                            fetchTask.execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 1000);
            } else {
                FetchPageTask fetchTask = new FetchPageTask(getContext());
                fetchTask.execute();
            }
        }


        return inflate;
    }


    /**
     * Downloads the page at activity_show_sahm.indicatorData off the main thread, then passes the page
     * text to requestItems one second later.
     */
    private class FetchPageTask extends AsyncTask<String, Void, Void> {
        /**
         * Kept from construction and used both for the error toast and as the context passed to
         * requestItems.
         */
        Context context;

        public FetchPageTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... url) {
            // Stays null when the page can't be fetched, e.g. while its address is not loaded yet.
            myHtmlString = null;
            try {
                // A new OkHttp client is built for each task run.
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                Request.Builder builder = new Request.Builder();
                builder.url(activity_show_sahm.indicatorData);
                // A GET request takes a null body in OkHttp.
                builder.method("GET", null);
                // The same fixed Cookie header is sent with every page download.
                builder.addHeader("Cookie", "identifier=YOUR_IDENTIFIER; adBlockerNewUserDomains=1602590740; adFreeButtonCookie=3; identifier=YOUR_IDENTIFIER; SideBlockUser=a%3A2%3A%7Bs%3A10%3A%22stack_size%22%3Ba%3A1%3A%7Bs%3A11%3A%22last_quotes%22%3Bi%3A8%3B%7Ds%3A6%3A%22stacks%22%3Ba%3A1%3A%7Bs%3A11%3A%22last_quotes%22%3Ba%3A1%3A%7Bi%3A0%3Ba%3A3%3A%7Bs%3A7%3A%22pair_ID%22%3Bs%3A7%3A%221058115%22%3Bs%3A10%3A%22pair_title%22%3Bs%3A19%3A%22WhiteCoin+US+Dollar%22%3Bs%3A9%3A%22pair_link%22%3Bs%3A25%3A%22%2Fcrypto%2Fwhitecoin%2Fxwc-usd%22%3B%7D%7D%7D%7D; gtmFired=OK");
                Request request = builder.build();
                // execute() blocks, which is allowed here on the background thread;
                // body().string() reads the whole response, and any exception on the way leaves
                // the field null.
                myHtmlString = client.newCall(request).execute().body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the spinner and toast can be touched here
            // directly.
            if (myHtmlString == null) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                return;
            }
            // The parse step runs a fixed one second after the download completes, using the
            // field's value at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestItems(context, myHtmlString);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Sends the fetched page and the session fields to activity_main.indicatorUrl. The JSON reply is
     * then turned into rows in the shared items list.
     */
    private void requestItems(final Context context, final String data) {
        try {

            String url = activity_main.indicatorUrl;
            // The request queue comes from the RequestManager singleton, so all requests share one
            // queue.
            RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();

            // On success the reply is parsed into rows; on a network error or timeout the error
            // listener shows the toast.
            com.android.volley.Request<String> sendRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Re-decode the response text as UTF-8
                        String decoded = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        // The reply must be a JSON object with string fields tb1, tb2, tb3 and
                        // tb4, each holding JSON array text whose elements are arrays; a missing
                        // key or bad text throws and lands in the catch below.
                        JSONObject jo = new JSONObject(decoded);
                        String data = jo.getString("tb1");
                        String data1 = jo.getString("tb2");
                        String data2 = jo.getString("tb3");
                        String data3 = jo.getString("tb4");

                        // Sections are added in this order: tb1, tb3, a column header row, tb4, a
                        // pivot header, then tb2.
                        JSONArray jsonArray = new JSONArray(data);
                        int size = jsonArray.length();
                        // first_row gives the section title to the first row of a section only;
                        // later rows in that section get an empty title.
                        boolean first_row = true;
                        for (int i = 0; i < size; i++) {
                            JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                            String data_0 = "", data_1 = "", data_2 = "", data_3 = "";
                            // Only the first four cells are kept; a shorter row leaves the rest as
                            // "", so ["a","b"] gives data_0 "a", data_1 "b" and two empty cells.
                            int size1 = jsonArray1.length();

                            for (int j = 0; j < size1; j++) {
                                if (j == 0) {
                                    data_0 = jsonArray1.getString(j);
                                } else if (j == 1) {
                                    data_1 = jsonArray1.getString(j);
                                } else if (j == 2) {
                                    data_2 = jsonArray1.getString(j);
                                } else if (j == 3) {
                                    data_3 = jsonArray1.getString(j);
                                }
                            }

                            if (first_row == true) {
                                items.add(new IndicatorItem("مجموع", data_0, data_1, data_2, data_3));
                                first_row = false;
                            } else {
                                items.add(new IndicatorItem("", data_0, data_1, data_2, data_3));
                            }
                            // Notifying after each row makes rows appear as they are added rather
                            // than all at the end.
                            adapter.notifyDataSetChanged();
                        }

                        // The second section comes from tb3 and is titled with the oscillators
                        // label.
                        JSONArray jsonArray2 = new JSONArray(data2);
                        int size2 = jsonArray2.length();
                        first_row = true;
                        for (int i = 0; i < size2; i++) {
                            JSONArray jsonArray3 = jsonArray2.getJSONArray(i);
                            String data2_0 = "", data2_1 = "", data2_2 = "", data2_3 = "";
                            int size3 = jsonArray3.length();

                            for (int j = 0; j < size3; j++) {
                                if (j == 0) {
                                    data2_0 = jsonArray3.getString(j);
                                } else if (j == 1) {
                                    data2_1 = jsonArray3.getString(j);
                                } else if (j == 2) {
                                    data2_2 = jsonArray3.getString(j);
                                } else if (j == 3) {
                                    data2_3 = jsonArray3.getString(j);
                                }
                            }

                            if (first_row == true) {
                                items.add(new IndicatorItem("نوسانگر ها", data2_0, data2_1, data2_2, data2_3));
                                first_row = false;
                            } else {
                                items.add(new IndicatorItem("", data2_0, data2_1, data2_2, data2_3));
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // A column header row labelled simple and exponential is placed before the
                        // moving averages section from tb4.
                        items.add(new IndicatorItem("", " ", "ساده", "نمایی", ""));

                        // Rows from tb4 are unpacked the same way as the two sections above,
                        // keeping at most four cells.
                        JSONArray jsonArray4 = new JSONArray(data3);
                        int size4 = jsonArray4.length();
                        first_row = true;
                        for (int i = 0; i < size4; i++) {
                            JSONArray jsonArray5 = jsonArray4.getJSONArray(i);
                            String data3_0 = "", data3_1 = "", data3_2 = "", data3_3 = "";

                            int size5 = jsonArray5.length();

                            for (int j = 0; j < size5; j++) {
                                if (j == 0) {
                                    data3_0 = jsonArray5.getString(j);
                                } else if (j == 1) {
                                    data3_1 = jsonArray5.getString(j);
                                } else if (j == 2) {
                                    data3_2 = jsonArray5.getString(j);
                                } else if (j == 3) {
                                    data3_3 = jsonArray5.getString(j);
                                }
                            }

                            if (first_row == true) {
                                items.add(new IndicatorItem("میانگین متحرک ها", data3_0, data3_1, data3_2, data3_3));
                                first_row = false;
                            } else {
                                items.add(new IndicatorItem("", data3_0, data3_1, data3_2, data3_3));
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // A single header row opens the support and resistance block; its value
                        // fields are empty.
                        items.add(new IndicatorItem("مقاومت و حمایت ها", "", "", "", ""));

                        // Each row: title followed by the support, pivot and resistance values
                        JSONArray jsonArray6 = new JSONArray(data1);
                        int size6 = jsonArray6.length();
                        for (int i = 0; i < size6; i++) {
                            JSONArray jsonArray7 = jsonArray6.getJSONArray(i);
                            String data1_0 = "";

                            int size7 = jsonArray7.length();

                            // Cell 0 names the row and adds a title row; cells 1 to 7 each add one
                            // row with a label and the cell's value. For example
                            // ["X","1","2","3","4","5","6","7"] gives a title row ending in X,
                            // then seven rows from support 3 with value 1 up to resistance 3 with
                            // value 7; cells past index 7 add rows with an empty label.
                            for (int j = 0; j < size7; j++) {
                                String tmp_data = jsonArray7.getString(j);
                                String tmp_header_data = "";
                                if (j == 0) {
                                    data1_0 = tmp_data;
                                } else if (j == 1) {
                                    tmp_header_data = "حمایت 3";
                                } else if (j == 2) {
                                    tmp_header_data = "حمایت 2";
                                } else if (j == 3) {
                                    tmp_header_data = "حمایت 1";
                                } else if (j == 4) {
                                    tmp_header_data = "نقاط محوری";
                                } else if (j == 5) {
                                    tmp_header_data = "مقاومت 1";
                                } else if (j == 6) {
                                    tmp_header_data = "مقاومت 2";
                                } else if (j == 7) {
                                    tmp_header_data = "مقاومت 3";
                                }

                                // The title row is added while reading cell 0, so it always comes
                                // before that row's values.
                                if (j == 0) {
                                    items.add(new IndicatorItem("مقاومت و حمایت های خطوط پیوت " + data1_0, "", "", "", ""));
                                } else {
                                    items.add(new IndicatorItem("", tmp_header_data, tmp_data, "", ""));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // The spinner stops after every section parses, or in the catch below.
                        swipeRefresh.setRefreshing(false);
                    } catch (Exception ex) {
                        // Rows added before the failing step stay in the list; the spinner still
                        // stops and the error toast is shown.
                        ex.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Covers Volley failures such as a timeout after the retry or an error status
                    // code.
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    swipeRefresh.setRefreshing(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", AppSession.userName);
                    params.put("data", data);
                    params.put("token", AppSession.token);
                    params.put("body", AppSession.body);
                    params.put("ag", AppSession.ag);
                    return params;
                }
            };

            // 50,000 ms timeout with one retry; a backoff multiplier of 1.0 adds the elapsed
            // timeout again, so the retry waits up to 100,000 ms.
            sendRequest.setRetryPolicy((new DefaultRetryPolicy(50000, 1, 1.0f)));
            queue.add(sendRequest);
        } catch (Exception ex) {
            // Catches failures while building or queuing the request; the spinner is not stopped
            // on this path.
            ex.printStackTrace();
        }
    }
}
