/*
 * Shows the metro route between two stations whose ids and names arrive as intent extras (src_id,
 * dst_id, src_name, dst_name). onCreate sets up the toolbar, loading indicator, native banner ad
 * and preferences, then starts ProgressAsyncTask. The task's onPreExecute shows a progress dialog
 * and looks up the views. doInBackground queries EvrotiaHyderabadDataAdapter for the route rows,
 * distance, time and fare. onPostExecute fills both lists and the summary text views, then hides
 * the dialog. Results pass between the task's steps only through its fields.
 */
package com.evrotia.trainstatuslivenew.metro.hyderabad;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaConstants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaMetroRoutes extends AppCompatActivity {

    EvrotiaNonScrollListView metro_routes_lv, train_interchange_lv;
    private ProgressDialog pDialog;
    SharedPreferences prefs;
    TextView fare,time,distance,switches;

    Bhavil_AdService adService=new Bhavil_AdService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_hyderabadmetro_routes);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // If either name extra is missing, string concatenation puts the text "null" into the
            // title.
            toolbar.setTitle(getIntent().getStringExtra("src_name") + " -> " + getIntent().getStringExtra("dst_name"));

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
            avi.smoothToShow();
            LinearLayout ll_startad=(LinearLayout)findViewById(R.id.ll_startad);
            RelativeLayout native_banner_ad_container=(RelativeLayout)findViewById(R.id.native_banner_ad_container);
            adService.nativeBannerAds(this,native_banner_ad_container,avi,ll_startad);
            // prefs must be assigned before the task starts, because doInBackground reads the
            // language from it.
            prefs= getSharedPreferences(EvrotiaConstants.PREFS_NAME, MODE_PRIVATE);

            // From Honeycomb on, running on THREAD_POOL_EXECUTOR keeps this task from queuing
            // behind other AsyncTasks. The "" argument is ignored by doInBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                new ProgressAsyncTask().execute();

        }catch(Exception e){

        }
    }
    // Converts seconds to minutes, rounding half a minute or more up
    private String convertSecToMin(int secs) {
        // Example: 150 secs gives 2 minutes with 30 seconds left, which rounds up to "3". 89 secs
        // gives 1 minute with 29 left, which stays "1". A negative remainder falls through to the
        // plain quotient.
        String mins = "0";
        int minutes = secs / 60;
        int seconds = secs % 60;
        if (seconds != 0 && seconds >= 0) {
            if (seconds >= 30) {
                minutes = minutes + 1;
                mins = String.valueOf(minutes);
            } else {
                mins = String.valueOf(minutes);
            }
        } else {
            mins = String.valueOf(minutes);
        }
        return mins;
    }
    /**
     * pDialog is only created in onPreExecute, so calling this before the task starts throws a
     * NullPointerException.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    /**
     * Called at the end of onPostExecute, after the results are displayed.
     */
    public void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Rows returned by get_route, in travel order.
         */
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        /**
         * Interior route rows whose "intersector" value is "1", used as the interchange list.
         */
        ArrayList<HashMap<String, String>> intersector_data = new ArrayList<HashMap<String, String>>();
        /**
         * Every station id between source and destination inclusive, each wrapped in single
         * quotes.
         */
        ArrayList<String> stations = new ArrayList<String>();
        String src_id, dst_id,station_column, time_str, distance_str, fare_str,lang;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the UI thread. Its title and message are literal strings, not
            // resources.
            pDialog=new ProgressDialog(EvrotiaMetroRoutes.this);
            pDialog.setTitle("please_wait");
            pDialog.setMessage("loading");
            pDialog.setIcon(R.drawable.find_trains_grid);
            pDialog.setCancelable(false);
            showDialog();

            // Views are looked up here on the UI thread so that onPostExecute can fill them.
            metro_routes_lv = (EvrotiaNonScrollListView) findViewById(R.id.metro_routes_lv);
            train_interchange_lv = (EvrotiaNonScrollListView) findViewById(R.id.train_interchange_lv);
            fare = (TextView) findViewById(R.id.fare);
            time = (TextView) findViewById(R.id.time);
            distance = (TextView) findViewById(R.id.distance);
            switches = (TextView) findViewById(R.id.switches);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                src_id = getIntent().getStringExtra("src_id");
                dst_id = getIntent().getStringExtra("dst_id");
                EvrotiaHyderabadDataAdapter dataHelper = new EvrotiaHyderabadDataAdapter(EvrotiaMetroRoutes.this);
                dataHelper.createDatabase();
                dataHelper.open();
                // Language defaults to "en". "hi" selects the Hindi name column, "te" the Telugu
                // one, and any other value English.
                lang= prefs.getString("lang","en");
                station_column="SNameEnglish";
                if(lang.equalsIgnoreCase("hi")){
                    station_column="SNameHindi";
                }else if(lang.equalsIgnoreCase("te")){
                    station_column="SNameTelugu";
                }else{
                    station_column="SNameEnglish";
                }
                // Every "S" is stripped from the id, so "S12" becomes 12. A non-numeric id throws,
                // and the catch below leaves all results empty.
                int src = Integer.parseInt(src_id.replace("S", ""));
                int dst = Integer.parseInt(dst_id.replace("S", ""));
                String order = "ASC";
                // Example: source S7 and destination S3 collect 'S3' through 'S7' with order DESC,
                // so the route lists from the source downward.
                if (src > dst) {
                    for (int i = dst; i <= src; i++) {
                        stations.add("'S" + String.valueOf(i) + "'");
                    }
                    order = "DESC";
                } else {
                    for (int i = src; i <= dst; i++) {
                        stations.add("'S" + String.valueOf(i) + "'");
                    }
                }
                data = dataHelper.get_route(stations, order,station_column);
                distance_str = dataHelper.get_distance(stations);
                time_str = dataHelper.get_time(stations);
                // Fare is looked up from the distance string, not from the station list.
                fare_str = dataHelper.get_fare(distance_str);
                dataHelper.close();

                // Skipping the first and last rows keeps the source and destination from counting
                // as interchanges. With 5 rows, only indices 1 to 3 are checked. A row without an
                // "intersector" key throws, leaving the list partly built.
                for (int i = 1; i < data.size() - 1; i++) {
                    if (data.get(i).get("intersector").equalsIgnoreCase("1")) {
                        intersector_data.add(data.get(i));
                    }
                }
            } catch (Exception e) {

            }
            // Nothing is returned; onPostExecute reads the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                EvrotiaCustomAdapterMetroRoute adapter = new EvrotiaCustomAdapterMetroRoute(data, EvrotiaMetroRoutes.this);
                metro_routes_lv.setAdapter(adapter);
                // The interchange list is only set for routes of three or more stations. Shorter
                // routes show 0 switches.
                if(stations.size()>2) {
                    EvrotiaCustomAdapterMetroRouteInterchange interchange_adapter = new EvrotiaCustomAdapterMetroRouteInterchange(intersector_data, EvrotiaMetroRoutes.this);
                    train_interchange_lv.setAdapter(interchange_adapter);
                    switches.setText(String.valueOf(intersector_data.size()));
                }else{
                    switches.setText(String.valueOf(0));
                }
                distance.setText(distance_str);
                // If time_str is null or not numeric, parseInt throws and the fare is never set.
                time.setText(convertSecToMin(Integer.parseInt(time_str)));
                fare.setText(getResources().getString(R.string.Rs)+fare_str);
            } catch (Exception e) {

            }
            // Called outside the try, so the dialog is dismissed even when filling the views
            // fails.
            hideDialog();

        }

    }

}
