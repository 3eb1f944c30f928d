/*
 * Shows the user's tickets page by page and offers a button that opens the new-ticket screen.
 * loadTickets shows a progress dialog on the first load; on later loads it removes the load-more
 * placeholder row instead. It then requests the next page and appends one Ticket per JSON object.
 * The load-more callback appends a null placeholder row and calls loadTickets 2 seconds later. The
 * page number is stepped back after an error or a parse failure so that the same page is requested
 * next time. An empty AppSession.userName makes the screen finish.
 */
package com.telralio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.OnLoadMoreListener;
import com.telralio.app.adapter.TicketAdapter2;
import com.telralio.app.model.Ticket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_tikets extends AppCompatActivity {
    RecyclerView recycler;
    TicketAdapter2 adapter;
    /**
     * Shared with TicketAdapter2; null entries are placeholders added by onLoadMore.
     */
    List<Ticket> items = new ArrayList<>();
    int pageNo = 0;
    boolean noMorePages = false;
    /**
     * An int field starts at 0, so the first loadTickets call takes the progress-dialog branch;
     * once onLoadMore sets it, later calls remove the placeholder instead.
     */
    int loadingPosition;
    String requestUrl = "";
    ProgressDialog progressDialog;
    /**
     * Copied from AppSession in onCreate and sent as the user_name field.
     */
    String userName;
    //-----------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog goes with the screen, so a reply that comes later finds it closed.
        if (progressDialog != null) progressDialog.dismiss();
    }
    //-----------------------------------------------
    private void loadTickets(final Context context) {
        try{
            if (loadingPosition != 0) {
                items.remove(loadingPosition);
                adapter.notifyItemRemoved(loadingPosition);
            }
            else{
                // The dialog can be cancelled with back; it is also dismissed by the reply, by the
                // error handler, and by onDestroy.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("در حال بارگذاری");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Once an empty page has been seen, no further requests are made.
        if(noMorePages==false){
            try{
                // Incremented before the URL is built, so the first call asks for page 1.
                pageNo=pageNo+1;
                requestUrl=activity_main.tiketUrl+"action=all&pageno="+pageNo;
                //request
                RequestQueue requestQueue = RequestManager.getInstance(context).getRequestQueue();
                StringRequest volleyRequest = new
                        StringRequest(Request.Method.POST
                        , requestUrl
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray j = null;
                        JSONObject jsonObject=null;
                        String id = "",username = "",title="",des="",sal="",state="",
                                show="",seen="";
                        try {
                            // Volley decodes a body without a declared charset as ISO-8859-1;
                            // turning it back into those bytes and decoding them as UTF-8 recovers
                            // the UTF-8 text.
                            String responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            j = new JSONArray(responseText);
                            int length = j.length();
                            // An empty array marks the last page.
                            if(length==0){
                                noMorePages=true;
                            }
                            else{
                                noMorePages=false;
                            }
                            for (int i = 0; i < length; i++) {
                                jsonObject = j.getJSONObject(i);
                                // Each of the eight keys is read with getString, so a single
                                // missing key ends the loop through the catch below.
                                id=jsonObject.getString("id");
                                username=jsonObject.getString("user_name");
                                title=jsonObject.getString("tit");
                                des=jsonObject.getString("des");
                                sal=jsonObject.getString("sal");
                                state=jsonObject.getString("state");
                                show=jsonObject.getString("child_id");
                                seen=jsonObject.getString("StateOpen");
                                //
                                items.add(new Ticket(id, username,title, des, sal,state,show,seen));
                                adapter.notifyDataSetChanged();
                            }
                            //
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // The page is asked for again by the next load.
                            pageNo=pageNo-1;
                        }
                        // The dialog created on the first load is the one dismissed after each
                        // reply.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stepping back means the failed page number is requested on the next
                        // load.
                        pageNo=pageNo-1;
                        progressDialog.dismiss();
                        Toast.makeText(activity_tikets.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }) {
                    // The form fields are the stored user name and the AppSession token and body.
                    protected Map<String, String> getParams() {
                        // Posting parameters to the url
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name",userName);
                        params.put("token", AppSession.token);
                        params.put("body", AppSession.body);
                        return params;
                    }
                };
                requestQueue.add(volleyRequest);
                //
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
                //
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    //------------------------------------------------
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tikets);
        userName=AppSession.userName;
        // finish() doesn't return from onCreate, so the views and the first load below are still
        // set up.
        if(userName.equals("")){
            finish();
        }
        LinearLayout btnNewTicket = (LinearLayout) findViewById(R.id.LinBtnNewTiket_ActTikets);
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);
        recycler = (RecyclerView) findViewById(R.id.Recycler_ActTiketss);
        //Recycler
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TicketAdapter2(items,this, recycler);
        recycler.setAdapter(adapter);
        try{
            loadTickets(this);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        //----------------------------------------
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the placeholder row; loadTickets removes it by its stored
                // index.
                items.add(null);
                loadingPosition = items.size() - 1;
                adapter.notifyItemInserted(loadingPosition);
                // loadTickets runs 2000 ms after the placeholder row is inserted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            loadTickets(activity_tikets.this);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                }, 2000);

            }
        });
        //---------------------------------------------------------
        btnNewTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the send screen in "New" mode and then finishes this list.
                Intent intent=new Intent(activity_tikets.this, activity_send_tiket.class);
                intent.putExtra("action","New");
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
                finish();
            }
        });
        //------------------------------------------------
        //Btn Back
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_tikets.this.onBackPressed();
            }
        });
    }
}
