package com.telralio.app.fragment;

import android.os.AsyncTask;

import com.telralio.app.Utils.AppSession;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fetches a coin page from a link that market hisindi gave, posts it as "data" with the session
 * fields to an endpoint that parses it, and hands the endpoint's reply to the listener on the main
 * thread; null when either step fails.
 */
public class PageSender extends AsyncTask<Void, Void, String> {

    public interface Listener {
        void onReply(String reply);
    }

    private final String pageUrl, endpoint;
    private final Listener listener;

    public PageSender(String pageUrl, String endpoint, Listener listener) {
        this.pageUrl = pageUrl;
        this.endpoint = endpoint;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            OkHttpClient client = new OkHttpClient();
            String page = client.newCall(new Request.Builder().url(pageUrl).build()).execute().body().string();
            FormBody form = new FormBody.Builder()
                    .add("user_name", AppSession.userName)
                    .add("data", page)
                    .add("token", AppSession.token)
                    .add("body", AppSession.body)
                    .add("ag", AppSession.ag)
                    .build();
            return client.newCall(new Request.Builder().url(endpoint).post(form).build()).execute().body().string();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        listener.onReply(reply);
    }
}
