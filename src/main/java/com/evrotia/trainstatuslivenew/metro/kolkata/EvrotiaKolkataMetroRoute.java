/*
 * Shows the ordered Kolkata metro station list for a trip between the src and dst names taken from
 * the intent, alongside a native banner ad. ProgressAsyncTask shows a progress dialog and builds
 * the station list from resources in the background, reversing it when up_down is "down". On the
 * UI thread it then hands the list, with src and dst, to EvrotiaCustomAdapterMetroRoute and hides
 * the dialog.
 */
package com.evrotia.trainstatuslivenew.metro.kolkata;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;

public class EvrotiaKolkataMetroRoute extends AppCompatActivity {

    /**
     * Created in onCreate before the task starts, so onPreExecute can configure and show it.
     */
    private ProgressDialog pDialog;
    String src, dst, up_down;
    LinearLayout map_btn;
    Bhavil_AdService service = new Bhavil_AdService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_kolkata_metro_route);

        pDialog = new ProgressDialog(this);

        // Reads the extras keyed src, dst and up_down; doInBackground trims up_down, so it must be
        // present.
        src = getIntent().getStringExtra("src");
        dst = getIntent().getStringExtra("dst");
        up_down = getIntent().getStringExtra("up_down");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(src + " -> " + dst + " " + getResources().getString(R.string.route));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.smoothToShow();
        LinearLayout ll_startad = (LinearLayout)findViewById(R.id.ll_startad);
        RelativeLayout native_banner_ad_container = (RelativeLayout)findViewById(R.id.native_banner_ad_container);
        service.nativeBannerAds(EvrotiaKolkataMetroRoute.this, native_banner_ad_container, avi, ll_startad);
        // From Honeycomb on, the thread pool executor runs the task without queueing it behind
        // other AsyncTasks. The "" argument is not read by doInBackground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else {
            ProgressAsyncTask progressAsyncTask = new ProgressAsyncTask();
            progressAsyncTask.execute();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The isShowing guards make showDialog and hideDialog harmless when the dialog is already in
     * the requested state.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        ArrayList<String> route_list = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setTitle("Please wait");
            pDialog.setMessage("Loading");
            pDialog.setIcon(R.drawable.find_trains_grid);
            pDialog.setCancelable(false);
            showDialog();
        }

        protected String doInBackground(String... params) {
            // The full station list in resource order; for "down" it is reversed, so the list runs
            // from the other end of the line.
            Collections.addAll(route_list, getResources().getStringArray(R.array.kolkata_metro_stations));
            if (up_down.trim().equals("down"))
                Collections.reverse(route_list);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ListView route_listView = (ListView)findViewById(R.id.route_list);
            // The adapter gets the src and dst names together with the whole ordered list, and
            // hideDialog follows once the list is attached.
            route_listView.setAdapter(new EvrotiaCustomAdapterMetroRoute(src,dst,route_list,EvrotiaKolkataMetroRoute.this));
            hideDialog();
        }
    }
}
