/*
 * Shows the messages of one ticket as a paged list and lets the user open the reply screen while
 * the ticket is open. loadTickets fetches one page per call and appends each ticket to the shared
 * list the adapter displays. The adapter's load-more callback adds a null placeholder row and
 * calls loadTickets two seconds later, which removes that row before asking for the next page. The
 * ticket id and open state come from the intent extras; a state of F hides both reply controls and
 * shows the closed-ticket text.
 */
package com.telralio.app;

import androidx.appcompat.app.AppCompatActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.OnLoadMoreListener;
import com.telralio.app.adapter.TicketAdapter;
import com.telralio.app.model.Ticket;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_show_tiket extends AppCompatActivity {

    // برای دریافت تیکت ها
    String ticketId;
    /**
     * Compared with F to decide whether replies are allowed, and passed on unchanged to the reply
     * screen.
     */
    String stateOpen;
    RecyclerView ticketsRecycler;
    TicketAdapter ticketsAdapter;
    /**
     * Last page requested. It starts at 0, so the first request asks for page 1; it is raised
     * before each request and lowered again on a network error.
     */
    int pageNumber;
    /**
     * Set true when a page arrives with no tickets and false otherwise. While it is true,
     * loadTickets sends no request.
     */
    boolean noMorePages;
    ProgressDialog loadingDialog;
    List<Ticket> ticketList = new ArrayList<>();
    /**
     * Index of the null placeholder row added by onLoadMore. It starts at 0, which loadTickets
     * reads as the first load with no placeholder.
     */
    int loadingItemPosition;
    String url = "";

    /**
     * Each call first removes the placeholder row or, on the first call, shows a cancelable
     * progress dialog, then requests the next page if pages remain. The reply appends tickets in
     * order, clears the adapter's loading state and dismisses the dialog. A parse failure is
     * printed and still ends loading, and rows read before it stay in the list.
     */
    public void loadTickets(final Context context) {
        try {
            if (loadingItemPosition != 0) {
                // حذف آیتم در حال بارگذاری از انتهای لیست
                ticketList.remove(loadingItemPosition);
                ticketsAdapter.notifyItemRemoved(loadingItemPosition);
            } else {
                // نمایش فرم مدال بارگذاری در اولین بار
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage(("در حال بارگذاری"));
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!noMorePages) {
            try {
                // Example: after pages 1 and 2 have loaded, pageNumber is 2, so this call asks for
                // pageno=3.
                pageNumber++;
                url = activity_main.tiketUrl + "action=select_tiket&pageno=" + pageNumber;
                // ایجاد تقاضای پست
                RequestManager.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    List<Ticket> newItems = new ArrayList<>();
                                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8"); // Important code for avoid error strange charts show in JSON and can not compare with any words
                                    //تبدیل پاسخ دریافت شده به یک آرایه
                                    JSONArray jsonArray = new JSONArray(response);
                                    int TicketCounter = jsonArray.length();
                                    // Only an empty array marks the end. Any non-empty page,
                                    // whatever its size, keeps paging on.
                                    if (TicketCounter == 0) {
                                        // اگر مساوی صفر بود یعنی دیگر تیکتی برای نمایش وجود ندارد
                                        noMorePages = true;
                                    } else {
                                        noMorePages = false;
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // دریافت هر کدام از شی های موجود و قرار دادن آنها در داخل متغییر
                                        JSONObject o = jsonArray.getJSONObject(i);
                                        String pId = o.getString("id");
                                        String pUserName = o.getString("user_name");
                                        String pTitle = o.getString("tit");
                                        String pDes = o.getString("des");
                                        String pSal = o.getString("sal");
                                        String pState = o.getString("state");
                                        String pChildId = o.getString("child_id");
                                        String pStateOpen = o.getString("StateOpen");
                                        // All eight keys must be present. A missing one throws and
                                        // ends the loop, with earlier tickets of the page already
                                        // added.
                                        Ticket model = new Ticket(pId, pUserName, pTitle, pDes, pSal, pState, pChildId, pStateOpen);
                                        ticketList.add(model);
                                        ticketsAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Runs after both success and a parse failure, so the loading
                                // state is cleared and the dialog closes either way.
                                ticketsAdapter.setLoading(false);
                                ticketsAdapter.notifyDataSetChanged();
                                loadingDialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure shows a toast and steps the page back, so the next load asks
                        // for the same page; noMorePages is left as it was.
                        Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        pageNumber--;
                        ticketsAdapter.setLoading(false);
                        loadingDialog.dismiss();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", AppSession.userName);
                        params.put("token", AppSession.token);
                        params.put("body", AppSession.body);
                        params.put("id", ticketId);

                        return params;
                    }

                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide pair as this screen leaves.
        overridePendingTransition(R.anim.act_slide_in2, R.anim.act_slide_out2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_tiket);

        // معرفی آیتم های دارای رویداد
        final LinearLayout LinBtnSendAnswer = findViewById(R.id.LinBtnSendAnswer_ActShowTiket);
        RelativeLayout RelBack = findViewById(R.id.RelBack_ActShowNews);
        final FloatingActionButton FloatSendTiket = findViewById(R.id.FloatSendTiket_ActShowTiket);
        TextView TxtMsgCloseTiket = findViewById(R.id.TxtMsgCloseTiket_ActShowTiket);

        // گرفتن اطلاعات تیکت
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ticketId = bundle.getString("id");
            stateOpen = bundle.getString("stateopen");
            // Only the exact value F counts as closed; any other value shows both reply controls.
            // Without extras neither branch runs and the views keep their layout visibility.
            if (stateOpen.equals("F")) {
                FloatSendTiket.hide();
                LinBtnSendAnswer.setVisibility(View.GONE);
                TxtMsgCloseTiket.setVisibility(View.VISIBLE);
            } else {
                FloatSendTiket.show();
                LinBtnSendAnswer.setVisibility(View.VISIBLE);
                TxtMsgCloseTiket.setVisibility(View.GONE);
            }
        }

        ticketsRecycler = findViewById(R.id.Recycler_ActShowTikets);
        ticketsRecycler.setLayoutManager(new LinearLayoutManager(this));

        //اتصال کلاس موجود در پکیج مدل به آداپتور
        ticketsAdapter = new TicketAdapter(ticketList, this, ticketsRecycler);
        ticketsRecycler.setAdapter(ticketsAdapter);

        try {
            // First load: loadingItemPosition is still 0, so this shows the progress dialog and
            // requests page 1.
            loadTickets(activity_show_tiket.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ticketsAdapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // اضافه کردن آیتم در حال بارگذاری به انتهای لیست
                ticketList.add(null);
                loadingItemPosition = ticketList.size() - 1;
                ticketsAdapter.notifyItemInserted(loadingItemPosition);

                // بارگذاری صفحه بعدی تیکت ها با تاخیر
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTickets(activity_show_tiket.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        LinBtnSendAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reply screen in Answer mode with the ticket id and state, then
                // finishes this screen, so coming back needs a new launch of it.
                Intent intent = new Intent(activity_show_tiket.this, activity_send_tiket.class);
                intent.putExtra("action", "Answer");
                intent.putExtra("id", ticketId);
                intent.putExtra("stateopen", stateOpen);
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
                finish();
            }
        });

        // Builds the same intent as the answer button, so both controls lead to the same reply
        // screen.
        FloatSendTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_show_tiket.this, activity_send_tiket.class);
                intent.putExtra("action", "Answer");
                intent.putExtra("id", ticketId);
                intent.putExtra("stateopen", stateOpen);
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
                finish();
            }
        });

        RelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

}
