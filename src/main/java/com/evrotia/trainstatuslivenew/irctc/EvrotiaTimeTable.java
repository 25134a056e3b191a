/*
 * Shows one train's running days and its stop-by-stop schedule, and offers a button that opens the
 * live-status screen. onCreate wires the views, then calls networkconn, which either shows a
 * retry/exit dialog when neither mobile nor Wi-Fi is connected or starts a ProgressAsyncTask. The
 * task reads the stored train value from prefs before running, fetches and parses JSON on a worker
 * thread into the shared data and rowdata lists, then back on the UI thread either highlights the
 * days and fills the RecyclerView or shows a no-data or server-error dialog whose retry leads back
 * to networkconn. The live-status button uses a counter kept in its own preferences file to
 * alternate between opening the live-status screen directly and showing an interstitial ad first.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class EvrotiaTimeTable extends EvrotiaBaseActivity {
    /**
     * Loader dialog created by the live-status click; the delayed runnable and onDestroy both
     * dismiss it.
     */
    Dialog dialog;
    /**
     * Runs the delayed interstitial-ad load; onDestroy clears it.
     */
    Handler handler = new Handler();
    /**
     * Day tokens parsed from the response, such as "MON", later matched against the seven day
     * views.
     */
    ArrayList<String> data = new ArrayList<>();
    String nameTrain = "";
    Element table = null;
    String traincode = "";
    AVLoadingIndicatorView progressIndicator;
    SharedPreferences prefs;
    /**
     * One map per stop, keyed by the KEY_ constants below; filled on the worker thread and read in
     * onPostExecute after the task finishes.
     */
    List<HashMap<String, String>> rowdata;
    private RecyclerView mRecyclerView;
    static final String KEY_DAY = "day";
    static final String KEY_STATION = "station";
    static final String KEY_ARRIVAL = "arrival";
    static final String KEY_DEPARTURE = "departure";
    static final String KEY_DISTANCE = "distance";
    static final String KEY_HALT = "halt";
    static final String KEY_PLATFORM = "platform";
    TextView mon, tue, wed, thu, fri, sat, sun, train, live_status;
    public InterstitialAd BhainterstitialAd;
    Bhavil_AdService adService = new Bhavil_AdService();
    /**
     * In-memory copy of the stored click counter; it is reloaded from preferences on every
     * live-status click.
     */
    int timetablefinalcount = 0;
    String trainname = null;

    @Override
    protected void onDestroy() {
        // A null token removes every pending message, including the two-second ad runnable, so it
        // cannot run and touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_timetable);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Route Details");


        // This indicator belongs to the banner ad area and is separate from progressBar1, which
        // tracks the schedule download.
        AVLoadingIndicatorView aviload=(AVLoadingIndicatorView) findViewById(R.id.avi);
        aviload.smoothToShow();
        LinearLayout ll_startad=(LinearLayout)findViewById(R.id.ll_startad);
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(EvrotiaTimeTable.this,adContainer,aviload,ll_startad);

        // This preferences file supplies the "traincode" and "src5" values that the task reads in
        // onPreExecute.
        prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc",
                MODE_PRIVATE);

        train = (TextView) findViewById(R.id.trainname);
        mon = (TextView) findViewById(R.id.mon);
        tue = (TextView) findViewById(R.id.tue);
        wed = (TextView) findViewById(R.id.wed);
        thu = (TextView) findViewById(R.id.thu);
        fri = (TextView) findViewById(R.id.fri);
        sat = (TextView) findViewById(R.id.sat);
        sun = (TextView) findViewById(R.id.sun);
        live_status = (TextView) findViewById(R.id.Live_Status);

        live_status.setOnClickListener(new LiveStatusClickListener());

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        // Vertical, not reversed: stops appear top to bottom in schedule order.
        mRecyclerView.setLayoutManager(getLinearLayoutManager());
        mRecyclerView.setNestedScrollingEnabled(false);

        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

        rowdata = new ArrayList<HashMap<String, String>>();

        // Called last because the task's callbacks use prefs, rowdata, the day views and the list,
        // all set up above.
        networkconn();
    }

    private LinearLayoutManager getLinearLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
    }


    /**
     * Entry point for the first load and for every retry button; each call starts a fresh task,
     * because an AsyncTask instance can run only once.
     */
    public void networkconn() {

        if (!isNetworkConnected(this)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through its buttons: "Yes" rechecks via
            // networkconn and "No" finishes the activity.
            builder.setMessage(
                    "Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",new NetworkRetryListener())
                    .setNegativeButton("No", new NetworkExitListener());
            final AlertDialog alert = builder.create();
            alert.show();

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread-pool executor keeps this download from queuing behind other
                // AsyncTasks on the default serial executor; the "" argument is ignored by
                // doInBackground.
                new ProgressAsyncTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new ProgressAsyncTask().execute();
            }
        }
    }

    /**
     * Returns true only when the mobile or the Wi-Fi NetworkInfo reports connected; other network
     * types, a null context or a missing service all give false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connManager;
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ((mobile != null ? mobile.isConnected() : false)) || ((wifi != null ? wifi.isConnected() : false));
    }

    /**
     * Each key gets its own preferences file with the same name as the key. This is separate from
     * the "com.evrotia.trainstatuslivenew.irctc" file read in onCreate.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(key,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Reads the int from the file named after the key; a key never written gives 0, so the first
     * live-status click takes the direct path.
     */
    private int showPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(key,
                MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Unlike isNetworkConnected, this looks at the active network of any type and needs it to be
     * both connected and available; only the live-status click uses it.
     */
    @Override
    public boolean  isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask runs onPostExecute
         * only after doInBackground returns, so the read sees the final value.
         */
        boolean parseFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressIndicator.setVisibility(View.VISIBLE);
            // Cleared before every run, so a retry does not show the earlier rows again.
            data.clear();
            rowdata.clear();
            // Both keys fall back to fixed defaults when this preferences file lacks them.
            traincode = prefs.getString("traincode", "12963");
            trainname = prefs.getString("src5", "xyz");
            // The stored "traincode" value is expected as "<name> - <number>"; the name is
            // everything before the last '-' and the number everything after it. With no '-' at
            // all, the name is empty and the whole value is the number.
            nameTrain = traincode.substring(0, Math.max(0, traincode.lastIndexOf("-"))).trim();
            // Example: "Express - 11111" has its last '-' at index 8, so nameTrain is "Express"
            // and traincode is "11111" after trimming.
            traincode = traincode.substring(
                    traincode.lastIndexOf("-") + 1, traincode.length()).trim();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                JSONObject response = null;
                // A body that is not a JSON object makes the constructor throw, which lands in the
                // catch below with data and rowdata still empty.
                response = new JSONObject(EvrotiaHttpHandler.get(EvrotiaTimeTable.this,"https://api.indianrails.in/v1/newtrainschedule?trainNum="
                        + traincode));

                // "daysRunning" must contain ": " followed by space-separated day tokens; if the
                // separator is missing, index [1] throws and the task falls into the catch below
                // with parseFailed set.
                String[] days = response.getString("daysRunning").split(": ")[1]
                        .split(" ");
                for (String day : days) {
                    data.add(day.trim());
                }

                JSONArray schedule = response.getJSONArray("scheduleData");
                HashMap<String, String> map;
                // getString throws if any of the seven fields is absent from an entry; the loop
                // then stops, but rows added before that entry stay in rowdata.
                for (int i = 0; i < schedule.length(); i++) {

                    JSONObject entry = schedule.getJSONObject(i);
                    map = new HashMap<>();

                    map.put(KEY_STATION, entry.getString("stationName"));
                    map.put(KEY_ARRIVAL, entry.getString("arrivalTime"));
                    map.put(KEY_DEPARTURE, entry.getString("departureTime"));
                    map.put(KEY_DISTANCE, entry.getString("distance"));
                    // The halt column is filled from the "avgDelay" field.
                    map.put(KEY_HALT, entry.getString("avgDelay"));
                    map.put(KEY_PLATFORM, entry.getString("platform"));
                    map.put(KEY_DAY, entry.getString("day"));

                    rowdata.add(map);
                }
                parseFailed = false;
            } catch (Exception e) {
                // Only the flag is set; nothing already added to data or rowdata is removed.
                try {
                    parseFailed = true;
                } catch (Exception exc) {
                    parseFailed = true;
                }
            }

            // The result string is unused; onPostExecute reads the outer fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The empty check comes before the parseFailed check. A failure that left rowdata empty shows
            // "No data" rather than the server-error dialog; the server-error dialog appears only
            // when some rows were parsed before the failure.
            if (rowdata.size() <= 0) {
                progressIndicator.setVisibility(View.GONE);
                try {

                    // Retry runs networkconn again and Cancel finishes the activity; both
                    // listeners are inner classes of this task.
                    new AlertDialog.Builder(EvrotiaTimeTable.this)
                            .setTitle("Time Table")
                            .setMessage("No data is available for this train.")
                            .setIcon(R.drawable.ic_notify)
                            .setNegativeButton("Cancel", new NoDataExitListener())
                            .setPositiveButton("Retry", new NoDataRetryListener())
                            .create().show();
                } catch (Exception e) {
                    // Falls back to a toast if building or showing the dialog throws.
                    try {
                        Toast.makeText(EvrotiaTimeTable.this,
                                "No data is available for this train.",
                                Toast.LENGTH_LONG).show();

                    } catch (Exception exc) {

                    }
                }
            } else {
                if (parseFailed == true) {
                    progressIndicator.setVisibility(View.GONE);
                    try {
                        // This local dialog shadows the activity field, so onDestroy does not
                        // dismiss it.
                        final Dialog dialog = new Dialog(EvrotiaTimeTable.this, R.style.Theme_ExitDialogBox);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.evrotia_servererror);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        LinearLayout llmore = (LinearLayout) dialog.findViewById(R.id.layout_more);
                        llmore.setVisibility(View.VISIBLE);

                        ImageView imgClose=(ImageView)dialog.findViewById(R.id.img_cloze);
                        TextView txt1 = (TextView) dialog.findViewById(R.id.txt1);
                        Button retrybtn = (Button) dialog.findViewById(R.id.exit_rateus);
                        Button exitbtn = (Button) dialog.findViewById(R.id.exit);
                        AVLoadingIndicatorView progAdLoader = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                        progAdLoader.smoothToShow();
                        LinearLayout ll_startad = (LinearLayout) dialog.findViewById(R.id.ll_startad);
                        RelativeLayout adContainer = (RelativeLayout) dialog.findViewById(R.id.native_banner_ad_container);
                        // A separate ad service instance fills the banner inside this dialog,
                        // apart from the one used for the screen.
                        Bhavil_AdService adservice = new Bhavil_AdService();
                        adservice.nativeBannerAds(EvrotiaTimeTable.this, adContainer, progAdLoader, ll_startad);

                        txt1.setText("Server is not responding. Please try again later.");

                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        retrybtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry starts a new task while this dialog stays open.
                                networkconn();
                            }
                        });
                        // Exit closes the whole activity, not only the dialog.
                        exitbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        dialog.show();


                    } catch (Exception e) {
                        try {
                            Toast.makeText(EvrotiaTimeTable.this,
                                    "Server is not responding. Please try again later.",
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception exc) {

                        }
                    }
                } else {
                    try {
                        // The name is shown only when the stored value had a part before the last
                        // '-'; otherwise the layout's own text stays.
                        if (!nameTrain.equals("")) {
                            train.setText(nameTrain + " - " + traincode);
                        }

                        live_status.setVisibility(View.VISIBLE);

                        // Matching ignores case; tokens that match none of the seven abbreviations
                        // are skipped, and days not listed keep their layout background.
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).equalsIgnoreCase("MON")) {
                                mon.setBackgroundResource(R.drawable.ovel_green);
                            } else if (data.get(i).equalsIgnoreCase("TUE")) {
                                tue.setBackgroundResource(R.drawable.ovel_green);
                            } else if (data.get(i).equalsIgnoreCase("WED")) {
                                wed.setBackgroundResource(R.drawable.ovel_green);
                            } else if (data.get(i).equalsIgnoreCase("THU")) {
                                thu.setBackgroundResource(R.drawable.ovel_green);
                            } else if (data.get(i).equalsIgnoreCase("FRI")) {
                                fri.setBackgroundResource(R.drawable.ovel_green);
                            } else if (data.get(i).equalsIgnoreCase("SAT")) {
                                sat.setBackgroundResource(R.drawable.ovel_green);
                            } else if (data.get(i).equalsIgnoreCase("SUN")) {
                                sun.setBackgroundResource(R.drawable.ovel_green);
                            }
                        }
                        // The adapter receives the rowdata list itself.
                        mRecyclerView.setAdapter(new EvrotiaTimetable_adaptor(
                                EvrotiaTimeTable.this, rowdata));

                        progressIndicator.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // Any failure while filling the views just hides the spinner, with no
                        // message shown.
                        progressIndicator.setVisibility(View.GONE);
                    }
                }
            }

        }
        /**
         * Cancel button of the no-data dialog: closes the activity.
         */
        class NoDataExitListener implements DialogInterface.OnClickListener
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }
        /**
         * Retry button of the no-data dialog: starts a new task through networkconn.
         */
        class NoDataRetryListener implements  DialogInterface.OnClickListener
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                networkconn();
            }
        }
    }
    /**
     * The stored counter alternates 0, 1, 0: a stored 0 opens live status at once and stores 1; a
     * stored 1 stores 0 and goes through the ad path; a value above 1 matches neither branch, so
     * the click does nothing.
     */
    class LiveStatusClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            timetablefinalcount = showPreferences("timetablefinalcount");
            if (timetablefinalcount <= 0) {
                timetablefinalcount++;
                SavePreferences("timetablefinalcount",
                        timetablefinalcount);


                Intent intent = new Intent(EvrotiaTimeTable.this,
                        EvrotiaLiveStatusResult.class);
                // The extra is "name-number"; with no name part it becomes "-" followed by the
                // number.
                intent.putExtra("src", nameTrain + "-" + traincode);
                startActivity(intent);
            } else if (timetablefinalcount == 1) {
                timetablefinalcount = 0;
                SavePreferences("timetablefinalcount",
                        timetablefinalcount);

                if (isOnline()) {
                    // The runnable runs two seconds later on the main thread, after the loader
                    // dialog below has been assigned and shown, so dialog is set when it is
                    // dismissed.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            BhainterstitialAd = new InterstitialAd(
                                    EvrotiaTimeTable.this,
                                    getResources().getString(
                                            R.string.interstitial_facebook));
                            BhainterstitialAd
                                    .setAdListener(new InterstitialAdListener() {


                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            // When the ad fails, the live-status screen still
                                            // opens, so the user is not left on this screen.
                                            adService.createInterstitial(EvrotiaTimeTable.this);
                                            Intent intent = new Intent(EvrotiaTimeTable.this, EvrotiaLiveStatusResult.class);
                                            intent.putExtra("src", nameTrain + "-" + traincode);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            // Showing happens only after loading succeeds; the
                                            // live-status screen then opens from
                                            // onInterstitialDismissed.
                                            BhainterstitialAd.show();

                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {

                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            Intent intent = new Intent(EvrotiaTimeTable.this, EvrotiaLiveStatusResult.class);
                                            intent.putExtra("src", nameTrain + "-" + traincode);
                                            startActivity(intent);
                                        }
                                    });
                            BhainterstitialAd.loadAd();
                        }

                    }, 2000);
                    // The loader cannot be cancelled or dismissed by touch, so it stays up until
                    // the delayed runnable dismisses it.
                    dialog = new Dialog(EvrotiaTimeTable.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    LinearLayout loaderLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
                    loaderLayout.setVisibility(View.VISIBLE);

                    AVLoadingIndicatorView progAdLoader = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                    progAdLoader.smoothToShow();
                    dialog.show();
                } else {
                    // Offline, the ad is skipped and live status opens directly; the counter has
                    // already been reset to 0.
                    Intent intent = new Intent(EvrotiaTimeTable.this,
                            EvrotiaLiveStatusResult.class);
                    intent.putExtra("src", nameTrain + "-" + traincode);
                    startActivity(intent);

                }

            }
        }
    }
    /**
     * "Yes" button of the offline dialog: rechecks the connection and, if connected, starts the
     * download.
     */
    class NetworkRetryListener implements DialogInterface.OnClickListener
    {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            networkconn();
        }
    }
    /**
     * "No" button of the offline dialog: closes the activity without loading anything.
     */
    class NetworkExitListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }
}
