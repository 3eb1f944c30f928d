/*
 * Process-wide holder of one Volley RequestQueue. getInstance creates the single instance on its
 * first call, and addToRequestQueue hands each request to that queue, creating the queue lazily if
 * needed. appPath is read by QueryUrlBuilder.
 */
package com.telralio.app.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    public static String jsonSuffix = ".json?_=";
    public static String appPath = "/app/";
    public static String coinsPath = "tos/coins/";

    private RequestManager(Context context) {
        appContext = context;
        this.requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // Uses the application context so the queue does not keep an activity alive.
            this.requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return  this.requestQueue;
    }

    /**
     * Synchronized so two threads cannot build two instances; the first caller's context is kept
     * and later ones are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

}
