/*
 * Shows the fares between two stations whose ids and names arrive as intent extras. onCreate binds
 * the views, starts the loading indicator and hands the banner views to adService. It then
 * launches DataAsyncTask, which reads a dash-separated fare string for the station pair from
 * EvrotiaBangaloreDataAdapter off the main thread and fills three price fields. The progress bar
 * is shown in onPreExecute and hidden in onPostExecute, so it covers only the database read.
 */
package com.evrotia.trainstatuslivenew.metro.bangalore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

public class EvrotiaFareDetails extends AppCompatActivity {

    String src_id, src_name, dst_id, dst_name;

    TextView from_to, token_price, yearly_price, group_price;

    ProgressBar progressBar;

    SharedPreferences prefs;

    Bhavil_AdService adService = new Bhavil_AdService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_fare_details);

        // A missing extra gives null; src_id and dst_id go unchanged to the fare query, while the
        // names only build the heading.
        src_id = getIntent().getStringExtra("src_id");
        src_name = getIntent().getStringExtra("src_name");
        dst_id = getIntent().getStringExtra("dst_id");
        dst_name = getIntent().getStringExtra("dst_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Fare details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.smoothToShow();

        LinearLayout ll_startad = (LinearLayout)findViewById(R.id.ll_startad);
        RelativeLayout native_banner_ad_container = (RelativeLayout)findViewById(R.id.native_banner_ad_container);

        adService.nativeBannerAds(EvrotiaFareDetails.this, native_banner_ad_container, avi, ll_startad);

        prefs = getSharedPreferences(EvrotiaConstants.PREFS_NAME, Context.MODE_PRIVATE);

        from_to = (TextView)findViewById(R.id.from_to);
        from_to.setText(src_name + " -> " + dst_name);

        token_price = (TextView)findViewById(R.id.token_price);
        yearly_price = (TextView)findViewById(R.id.yearly_price);
        group_price = (TextView)findViewById(R.id.group_price);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // On API 11 and above the task goes to the shared thread pool, so it runs alongside other
        // AsyncTasks instead of queuing on the serial default executor; doInBackground never reads
        // the empty-string argument.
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
         * Boxed so onPostExecute can tell a never-set field (null) from a parsed value; they are
         * written on the background thread and read on the main thread after it finishes.
         */
        Float token_fare = null, stored_fare = null, group_fare = null;

        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... keywords) {

            EvrotiaBangaloreDataAdapter metroDbAdapter = new EvrotiaBangaloreDataAdapter(EvrotiaFareDetails.this);
            // createDatabase is called before open on every run, and the adapter is closed as soon
            // as the single fare string is read.
            metroDbAdapter.createDatabase();
            metroDbAdapter.open();

            String temp_fare = metroDbAdapter.get_fare(src_id, dst_id);
            metroDbAdapter.close();
            // The fare string must hold at least three dash-separated numbers; for example
            // "10-9.5-8" gives token 10.0, stored 9.5 and a group base of 8.
            String[] fareParts = temp_fare.split("-");

            token_fare = Float.parseFloat(fareParts[0]);
            stored_fare = Float.parseFloat(fareParts[1]);

            // The third part is multiplied by 25, so a base of 8 shows as 200.0.
            group_fare = Float.parseFloat(fareParts[2]) * 25;

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (token_fare != null) {
                // Each price is formatted to one decimal place between the R.string.Rs prefix and
                // a "/-" suffix, so 9.5 becomes prefix + "9.5/-".
                token_price.setText(getResources().getString(R.string.Rs) + String.format("%.1f", token_fare) + "/-");
            }

            if (stored_fare != null) {
                yearly_price.setText(getResources().getString(R.string.Rs) + String.format("%.1f", stored_fare) + "/-");
            }

            if (group_fare != null) {
                group_price.setText(getResources().getString(R.string.Rs) + String.format("%.1f", group_fare) + "/-");
            }

            progressBar.setVisibility(View.GONE);
        }
    }
}
