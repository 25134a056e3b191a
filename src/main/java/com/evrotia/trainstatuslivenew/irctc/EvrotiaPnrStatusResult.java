/*
 * Shows the booking status of one PNR number, taken from the "pnr" intent extra. After a
 * connectivity check, an AsyncTask posts the number to a PNR lookup web form with Jsoup and parses
 * the first two matching HTML tables. The parsed values go into activity fields, not the task
 * result, and onPostExecute then fills the header views, the passenger list and the share text. If
 * fetching or parsing fails, a retry dialog appears instead. The Route and Live Status buttons
 * alternate between opening their screen directly and first showing an interstitial ad, using a
 * counter stored in preferences.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.EvrotiaPnrActivityAdapter;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EvrotiaPnrStatusResult extends EvrotiaBaseActivity {

    /**
     * Interstitial created anew on each ad-gated Route or Live Status click; its listener opens
     * the target screen once the ad is dismissed or fails.
     */
    public InterstitialAd BhainterstitialAd;
    String TrainName = "";
    String TrainNo = "";
    String date = null;
    String from = null;
    /**
     * Progress dialog shown during the two-second wait before an interstitial loads; the delayed
     * runnable dismisses it, and onDestroy dismisses it too.
     */
    Dialog dialog;
    /**
     * Main-thread handler that runs the delayed ad-loading runnables; onDestroy clears it.
     */
    Handler handler = new Handler();
    HashMap<String, String> map = new HashMap<String, String>();
    Elements table = null;
    String to = null;
    RecyclerView mainactivityrecycle;
    /**
     * Passenger rows parsed from the second table, one map per passenger with Passenger, SeatNo
     * and Class keys; filled in the background and read in onPostExecute.
     */
    ArrayList<Map<String, Object>> rowList;
    EvrotiaPnrActivityAdapter passengerAdapter;
    RelativeLayout main;
    TextView train_text;
    TextView from_text;
    TextView to_text;
    TextView date_text;
    TextView cl_text;
    TextView chart_text;
    AVLoadingIndicatorView progressIndicator;
    SimpleDateFormat dateFormatDmy;
    SimpleDateFormat dateFormatDisplay;

    /**
     * The fields below hold the cell texts of the first table; the background task writes them and
     * onPostExecute reads them after it finishes.
     */
    String pnrNumberLine;
    String boardingDateLabel;
    String classLabel;
    String trainNumberLabel;
    String trainNameLabel;
    String boardingDate;
    String travelClass;
    String fromLabel;
    String toLabel;
    String reservedUptoLabel;
    String boardingPointLabel;
    String fromStation;
    String toStation;
    String reservedUptoCode;
    String boardingPointCode;
    String chartingStatusLabel;
    String chartingStatus;

    /**
     * Share-text pieces built in onPostExecute and joined by the share button's listener.
     */
    String shareExtraText;
    String pnrDetailsMessage;
    String chartLine;

    LinearLayout Live_Status, Route, option, share;

    /**
     * Preferences file whose "traincode" entry is written before the timetable screen is started.
     */
    SharedPreferences prefs;

    Bhavil_AdService adService = new Bhavil_AdService();

    @Override
    protected void onDestroy() {
        // Removes any pending delayed ad runnable, so it cannot dismiss the dialog or build an ad
        // after the activity is gone, and closes the dialog so its window is not left attached.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_pnrstatusresult);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("PNR Status Details");

        AVLoadingIndicatorView progressBar = (AVLoadingIndicatorView) this.findViewById(R.id.avi);
        // This indicator is passed to the ad service together with the banner container and start
        // layout; what it does with them happens inside that service.
        progressBar.smoothToShow();

        LinearLayout startAdLayout = (LinearLayout) this.findViewById(R.id.ll_startad);
        RelativeLayout nativeBannerAdContainer = (RelativeLayout) this.findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(this, nativeBannerAdContainer, progressBar, startAdLayout);

        main = (RelativeLayout) this.findViewById(R.id.main);
        train_text = (TextView) this.findViewById(R.id.trainname);
        from_text = (TextView) this.findViewById(R.id.from);
        to_text = (TextView) this.findViewById(R.id.to);
        date_text = (TextView) this.findViewById(R.id.date);
        cl_text = (TextView) this.findViewById(R.id.cl);
        chart_text = (TextView) this.findViewById(R.id.chart);
        progressIndicator = (AVLoadingIndicatorView) this.findViewById(R.id.progressBar1);
        dateFormatDmy = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        dateFormatDisplay = new SimpleDateFormat("E dd MMM, yyyy", Locale.US);
        // Opened once here; the Route click listeners reuse it to save the train code.
        prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", MODE_PRIVATE);
        // Starts loading: either the offline dialog or the background fetch.
        networkconn();
    }

    public void networkconn() {
        // Relies on the mobile and Wi-Fi checks in isNetworkConnected, not on isOnline.
        boolean isNetworkAvailable = isNetworkConnected(this); //check network connectivity
        if (!isNetworkAvailable) {
            //display alert message
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user must pick Yes to check again or No to
            // close the screen.
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new NetworkRetryListener())
                    .setNegativeButton("No", new NetworkExitListener());
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            // On API 11 and later the task runs on the thread pool executor instead of the default
            // serial one; the empty string argument is not read by doInBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new ProgressAsyncTask().execute();
            }
        }
    }

    /**
     * Checks whether the mobile or the Wi-Fi network is connected.
     */
    public static final boolean isNetworkConnected(final Context context) {
        // Returns false for a null context or a missing ConnectivityManager rather than throwing.
        if (context == null)
            return false;

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        // Only the mobile and Wi-Fi types are asked, so a device connected through any other
        // transport counts as offline here.
        final NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMobileNetworkConnected = false;
        boolean isWifiNetworkConnected = false;

        if (mobileNetworkInfo != null)
            isMobileNetworkConnected = mobileNetworkInfo.isConnected();

        if (wifiNetworkInfo != null)
            isWifiNetworkConnected = wifiNetworkInfo.isConnected();

        return (isMobileNetworkConnected || isWifiNetworkConnected);

    }

    /**
     * Runs the whole check again; if the device is still offline, a fresh dialog is shown, so the
     * user can keep retrying.
     */
    class NetworkRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            networkconn();
        }
    }

    /**
     * Closes this screen when the user declines to connect.
     */
    class NetworkExitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            finish();
        }
    }


    /**
     * Uses the key both as the preferences file name and as the int key inside it; commit writes
     * synchronously before the caller goes on to navigate.
     */
    private void SavePreferences(String key, int count) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, count);
        editor.commit();
    }

    // Reads the int stored under the key in the preferences file of the same name

    private int showPreferences(String key) {

        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Unlike isNetworkConnected, this looks at the active network of any type; the click listeners
     * use it to decide whether to try an ad.
     */
    @Override
    public boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * In-memory copies of the persisted click counters; each click reloads them from preferences
     * before using them.
     */
    int pnrStatusliveCount=0;
    int pnrStatusroutCount=0;
    /**
     * Fetches and parses the page off the main thread and then updates the UI; a new instance is
     * created on each start or retry, because an AsyncTask runs only once.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {

        // true when the PNR page could not be fetched or parsed
        boolean loadFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading indicator; the second block of onPostExecute hides it again
            // whatever the outcome.
            progressIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Intent intent = getIntent();
                // A missing extra gives null here, and that value is sent as the form field.
                String pnrNumber = intent.getStringExtra("pnr");
                int attempt = 0;
                boolean success = false;
                org.jsoup.nodes.Document document = null;
                // Try the request up to three times
                while (!success && attempt <= 2) {
                    try {
                        // Posts the PNR as the form field lccp_pnrno1 with browser-like headers
                        // and a 15-second timeout; a failed attempt throws, is counted, and the
                        // loop tries again, so the worst case is about 45 seconds.
                        document = Jsoup
                                .connect("https://www.trainspnrstatus.com/pnrformcheck.php")
                                .header("Origin", "https://www.trainspnrstatus.com")
                                .header("Upgrade-Insecure-Requests", "1")
                                .header("Content-Type", "application/x-www-form-urlencoded")
                                .header("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36")
                                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                                .header("Referer", "https://www.trainspnrstatus.com/")
                                .data("lccp_pnrno1", pnrNumber)
                                .timeout(15000).post();

                        success = true;
                    } catch (Exception e) {
                        attempt += 1;
                    }
                }
                // If every attempt failed, document is still null, and the select below throws
                // into the catch that sets loadFailed.
                Elements first_table = null;
                Elements second_table = null;

                try {
                    // Both tables are found with the same class selector: index 0 holds the
                    // journey details and index 1 the passengers.
                    first_table = document.select("table.table.table-striped.table-bordered");
                    Element table1 = first_table.get(0);
                    try {
                        if (table1 != null) {
                            // Rows 0 to 4, cells 0 to 3, are read by fixed position. If the page
                            // has fewer rows or cells, get() throws, the catch below sets loadFailed,
                            // and the error dialog is shown instead of partial data.
                            pnrNumberLine = table1.select("tr").get(0).select("td").get(0).text();
                            // Rows 1 and 3 carry header labels and rows 2 and 4 carry the matching
                            // values, read cell by cell in the same column order.
                            trainNumberLabel = table1.select("tr").get(1).select("td").get(0).text();
                            trainNameLabel = table1.select("tr").get(1).select("td").get(1).text();
                            boardingDateLabel = table1.select("tr").get(1).select("td").get(2).text();
                            classLabel = table1.select("tr").get(1).select("td").get(3).text();

                            TrainNo = table1.select("tr").get(2).select("td").get(0).text();
                            TrainName = table1.select("tr").get(2).select("td").get(1).text();
                            boardingDate = table1.select("tr").get(2).select("td").get(2).text();
                            travelClass = table1.select("tr").get(2).select("td").get(3).text();

                            fromLabel = table1.select("tr").get(3).select("td").get(0).text();
                            toLabel = table1.select("tr").get(3).select("td").get(1).text();
                            reservedUptoLabel = table1.select("tr").get(3).select("td").get(2).text();
                            boardingPointLabel = table1.select("tr").get(3).select("td").get(3).text();

                            fromStation = table1.select("tr").get(4).select("td").get(0).text();
                            toStation = table1.select("tr").get(4).select("td").get(1).text();
                            reservedUptoCode = table1.select("tr").get(4).select("td").get(2).text();
                            boardingPointCode = table1.select("tr").get(4).select("td").get(3).text();


                        }

                        try {
                            second_table = document.select("table.table.table-striped.table-bordered");
                            // A page with only one matching table makes get(1) throw, which sets
                            // loadFailed even though the first table was read.
                            Element table2 = second_table.get(1);
                            if (table2 != null) {
                                rowList = new ArrayList<Map<String, Object>>();
                                // Reading stops one row before the end, and the loop starts at 1.
                                // So the header row and the last row are never passenger rows.
                                // Example: a table of 5 rows gives lastRowIndex = 4, so rows 1, 2 and 3
                                // become entries.
                                int lastRowIndex = table2.select("tr").size() - 1;
                                for (int i = 1; i < lastRowIndex; i++) {
                                    Map<String, Object> row = new HashMap<String, Object>();
                                    row.put("Passenger", table2.select("tr").get(i).select("td").get(0).text());
                                    row.put("SeatNo", table2.select("tr").get(i).select("td").get(1).text());
                                    row.put("Class", table2.select("tr").get(i).select("td").get(2).text());

                                    rowList.add(row);
                                }

                                // The last row holds the chart status.
                                chartingStatusLabel = table2.select("tr").get(lastRowIndex).select("td").get(0).text();
                                chartingStatus = table2.select("tr").get(lastRowIndex).select("td").get(1).text();
                            }
                            // loadFailed is cleared only after both tables have been parsed without an
                            // exception. Any failure on the way leaves it true.
                            loadFailed = false;
                        } catch (Exception e) {
                            loadFailed = true;
                        }
                    } catch (Exception e) {
                        loadFailed = true;
                    }
                } catch (Exception e) {
                    loadFailed = true;
                }


            } catch (Exception e) {
                // Catches anything the inner blocks let through, such as a failure reading the
                // intent, so doInBackground itself never throws.
                loadFailed = true;
            }

            // The result is unused; onPostExecute reads the fields set above.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // loadFailed true means the page could not be fetched or did not have the expected table
                // layout.
                if (loadFailed) {
                    // Retry starts a new connectivity check and task; Cancel closes the screen.
                    AlertDialog.Builder adb = new AlertDialog.Builder(EvrotiaPnrStatusResult.this);
                    adb.setTitle("Server Error");
                    adb.setMessage("Server is not responding. Please try again later.");
                    adb.setIcon(R.drawable.ic_notify);
                    adb.setNegativeButton("Cancel", new CancelListener());
                    adb.setPositiveButton("Retry", new RetryListener());

                    adb.create().show();
                } else {
                    // The adapter gets rowList as parsed. It is only reached when loadFailed is false,
                    // which means the second table was parsed.
                    mainactivityrecycle = (RecyclerView) findViewById(R.id.mainactivityrecycle);
                    passengerAdapter = new EvrotiaPnrActivityAdapter(EvrotiaPnrStatusResult.this, rowList);
                    mainactivityrecycle.setNestedScrollingEnabled(false);
                    GridLayoutManager layoutManager = new GridLayoutManager(EvrotiaPnrStatusResult.this, 1, GridLayoutManager.VERTICAL, false);
                    mainactivityrecycle.setLayoutManager(layoutManager);
                    mainactivityrecycle.setAdapter(passengerAdapter);
                    // Each passenger adds a line such as "\nP1: S1 / C1" for Passenger "P1",
                    // SeatNo "S1" and Class "C1"; it is reset first so a second successful load
                    // does not repeat lines.
                    shareExtraText = "";
                    for (Map<String, Object> row : rowList) {
                        shareExtraText += "\n" + row.get("Passenger") + ": " + row.get("SeatNo") + " / " + row.get("Class");
                    }

                    // Shows values as "name (code)"; for example TrainName "X" and TrainNo "123"
                    // give "X (123)".
                    train_text.setText(TrainName + " (" + TrainNo + ")");
                    from_text.setText(fromStation + " (" + boardingPointCode + ")");
                    to_text.setText(toStation + " (" + reservedUptoCode + ")");
                    cl_text.setText(travelClass);
                    date_text.setText(boardingDate);
                    chart_text.setText(chartingStatus);


                }
            } catch (Exception e) {

            }
            // Runs after both outcomes, so the indicator is hidden and the buttons get their
            // listeners even after an error.
            try {
                progressIndicator.setVisibility(View.GONE);
                // Built from what the TextViews show, not from the parsed fields, so after a
                // failure it holds whatever text the views already had.
                pnrDetailsMessage = "Hello,\nPlease Find PNR Details:\n "
                        + train_text.getText().toString() + "from "
                        + from_text.getText().toString() + " To "
                        + to_text.getText().toString() + "on "
                        + date_text.getText().toString();
                chartLine = "\n \n" + chart_text
                        .getText().toString();
                option = (LinearLayout) findViewById(R.id.option);
                // trainNumberLabel comes from row 1 of the first table. Null means that row was never read,
                // so the action buttons are hidden.
                if (trainNumberLabel == null) {
                    option.setVisibility(View.GONE);
                } else {
                    option.setVisibility(View.VISIBLE);

                }

                // Listeners are attached even while the option row is hidden; they are only
                // reachable when it is visible.
                Live_Status = (LinearLayout) findViewById(R.id.Live_Status);

                Live_Status.setOnClickListener(new LiveStatusClickListener());

                Route = (LinearLayout) findViewById(R.id.Route);


                Route.setOnClickListener(new RouteClickListener());

                share = (LinearLayout) findViewById(R.id.share);
                share.setOnClickListener(new ShareClickListener());

            } catch (Exception e) {

            }

        }

        /**
         * Goes through networkconn, so an offline device gets the connectivity dialog again
         * instead of a doomed fetch.
         */
        class RetryListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                networkconn();
            }
        }

        /**
         * Closes this screen from the error dialog.
         */
        class CancelListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        }


        /**
         * Opens the timetable screen. The persisted counter alternates: a stored 0 (or no value)
         * is saved as 1 and the screen opens directly; a stored 1 is reset to 0 and, when online,
         * an interstitial is shown first.
         */
        class RouteClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {

                pnrStatusroutCount=showPreferences("pnrStatusroutCount");
                if(pnrStatusroutCount<=0)
                {
                    pnrStatusroutCount=pnrStatusroutCount+1;
                    SavePreferences("pnrStatusroutCount" , pnrStatusroutCount);
                    Intent intent = new Intent(EvrotiaPnrStatusResult.this, EvrotiaTimeTable.class);
                    try {
                        // Saves "name - number" with asterisks stripped from the train number
                        // under "traincode" before the timetable screen is started.
                        prefs.edit().putString("traincode", TrainName + " - " + TrainNo.replace("*", "").trim()).commit();
                    } catch (Exception e) {
                        prefs.edit().putString("traincode", TrainName + " - " + TrainNo.trim()).commit();

                    }

                    startActivity(intent);
                }
               else if(pnrStatusroutCount==1){
                    pnrStatusroutCount=0;
                    SavePreferences("pnrStatusroutCount", pnrStatusroutCount);
                    if(isOnline()){
                        // The runnable runs two seconds later on the main thread; by then the
                        // lines after this call have created and shown the dialog, so dialog is
                        // set when run dismisses it.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                // The placement id comes from the interstitial_facebook string
                                // resource; Live Status uses a different resource.
                                BhainterstitialAd = new InterstitialAd(EvrotiaPnrStatusResult.this,getResources().getString(R.string.interstitial_facebook));
                                BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        Intent intent = new Intent(EvrotiaPnrStatusResult.this, EvrotiaTimeTable.class);
                                        try {
                                            prefs.edit().putString("traincode", TrainName + " - " + TrainNo.replace("*", "").trim()).commit();
                                        } catch (Exception e) {
                                            prefs.edit().putString("traincode", TrainName + " - " + TrainNo.trim()).commit();

                                        }

                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // On an ad error the ad service is asked to create an
                                        // interstitial, and the timetable screen still opens, so a
                                        // failed ad never blocks navigation.
                                        adService.createInterstitial(EvrotiaPnrStatusResult.this);
                                        Intent intent = new Intent(EvrotiaPnrStatusResult.this, EvrotiaTimeTable.class);
                                        try {
                                            prefs.edit().putString("traincode", TrainName + " - " + TrainNo.replace("*", "").trim()).commit();
                                        } catch (Exception e) {
                                            prefs.edit().putString("traincode", TrainName + " - " + TrainNo.trim()).commit();

                                        }

                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Shows the ad as soon as it has loaded; the dismissed
                                        // callback then handles navigation.
                                        BhainterstitialAd.show();

                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }


                                });
                                BhainterstitialAd.loadAd();

                            }
                        }, 2000);
                        //creating object of dialog
                        dialog = new Dialog(EvrotiaPnrStatusResult.this);
                        //hide title from dialog window
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        //setting up content view to dialog
                        dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                        //setting up layout params
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        //disabling cancel or back button key so that it cannot be closed till or unless dialog dismissed programatically
                        dialog.setCancelable(false);
                        //disabling cancel on touch
                        dialog.setCanceledOnTouchOutside(false);
                        // The dialog layout's container and its loading indicator are made visible
                        // for the wait.
                        LinearLayout dialog_linear = (LinearLayout) dialog.findViewById(R.id.linear1);
                        dialog_linear.setVisibility(View.VISIBLE);
                        AVLoadingIndicatorView progressBar_dialog = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                        progressBar_dialog.smoothToShow();
                        dialog.show();

                    }else {
                        // Offline on the ad turn: no ad is tried and the timetable opens at once,
                        // with the counter already reset to 0.
                        Intent intent = new Intent(EvrotiaPnrStatusResult.this, EvrotiaTimeTable.class);
                        try {
                            prefs.edit().putString("traincode", TrainName + " - " + TrainNo.replace("*", "").trim()).commit();
                        } catch (Exception e) {
                            prefs.edit().putString("traincode", TrainName + " - " + TrainNo.trim()).commit();

                        }

                        startActivity(intent);
                    }
                }
            }
        }

        /**
         * Opens the live status screen with the same alternating counter, kept under its own key,
         * and the same ad flow as the Route listener.
         */
        class LiveStatusClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                pnrStatusliveCount=showPreferences("pnrStatusliveCount");
                if(pnrStatusliveCount<=0)
                {
                    pnrStatusliveCount=pnrStatusliveCount+1;
                    SavePreferences("pnrStatusliveCount" , pnrStatusliveCount);
                    Intent intent = new Intent(EvrotiaPnrStatusResult.this, EvrotiaLiveStatusResult.class);
                    try {
                        // Passes "name-number" as the src extra, with no asterisk stripping,
                        // unlike the Route listener.
                        intent.putExtra("src", TrainName + "-" + TrainNo);
                    } catch (Exception e) {
                        intent.putExtra("src", TrainNo.trim());

                    }

                    startActivity(intent);
                }
                else if(pnrStatusliveCount==1){
                    // Resetting to 0 here means every other click goes through the ad path.
                    pnrStatusliveCount=0;
                    SavePreferences("pnrStatusliveCount", pnrStatusliveCount);
                    if(isOnline()){
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                // Uses the interstitial_facebook2 string resource as the placement
                                // id for this button.
                                BhainterstitialAd = new InterstitialAd(EvrotiaPnrStatusResult.this,getResources().getString(R.string.interstitial_facebook2));
                                BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        Intent intent = new Intent(EvrotiaPnrStatusResult.this, EvrotiaLiveStatusResult.class);
                                        try {
                                            intent.putExtra("src", TrainName + "-" + TrainNo);
                                        } catch (Exception e) {
                                            intent.putExtra("src", TrainNo.trim());

                                        }

                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // Even when the ad fails, the live status screen is still
                                        // opened.
                                        adService.createInterstitial(EvrotiaPnrStatusResult.this);
                                        Intent intent = new Intent(EvrotiaPnrStatusResult.this, EvrotiaLiveStatusResult.class);
                                        try {
                                            intent.putExtra("src", TrainName + "-" + TrainNo);
                                        } catch (Exception e) {
                                            intent.putExtra("src", TrainNo.trim());

                                        }

                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        BhainterstitialAd.show();

                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }

                                });
                                BhainterstitialAd.loadAd();

                            }
                        }, 2000);
                        //creating object of dialog
                        dialog = new Dialog(EvrotiaPnrStatusResult.this);
                        //hide title from dialog window
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        //setting up content view to dialog
                        dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                        //setting up layout params
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        //disabling cancel or back button key so that it cannot be closed till or unless dialog dismissed programatically
                        dialog.setCancelable(false);
                        //disabling cancel on touch
                        dialog.setCanceledOnTouchOutside(false);
                        LinearLayout dialog_linear = (LinearLayout) dialog.findViewById(R.id.linear1);
                        dialog_linear.setVisibility(View.VISIBLE);
                        AVLoadingIndicatorView progressBar_dialog = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                        progressBar_dialog.smoothToShow();
                        dialog.show();

                    }else {
                        // Offline on the ad turn: the live status screen opens at once with no ad.
                        Intent intent = new Intent(EvrotiaPnrStatusResult.this, EvrotiaLiveStatusResult.class);
                        try {
                            intent.putExtra("src", TrainName + "-" + TrainNo);
                        } catch (Exception e) {
                            intent.putExtra("src", TrainNo.trim());

                        }

                        startActivity(intent);
                    }
                }
            }
        }

        /**
         * Sends the PNR summary as plain text through the system chooser.
         */
        class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(
                        Intent.ACTION_SEND);
                String shareBodyText;
                shareIntent.setType("text/plain");
                // The body is built from values captured in onPostExecute.
                shareBodyText = pnrDetailsMessage + "\n" + shareExtraText + "\n" + chartLine + "\nSend from:Railway App\n" + "download http://play.google.com/store/apps/details?"
                        + "id=com.indian.railway.live.train.running.pnr.status.enquiry";
                shareIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Indain railways  App");
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        shareBodyText);
                // The chooser lets the user choose the app to send with, rather than the system
                // picking a default.
                startActivity(Intent.createChooser(
                        shareIntent,
                        "Send PNR status"));
            }
        }
    }
}
