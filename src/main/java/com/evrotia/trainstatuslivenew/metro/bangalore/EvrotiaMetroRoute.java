/*
 * Shows the station-by-station route between two stations and puts an alternating interstitial in
 * front of the fare screen. onCreate reads the ids and names from the intent, sets up the toolbar
 * and banner, and wires the fare row to FareClickHandler. It then starts DataAsyncTask, which
 * expands a dash-separated list of station ids from EvrotiaBangaloreDataAdapter into detail maps
 * for EvrotiaCustomAdapterMetroRoute. FareClickHandler keeps a counter in SharedPreferences, so
 * taps alternate between opening EvrotiaFareDetails at once and showing a progress dialog, loading
 * a Facebook interstitial after two seconds and opening the fare screen once the ad fails or is
 * dismissed. handler and dialog are shared with onDestroy, which cancels that delayed step.
 */
package com.evrotia.trainstatuslivenew.metro.bangalore;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaMetroRoute extends AppCompatActivity {

    String src_id, src_name, dst_id, dst_name;

    TextView no_route;

    LinearLayout ll_fare;

    ListView metro_route;

    ProgressBar progressBar;

    Bhavil_AdService adService = new Bhavil_AdService();

    /**
     * Working copy of the stored tap counter; it is reloaded from SharedPreferences on every
     * click, so the alternation carries over between launches of this activity.
     */
    int metroRouteCount = 0;

    /**
     * Assigned on the main thread right after the delayed runnable is posted, so it is already set
     * when the runnable dismisses it two seconds later.
     */
    Dialog dialog;
    Handler handler = new Handler();

    /**
     * A new InterstitialAd replaces it on each ad-path tap; the listener reads this field to show
     * the ad once it has loaded.
     */
    public InterstitialAd BhainterstitialAd;


    @Override
    protected void onDestroy() {
        // Dropping pending callbacks stops the two-second runnable from building an ad for a
        // finished activity, and dismissing the dialog keeps its window from outliving the
        // activity.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_bangaloremetro_route);

        src_id = getIntent().getStringExtra("src_id");
        src_name = getIntent().getStringExtra("src_name");
        dst_id = getIntent().getStringExtra("dst_id");
        dst_name = getIntent().getStringExtra("dst_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(src_name + " -> " + dst_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.smoothToShow();

        LinearLayout ll_startad = (LinearLayout)findViewById(R.id.ll_startad);
        RelativeLayout native_banner_ad_container = (RelativeLayout)findViewById(R.id.native_banner_ad_container);

        adService.nativeBannerAds(EvrotiaMetroRoute.this, native_banner_ad_container, avi, ll_startad);

        ll_fare = (LinearLayout)findViewById(R.id.ll_fare);
        ll_fare.setOnClickListener(new FareClickHandler());

        metro_route = (ListView)findViewById(R.id.metro_route);
        no_route = (TextView)findViewById(R.id.no_route);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new DataAsyncTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class DataAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Filled in route order, one map per station id, on the background thread; onPostExecute
         * reads it only after doInBackground returns.
         */
        ArrayList<HashMap<String, String>> data;

        String route_str;

        protected void onPreExecute() {
            super.onPreExecute();
            data = new ArrayList<HashMap<String, String>>();
            route_str = null;

            progressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... keywords) {

            EvrotiaBangaloreDataAdapter metroDbAdapter = new EvrotiaBangaloreDataAdapter(EvrotiaMetroRoute.this);
            metroDbAdapter.createDatabase();
            metroDbAdapter.open();

            // The route is a dash-separated list of station ids, so "12-13-14" gives three lookups
            // in that order; the adapter stays open for all of them.
            route_str = metroDbAdapter.get_route(src_id, dst_id);

            String[] stationIds = route_str.split("-");

            for(String stationId : stationIds) {
                data.add(metroDbAdapter.get_station_details_by_id(stationId));
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty list shows the no-route text in place of the list.
            if (data.size() > 0) {
                no_route.setVisibility(View.GONE);
                EvrotiaCustomAdapterMetroRoute adapter = new EvrotiaCustomAdapterMetroRoute(data, EvrotiaMetroRoute.this);
                metro_route.setAdapter(adapter);
            } else {
                no_route.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The preferences file is named after the key itself, so "metroRouteCount" is kept in a file
     * of the same name; commit writes synchronously before the click goes on.
     */
    private void SavePreferences(String key, int value){
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 0 when the file or key is missing, which sends a first tap down the direct path.
     */
    private int showPreferences(String key){
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        int key_value = sharedPreferences.getInt(key, 0);
        return key_value;
    }

    class FareClickHandler implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Trace: a stored 0 opens the fare screen directly and stores 1; the next tap reads 1,
            // takes the ad path and stores 0. A stored value above 1 matches neither branch and
            // the tap does nothing; this class only ever writes 0 or 1.
            metroRouteCount = showPreferences("metroRouteCount");

            if(metroRouteCount <= 0){
                metroRouteCount = metroRouteCount + 1;
                SavePreferences("metroRouteCount", metroRouteCount);
                Intent intent = new Intent(EvrotiaMetroRoute.this,EvrotiaFareDetails.class);
                intent.putExtra("src_id", src_id);
                intent.putExtra("src_name", src_name);
                intent.putExtra("dst_id", dst_id);
                intent.putExtra("dst_name", dst_name);
                startActivity(intent);

            } else if(metroRouteCount == 1){

                // The counter is reset before the network check, so the next tap takes the direct
                // path whether or not an ad was tried.
                metroRouteCount = 0;
                SavePreferences("metroRouteCount", metroRouteCount);

                if(isOnline()) {

                    // The two-second delay keeps the progress dialog on screen before the ad
                    // request starts.
                    handler.postDelayed(new Runnable() {

                        public void run() {

                            // Dismissed before the ad is created so that neither the interstitial
                            // nor the fare screen opens behind it.
                            dialog.dismiss();

                            BhainterstitialAd = new InterstitialAd(EvrotiaMetroRoute.this, getResources().getString(R.string.interstitial_facebook2));

                            BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // On a load error adService.createInterstitial is called and
                                    // the fare screen still opens, so a failed ad does not stop
                                    // the user from reaching it.
                                    adService.createInterstitial(EvrotiaMetroRoute.this);
                                    Intent intent = new Intent(EvrotiaMetroRoute.this, EvrotiaFareDetails.class);
                                    intent.putExtra("src_id", src_id);
                                    intent.putExtra("src_name", src_name);
                                    intent.putExtra("dst_id", dst_id);
                                    intent.putExtra("dst_name", dst_name);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // Show the ad when it's loaded
                                    BhainterstitialAd.show();
                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // The fare screen opens only after dismissal, so the ad stays
                                    // in front until the user closes it.
                                    Intent intent = new Intent(EvrotiaMetroRoute.this, EvrotiaFareDetails.class);
                                    intent.putExtra("src_id", src_id);
                                    intent.putExtra("src_name", src_name);
                                    intent.putExtra("dst_id", dst_id);
                                    intent.putExtra("dst_name", dst_name);
                                    startActivity(intent);
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });

                            // loadAd returns at once; the listener's onError or onAdLoaded
                            // callback then decides the next step.
                            BhainterstitialAd.loadAd();

                        }
                    }, 2000);
                    // The dialog cannot be cancelled by back or by an outside touch, so it stays
                    // up until the runnable dismisses it; linear1 and the spinner in the custom
                    // layout are made visible.
                    dialog = new Dialog(EvrotiaMetroRoute.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                    dialog.getWindow().setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    LinearLayout ll_interstitialad = (LinearLayout) dialog.findViewById(R.id.linear1);
                    ll_interstitialad.setVisibility(View.VISIBLE);
                    final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                    avi.smoothToShow();
                    dialog.show();
                }else{

                    // When offline, no ad is tried and the fare screen opens immediately.
                    Intent intent = new Intent(EvrotiaMetroRoute.this,EvrotiaFareDetails.class);
                    intent.putExtra("src_id", src_id);
                    intent.putExtra("src_name", src_name);
                    intent.putExtra("dst_id", dst_id);
                    intent.putExtra("dst_name", dst_name);
                    startActivity(intent);
                }
            }
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Online means an active network exists and reports itself both connected and available; a
        // null NetworkInfo, as when no network is active, gives false.
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }
}
