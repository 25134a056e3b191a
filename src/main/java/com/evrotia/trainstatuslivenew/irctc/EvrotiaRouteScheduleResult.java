/*
 * Shows a train's route in a list. onCreate sets up the toolbar and a native banner ad, creates
 * the empty rowdata list and calls networkconn. networkconn either shows a no-network dialog or
 * starts ProgressAsyncTask, whose background step asks EvrotiaRetroFit.routeschedule to work with
 * this activity, the list view and rowdata. When that step throws nothing, rowdata is wrapped in
 * EvrotiaRouteScheduleListData and set on the list; when it throws, a dialog offers Retry or
 * Cancel. Retry in either dialog goes back through networkconn, so every retry repeats the same
 * check-then-fetch path.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Element;

/**
 * This class is used to fetch the route schedule of a train
 */
public class EvrotiaRouteScheduleResult extends EvrotiaBaseActivity {
    ListView list;
    String src;
    Element table;
    /**
     * Created empty in onCreate and handed to routeschedule on the worker thread; the adapter is
     * built from it only after the task ends.
     */
    List<HashMap<String, String>> rowdata;
    SharedPreferences prefs;
    AVLoadingIndicatorView loadingIndicator;
    int day;
    int month;
    LinearLayout contentLayout;


    Bhavil_AdService adService = new Bhavil_AdService();

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The later findViewById casts expect this layout to hold toolbar, avi, ll_startad,
        // native_banner_ad_container, ll1, list and progressBar1.
        setContentView(R.layout.evrotia_trainschedule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Route Details");


        // This indicator is shown while the ad service fills the native banner container.
        AVLoadingIndicatorView nativeAdIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        nativeAdIndicator.smoothToShow();
        LinearLayout llStartAdLayout = (LinearLayout) findViewById(R.id.ll_startad);
        RelativeLayout nativeBannerAdContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(EvrotiaRouteScheduleResult.this, nativeBannerAdContainer, nativeAdIndicator, llStartAdLayout);


        contentLayout = (LinearLayout) findViewById(R.id.ll1);
        list = (ListView) findViewById(R.id.list);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
        // rowdata must exist before networkconn, because the task passes it to routeschedule.
        rowdata = new ArrayList<HashMap<String, String>>();
        networkconn();

    }

    @SuppressLint("NewApi")
    public void networkconn() {
        // Offline: the dialog cannot be cancelled. "Yes" runs this check again, so it repeats
        // until the device is connected or the user picks "No", which finishes the activity.
        if (!isNetworkConnected(this)) {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false)
                    .setPositiveButton("Yes", new NetworkRetryListener())
                    .setNegativeButton("No", new NetworkExitListener());
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            // On API 11 and up, executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run
            // beside other AsyncTasks instead of waiting on the default serial executor. The ""
            // argument is ignored by doInBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ProgressAsyncTask task = new ProgressAsyncTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else{
                ProgressAsyncTask task = new ProgressAsyncTask();
                task.execute();
            }
        }

    }

    class NetworkRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            networkconn();
        }
    }

    class NetworkExitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Counts only mobile and Wi-Fi networks, since those are the two types queried. A null context
     * or a missing ConnectivityManager gives false, as does a connection over any other transport.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null)
            return false;
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return false;
        }

        NetworkInfo mobileNetwork = conMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = conMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean mobileData = mobileNetwork != null && mobileNetwork.isConnected();
        boolean wifiData = wifiNetwork != null && wifiNetwork.isConnected();
        return mobileData || wifiData;
    }


    /**
     * this class is used to fetch the actual schedule of a train
     *
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {


        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the main
         * thread; AsyncTask makes the write visible there.
         */
        boolean fetchFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        class ErrorExitListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }

        class ErrorRetryListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                networkconn();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception from creating the client or from routeschedule marks the fetch as
            // failed. The result is always null, so onPostExecute judges success by fetchFailed
            // alone.
            try {
                EvrotiaRetroFit irctcApi = new EvrotiaRetroFit();
                irctcApi.routeschedule(EvrotiaRouteScheduleResult.this, list,rowdata);
            } catch (Exception e) {
                e.printStackTrace();
                fetchFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Failure: Cancel finishes the activity, while Retry calls networkconn, which
                // checks the network again and starts a new task.
                if (this.fetchFailed==true) {
                    new AlertDialog.Builder(EvrotiaRouteScheduleResult.this)
                            .setTitle("Server Error")
                            .setMessage("Server is not responding. Please try again later.")
                            .setIcon(R.drawable.ic_notify)
                            .setNegativeButton("Cancel",new ErrorExitListener())
                            .setPositiveButton("Retry", new ErrorRetryListener())
                            .create().show();
                } else {
                    // Built only on success. The adapter keeps rowdata itself, so the rows are
                    // whatever routeschedule left in it.
                    EvrotiaRouteScheduleListData listdata = new EvrotiaRouteScheduleListData(EvrotiaRouteScheduleResult.this, rowdata);
                    Log.i("BEFORE","<<------------- Before SetAdapter-------------->>");
                    list.setAdapter(listdata);
                    Log.i("AFTER","<<------------- After SetAdapter-------------->>");
                }
                // The loading indicator is hidden after either branch.
                loadingIndicator.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

}
