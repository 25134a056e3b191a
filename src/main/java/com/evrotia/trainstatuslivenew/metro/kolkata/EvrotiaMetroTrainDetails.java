/*
 * Shows the trains between two Kolkata metro stations for a chosen time and direction. onCreate
 * reads six intent extras, puts the two display names in the header and toolbar, and starts
 * ProgressAsyncTask. That task queries EvrotiaKolkataDataAdapter on a background thread using the
 * lookup values, time and direction. onPostExecute then shows either the no-trains image or a list
 * built by EvrotiaCustomAdapterMetro, and tapping a row opens EvrotiaKolkataMetroRoute. The
 * progress dialog is created in onCreate, shown in onPreExecute and hidden in onPostExecute, so it
 * must exist before the task starts.
 */
package com.evrotia.trainstatuslivenew.metro.kolkata;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class EvrotiaMetroTrainDetails extends AppCompatActivity {
    TextView src_text,dst_text;
    ListView available_trains_list;
    LinearLayout map_btn;
    /**
     * src and dst are the display names shown to the user, while src_value, dst_value, time and
     * up_down are the values passed to the query. All are read once from the intent and are null
     * if an extra is missing.
     */
    String src,dst,src_value,dst_value,time,up_down;
    private ProgressDialog pDialog;
    Bhavil_AdService adService = new Bhavil_AdService();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.evrotia_activity_kolkata_metro_train_details);
        src = getIntent().getStringExtra("SOURCE");
        dst = getIntent().getStringExtra("DESTINATION");
        src_value = getIntent().getStringExtra("source_value");
        dst_value = getIntent().getStringExtra("destination_value");
        time = getIntent().getStringExtra("time");
        up_down = getIntent().getStringExtra("updown");

        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avLoadingIndicatorView.smoothToShow();

        LinearLayout ll_startad = (LinearLayout)findViewById(R.id.ll_startad);
        RelativeLayout nativeBannerAdContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(this, nativeBannerAdContainer, avLoadingIndicatorView, ll_startad);

        src_text = findViewById(R.id.src);
        dst_text = findViewById(R.id.dst);
        src_text.setText(src);
        dst_text.setText(dst);

        // Progress dialog
        pDialog = new ProgressDialog(this);
        // The dialog is only created here; onPreExecute sets its text and shows it, so the task
        // must not start before this line.
        available_trains_list = (ListView) findViewById(R.id.available_trains_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(src + " -> " + dst);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // executeOnExecutor with THREAD_POOL_EXECUTOR keeps this task from waiting behind other
        // AsyncTasks on the serial default executor. The "" argument is not read by
        // doInBackground.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }else {
            new ProgressAsyncTask().execute();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the up arrow enabled in onCreate; it closes this screen, and any
        // other item is passed to super.
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    /**
     * The isShowing check means repeated calls show the dialog only once, and hideDialog likewise
     * dismisses it only once.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    public void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {

        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            data.removeAll(data);
            pDialog.setTitle("Please wait");
            pDialog.setMessage("loading");
            pDialog.setIcon(R.drawable.find_trains_grid);
            // The dialog is not cancelable, so it stays on screen until onPostExecute calls
            // hideDialog.
            pDialog.setCancelable(false);
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // createDatabase is called before open, and both run before get_trains. This method
            // runs off the UI thread, so no view is touched here.
            EvrotiaKolkataDataAdapter dataAdapter = new EvrotiaKolkataDataAdapter(EvrotiaMetroTrainDetails.this);
            dataAdapter.createDatabase();
            dataAdapter.open();
            // The field is replaced with the query result and read in onPostExecute, which
            // AsyncTask runs on the UI thread after this method returns.
            data = dataAdapter.get_trains(src_value, dst_value, time, up_down);
            return null;
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                ImageView no_trains_img = (ImageView)findViewById(R.id.no_trains_img);
                // An empty result shows the image and leaves the list without an adapter.
                if(data.size() <= 0){
                    no_trains_img.setVisibility(View.VISIBLE);
                }else {
                    no_trains_img.setVisibility(View.GONE);
                    EvrotiaCustomAdapterMetro adapter = new EvrotiaCustomAdapterMetro(src, dst, data, EvrotiaMetroTrainDetails.this);
                    available_trains_list.setAdapter(adapter);
                    available_trains_list.setOnItemClickListener(new TrainItemClickListener());
                }
            } catch (Exception e) {
            }
            // This runs after the try block whatever happened inside it, because any exception
            // there is caught, so the non-cancelable dialog is always dismissed.
            hideDialog();
        }

        class TrainItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The clicked position is not used: every row opens the route screen with the same
                // display names and direction, under the keys src, dst and up_down.
                Intent intent = new Intent(EvrotiaMetroTrainDetails.this, EvrotiaKolkataMetroRoute.class);
                intent.putExtra("src", src);
                intent.putExtra("dst", dst);
                intent.putExtra("up_down", up_down);
                startActivity(intent);
                showInterstitial();
            }

        }
    }

    private void showInterstitial() {
    }



}
