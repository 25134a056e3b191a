/*
 * Publishes the running Application as a static instance and builds a single Volley queue on it at
 * first use. Every request sent through addToRequestQueue therefore shares that queue and carries
 * a tag that can be used to cancel it.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue that the screens send their requests through.
 */
public class EvrotiaAppController extends Application {
    private static EvrotiaAppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized EvrotiaAppController getInstance() {
        return mInstance;
    }

    public synchronized <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            // The queue is created lazily with the application context, so it is not tied to any
            // one screen.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
