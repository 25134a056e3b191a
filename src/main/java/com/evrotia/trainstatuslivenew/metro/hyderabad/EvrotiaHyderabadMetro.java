/*
 * Lets the user pick a Hyderabad metro source and destination station and then opens the route
 * screen for that pair. onCreate builds the views and starts ProgressAsyncTask, which reads
 * station rows from the database off the main thread into two parallel lists of ids and display
 * names. The click listeners are attached only once that task finishes. The source and destination
 * fields open a station list fragment in the frame, and setSource and setDestination let other
 * code write a chosen name into those fields. The search button alternates, through a counter kept
 * in shared preferences, between opening the route screen at once and first loading and showing an
 * interstitial ad.
 */
package com.evrotia.trainstatuslivenew.metro.hyderabad;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The station list, the fields and the search logic all share this activity's fields, so the
 * task's inner listener classes read and write them directly.
 */
public class EvrotiaHyderabadMetro extends AppCompatActivity {

    /**
     * A new ad object is built on each ad-path click, and onAdLoaded refers back to this field to
     * show it.
     */
    public InterstitialAd BhainterstitialAd;
    /**
     * Blocking dialog shown while ProgressAsyncTask loads stations.
     */
    private ProgressDialog pDialog;
    /**
     * Preferences file named by EvrotiaConstants.PREFS_NAME. The background task reads its "lang"
     * key, so it must be assigned before the task starts. The search counter is kept elsewhere, in
     * its own file; see SavePreferences.
     */
    SharedPreferences prefs;
    Bhavil_AdService adService = new Bhavil_AdService();
    private LinearLayout content;
    /**
     * Spinner dialog covering the delay before an ad loads. It is created only on an online
     * ad-path click, and either the delayed Runnable or onDestroy dismisses it.
     */
    Dialog dialog;
    /**
     * Main-thread handler that delays the interstitial load by 2000 ms; onDestroy clears anything
     * still queued on it.
     */
    Handler handler = new Handler();

    EditText source_spinner, destination_spinner;
    Button btn_search_train;

    /**
     * Text last read from the two fields by the search listener, used both for the name lookup and
     * as intent extras.
     */
    String destination_item = null, source_item = null;

    /**
     * In-memory copy of the persisted search counter, read again from storage on every click.
     */
    int hyderabadMetroCount=0;

    /**
     * Holds the station list fragment; its visibility decides what the back button does.
     */
    FrameLayout frame;


    @Override
    protected void onDestroy() {
        // Drops a still-pending ad Runnable so that run() does not fire after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // The null check matters because dialog exists only after an online ad-path click.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_hyderabadmetro);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Hyderabad metro");
            setSupportActionBar(toolbar);
            // The up arrow shown here is handled in onOptionsItemSelected, which finishes the
            // activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
            avi.smoothToShow();

            LinearLayout ll_banner_ad = (LinearLayout)findViewById(R.id.ll_startad);
            RelativeLayout fb_nativeAdContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
            // Hands the banner container, the native ad container and the loading indicator to
            // adService, which decides what to do with them.
            adService.nativeBannerAds(EvrotiaHyderabadMetro.this, fb_nativeAdContainer, avi, ll_banner_ad);

            // Must exist before ProgressAsyncTask starts, because onPreExecute configures and
            // shows it.
            pDialog = new ProgressDialog(this);
            prefs =getSharedPreferences(EvrotiaConstants.PREFS_NAME, MODE_PRIVATE);
            content=(LinearLayout)findViewById(R.id.content);
            // The form starts visible and the list frame hidden. The source and destination
            // listeners and crossClickedFromFragment swap the two.
            content.setVisibility(View.VISIBLE);
            frame=(FrameLayout)findViewById(R.id.frame);
            frame.setVisibility(View.GONE);

            source_spinner = (EditText) findViewById(R.id.central_source_spinner);
            destination_spinner = (EditText) findViewById(R.id.central_destination_spinner);
            btn_search_train = (Button) findViewById(R.id.btn_search_train);
            //ProgressAsyncTask is class extends AsyncTask which is done in background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing behind them. The empty string argument is never read by doInBackground.
                new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                // On older platforms plain execute is used.
                new ProgressAsyncTask().execute();
            }

        }catch (Exception e){}
    }

    /**
     * Loads station data and owns the lists the rest of the screen depends on. The listener
     * classes are nested inside it so they can read its ID and STATION_NAME lists.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Raw rows from get_stations_list. Each row maps column names such as SId or SNameEnglish
         * to values.
         */
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        /**
         * ID and STATION_NAME are parallel lists: position i in both comes from row i. An index
         * found by name in STATION_NAME therefore selects the matching id in ID.
         */
        ArrayList<String> ID = new ArrayList<String>();
        ArrayList<String> STATION_NAME = new ArrayList<String>();

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle("Please wait");
            pDialog.setMessage("Loading");
            pDialog.setIcon(R.drawable.find_trains_grid);
            pDialog.setCancelable(false);
            // showDialog skips the call if the dialog is already on screen.
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                //Creating an object for the Database Adapter class
                EvrotiaHyderabadDataAdapter db = new EvrotiaHyderabadDataAdapter(EvrotiaHyderabadMetro.this);
                //Creating a Database
                db.createDatabase();
                //Opening the Database to perform the SQL queries
                db.open();
                // Rows are read only after createDatabase and open have run on the same adapter.
                data = db.get_stations_list();

                //Collecting the station ids
                for (int i = 0; i < data.size(); i++) {
                    // Ids are stored in row order, matching the name loops below.
                    ID.add(data.get(i).get("SId"));

                }
                // Language code from prefs, "en" when unset. The comparison ignores case, so "HI"
                // also picks the Hindi column.
                String lang = prefs.getString("lang","en");
                // Exactly one of the three loops fills STATION_NAME, which keeps it the same
                // length and order as ID.
                if(lang.equalsIgnoreCase("hi")) {
                    for (int i = 0; i < data.size(); i++) {

                        STATION_NAME.add(data.get(i).get("SNameHindi"));

                    }
                } else if(lang.equalsIgnoreCase("te")) {
                    for (int i = 0; i < data.size(); i++) {

                        STATION_NAME.add(data.get(i).get("SNameTelugu"));

                    }
                } else {
                    // Any other code, including the default "en", uses the English names.
                    for (int i = 0; i < data.size(); i++) {

                        STATION_NAME.add(data.get(i).get("SNameEnglish"));

                    }
                }

            }catch (Exception e){}

            // The result is not used; onPostExecute reads the lists directly.
            return null;
        }



        /**
         * Runs on the main thread after loading. Because the listeners are attached only here,
         * taps on the fields or the button before loading ends have no effect.
         */
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
            source_spinner.setOnClickListener(new SourceClickListener());
            destination_spinner.setOnClickListener(new DestinationClickListener());
            btn_search_train.setOnClickListener(new SearchButtonClickListener());
            }catch (Exception e){}

            // Closing progress dialog
            hideDialog();
        }

        /**
         * Opens the station list so the user can choose the source.
         */
        class SourceClickListener implements View.OnClickListener {
            public void onClick(View v) {

                // An empty list means no names were loaded, so the user gets "Try again" instead
                // of an empty picker.
                if (STATION_NAME.size()>0) {
                    frame.setVisibility(View.VISIBLE);
                    // The form is made INVISIBLE here, which keeps its layout space, while the
                    // destination path uses GONE.
                    content.setVisibility(View.INVISIBLE);
                    Bundle bundle=new Bundle();
                    // "click" tells the fragment which field the pick is for, "SOURCE" here and
                    // "DESTINATION" in the other listener.
                    bundle.putString("click", "SOURCE");
                    bundle.putStringArrayList("stations_list",STATION_NAME);
                    FragmentManager fragmentManager= getSupportFragmentManager();

                    EvrotiaMetro_StationListFragment metrolistFragment =new EvrotiaMetro_StationListFragment();
                    metrolistFragment.setArguments(bundle);
                    // Uses add under the tag that crossClickedFromFragment later looks up to
                    // remove it.
                    fragmentManager.beginTransaction().add(R.id.frame,metrolistFragment, "MetroListFragmentTag").commit();

                }
                else
                    Toast.makeText(EvrotiaHyderabadMetro.this, "Try again", Toast.LENGTH_LONG).show();

            }
        }

        /**
         * Same flow as SourceClickListener, but for the destination field.
         */
        class DestinationClickListener implements View.OnClickListener {
            public void onClick(View v) {
                if (STATION_NAME.size()>0) {
                    frame.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                    Bundle bundle=new Bundle();
                    bundle.putString("click", "DESTINATION");
                    bundle.putStringArrayList("stations_list",STATION_NAME);
                    FragmentManager fragmentManager= getSupportFragmentManager();

                    EvrotiaMetro_StationListFragment metrolistFragment =new EvrotiaMetro_StationListFragment();
                    metrolistFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().add(R.id.frame,metrolistFragment, "MetroListFragmentTag").commit();

                }
                else
                    Toast.makeText(EvrotiaHyderabadMetro.this, "Try again", Toast.LENGTH_LONG).show();

            }
        }

        /**
         * Search button handler. The persisted counter makes clicks alternate between a direct
         * route launch and one that goes through an interstitial ad.
         */
        class SearchButtonClickListener implements View.OnClickListener{

            @Override
            public void onClick(View view) {

                // Read from its own preferences file, 0 when absent. The first click reads 0,
                // stores 1 and launches directly. The second reads 1, stores 0 and takes the ad
                // path. The third reads 0 again. A stored value above 1 matches neither branch.
                hyderabadMetroCount=showPreferences("hyderabadMetroCount");
                if(hyderabadMetroCount<=0) {
                    hyderabadMetroCount++;
                    // Saved before validation, so a click that fails validation still uses up its
                    // turn.
                    SavePreferences("hyderabadMetroCount", hyderabadMetroCount);
                    source_item = source_spinner.getText().toString();
                    destination_item = destination_spinner.getText().toString();
                    // Checks run in order: empty source, then empty destination, then equal names
                    // after trimming. Only the first failing check shows a toast.
                    if (source_item.trim().isEmpty())
                        Toast.makeText(EvrotiaHyderabadMetro.this, "Enter source", Toast.LENGTH_LONG).show();
                    else if (destination_item.trim().isEmpty())
                        Toast.makeText(EvrotiaHyderabadMetro.this, "Enter destination", Toast.LENGTH_LONG).show();
                    else if (source_item.trim().equals(destination_item.trim()))
                        Toast.makeText(EvrotiaHyderabadMetro.this, "source destination can't same", Toast.LENGTH_LONG).show();
                    else {
                        // The lookup uses the untrimmed text, so it matches only text equal to a
                        // list entry. A name at position 3 of STATION_NAME yields ID.get(3) as its
                        // id.
                        int source_index = STATION_NAME.indexOf(source_item);
                        int destination_index = STATION_NAME.indexOf(destination_item);

                        // The route screen receives both station ids and both names as extras.
                        Intent intent = new Intent(EvrotiaHyderabadMetro.this, EvrotiaMetroRoutes.class);
                        intent.putExtra("src_id", ID.get(source_index));
                        intent.putExtra("src_name", source_item);
                        intent.putExtra("dst_id", ID.get(destination_index));
                        intent.putExtra("dst_name", destination_item);
                        startActivity(intent);
                    }

                }
                else if(hyderabadMetroCount==1)
                {
                    // Reset to 0 so the next click takes the direct path again.
                    hyderabadMetroCount=0;
                    SavePreferences("hyderabadMetroCount", hyderabadMetroCount);
                    // When offline, the ad is skipped and the else branch searches at once.
                    if (isOnline()) {
                        // The Runnable is queued first but runs on the main thread 2000 ms later,
                        // after this onClick has created and shown dialog below. So dialog is set
                        // by the time run() dismisses it.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                // The placement id comes from a string resource.
                                BhainterstitialAd = new InterstitialAd(EvrotiaHyderabadMetro.this, getResources().getString(R.string.interstitial_facebook2));
                                BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {

                                        // After the user closes the ad, runs the same validation
                                        // and launch as the direct path, using the fields' current
                                        // text.
                                        source_item = source_spinner.getText().toString();
                                        destination_item = destination_spinner.getText().toString();
                                        if (source_item.trim().isEmpty())
                                            Toast.makeText(EvrotiaHyderabadMetro.this, "Enter source", Toast.LENGTH_LONG).show();
                                        else if (destination_item.trim().isEmpty())
                                            Toast.makeText(EvrotiaHyderabadMetro.this, "Enter destination", Toast.LENGTH_LONG).show();
                                        else if (source_item.trim().equals(destination_item.trim()))
                                            Toast.makeText(EvrotiaHyderabadMetro.this, "source destination can't same", Toast.LENGTH_LONG).show();
                                        else {
                                            int source_index = STATION_NAME.indexOf(source_item);
                                            int destination_index = STATION_NAME.indexOf(destination_item);

                                            Intent intent = new Intent(EvrotiaHyderabadMetro.this, EvrotiaMetroRoutes.class);
                                            intent.putExtra("src_id", ID.get(source_index));
                                            intent.putExtra("src_name", source_item);
                                            intent.putExtra("dst_id", ID.get(destination_index));
                                            intent.putExtra("dst_name", destination_item);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // On a load failure it hands off to
                                        // adService.createInterstitial, then still runs the
                                        // search.
                                        adService.createInterstitial(EvrotiaHyderabadMetro.this);

                                        source_item = source_spinner.getText().toString();
                                        destination_item = destination_spinner.getText().toString();
                                        if (source_item.trim().isEmpty())
                                            Toast.makeText(EvrotiaHyderabadMetro.this, "Enter source", Toast.LENGTH_LONG).show();
                                        else if (destination_item.trim().isEmpty())
                                            Toast.makeText(EvrotiaHyderabadMetro.this, "Enter destination", Toast.LENGTH_LONG).show();
                                        else if (source_item.trim().equals(destination_item.trim()))
                                            Toast.makeText(EvrotiaHyderabadMetro.this, "source destination can't same", Toast.LENGTH_LONG).show();
                                        else {
                                            int source_index = STATION_NAME.indexOf(source_item);
                                            int destination_index = STATION_NAME.indexOf(destination_item);

                                            Intent intent = new Intent(EvrotiaHyderabadMetro.this, EvrotiaMetroRoutes.class);
                                            intent.putExtra("src_id", ID.get(source_index));
                                            intent.putExtra("src_name", source_item);
                                            intent.putExtra("dst_id", ID.get(destination_index));
                                            intent.putExtra("dst_name", destination_item);
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Shows the ad as soon as it loads; closing it leads to
                                        // onInterstitialDismissed, which continues the search.
                                        BhainterstitialAd.show();
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }
                                });
                                // Starts the load; results come back through the listener set
                                // above.
                                BhainterstitialAd.loadAd();

                            }
                        }, 2000);

                        // Untitled spinner dialog shown during the 2000 ms wait. With both cancel
                        // flags false, neither back nor an outside tap closes it.
                        dialog = new Dialog(EvrotiaHyderabadMetro.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                        // Wrap-content sizing fits the window to the spinner layout.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                        LinearLayout linearlayout = (LinearLayout) dialog.findViewById(R.id.linear1);
                        linearlayout.setVisibility(View.VISIBLE);

                        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                        avi.smoothToShow();

                        dialog.show();
                    }

                    else {
                        // Offline path: the same checks, then an immediate launch.
                        source_item = source_spinner.getText().toString();
                        destination_item = destination_spinner.getText().toString();
                        if (source_item.trim().isEmpty())
                            Toast.makeText(EvrotiaHyderabadMetro.this, "Enter source", Toast.LENGTH_LONG).show();
                        else if (destination_item.trim().isEmpty())
                            Toast.makeText(EvrotiaHyderabadMetro.this, "Enter destination", Toast.LENGTH_LONG).show();
                        else if (source_item.trim().equals(destination_item.trim()))
                            Toast.makeText(EvrotiaHyderabadMetro.this, "source destination can't same", Toast.LENGTH_LONG).show();
                        else {
                            int source_index = STATION_NAME.indexOf(source_item);
                            int destination_index = STATION_NAME.indexOf(destination_item);

                            Intent intent = new Intent(EvrotiaHyderabadMetro.this, EvrotiaMetroRoutes.class);
                            intent.putExtra("src_id", ID.get(source_index));
                            intent.putExtra("src_name", source_item);
                            intent.putExtra("dst_id", ID.get(destination_index));
                            intent.putExtra("dst_name", destination_item);
                            startActivity(intent);
                        }
                    }

                    }
                }


        }
    }

    /**
     * Closes the station list by removing the tagged fragment and showing the form again.
     * onBackPressed also calls it.
     */
    public void crossClickedFromFragment()
    {
        FragmentManager fm=getSupportFragmentManager();
        Fragment f= fm.findFragmentByTag("MetroListFragmentTag");
        fm.beginTransaction().remove(f).commit();
        frame.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

    }

    /**
     * Puts a picked station name in the source field. The search listener later looks up this
     * exact text in STATION_NAME.
     */
    public void setSource(String text)
    {
        source_spinner.setText(text);
    }

    /**
     * Destination counterpart of setSource.
     */
    public void setDestination(String text)
    {
        destination_spinner.setText(text);
    }

    /**
     * The isShowing guard means repeated calls don't show it twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    /**
     * Dismisses only if showing, so calling it more than once is harmless.
     */
    public void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the list is open, back closes the list instead of leaving the screen.
        if(frame.getVisibility()==View.VISIBLE)
        {
            crossClickedFromFragment();
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes this activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item); }
    }

    /**
     * Uses a preferences file named after the key itself, separate from prefs. commit writes
     * synchronously, so the next click's showPreferences sees the new value.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    /**
     * Reads from the same per-key file and returns 0 if nothing was stored.
     */
    private int showPreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, MODE_PRIVATE);
        int value = sharedPreferences.getInt(key, 0);
        return value;
    }

    /**
     * True only when an active network exists and reports both connected and available. The search
     * listener uses it to decide whether to try the ad.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

}
