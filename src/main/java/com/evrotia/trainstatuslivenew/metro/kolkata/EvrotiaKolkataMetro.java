/*
 * Lets the user pick a source and destination Kolkata metro station from auto-complete fields,
 * with an optional hour. It then opens EvrotiaMetroTrainDetails with the display names, the
 * matching station codes, the hour and an up/down direction. The search button follows a counter
 * kept in SharedPreferences: one press searches at once. The next press, when online, shows a
 * progress dialog, loads an interstitial ad two seconds later, and searches once the ad is
 * dismissed or fails. Each valid search saves the last station names for prefilling and records
 * the trip through EvrotiaPrevSearch_Metro, whose rows the previous-search dialog lists and can
 * relaunch.
 */
package com.evrotia.trainstatuslivenew.metro.kolkata;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaConstants;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Screen for picking a source and destination Kolkata metro station, with an optional hour, that
 * opens EvrotiaMetroTrainDetails and records each new search in EvrotiaPrevSearch_Metro.
 */
public class EvrotiaKolkataMetro extends AppCompatActivity {

    /**
     * Both fields complete against stations_list, and their text must match an entry exactly to
     * pass validation in kolkataMetroClick.
     */
    AutoCompleteTextView source_et, destination_et;
    SharedPreferences prefs;
    Button btn_search_train, btn_prev_search;
    CheckBox cb_time;
    /**
     * time_selected holds the time value of the last search, emptied when the hour checkbox is
     * off.
     */
    String destination_item = null, source_item = null, time_selected = null;
    /**
     * Display names from kolkata_metro_stations; source_array_values is read at the same
     * positions, so a name's index gives its station code.
     */
    ArrayList<String> stations_list;
    /**
     * timeValueArray is parallel to time_list in the same way: the index of a time label picks its
     * value.
     */
    String[] source_array_values, timeValueArray;
    Dialog myDialog;
    /**
     * Carries the delayed ad-loading runnable, which onDestroy clears.
     */
    Handler hdl = new Handler();
    EvrotiaPrevSearch_Metro evrotiaPrevSearch_metro;
    Spinner time_spinner;
    List<String> time_list;
    Bhavil_AdService service = new Bhavil_AdService();
    public InterstitialAd BhainterstitialAd;
    /**
     * In-memory copy of the counter persisted through SavePreferences and showPreferences.
     */
    int kolkataMetroCount = 0;


    @Override
    protected void onDestroy() {
        // Dropping pending callbacks stops the delayed runnable from dismissing a dialog or
        // loading an ad after the activity is gone, and dismissing myDialog releases its window.
        hdl.removeCallbacksAndMessages(null);
        if (myDialog != null) myDialog.dismiss();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_activity_kolkata_metro);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Kolkata metro");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.smoothToShow();
        LinearLayout ll_startad = (LinearLayout)findViewById(R.id.ll_startad);
        RelativeLayout native_banner_ad_container = (RelativeLayout)findViewById(R.id.native_banner_ad_container);
        service.nativeBannerAds(EvrotiaKolkataMetro.this, native_banner_ad_container, avi, ll_startad);

        // This preferences file holds the last searched names under METRO_SRC1 and METRO_DST1,
        // which fill the two fields below.
        prefs = getSharedPreferences(EvrotiaConstants.PREFS_NAME, Context.MODE_PRIVATE);

        evrotiaPrevSearch_metro = new EvrotiaPrevSearch_Metro(this);

        btn_search_train = (Button) findViewById(R.id.btn_search_train);
        btn_prev_search = (Button) findViewById(R.id.btn_prev_search);

        cb_time = (CheckBox) findViewById(R.id.cb_time);

        source_et = (AutoCompleteTextView) findViewById(R.id.central_source_spinner);
        source_array_values = getResources().getStringArray(R.array.kolkata_metro_stations_values);
        String[] stations_array = getResources().getStringArray(R.array.kolkata_metro_stations);
        stations_list = new ArrayList<>();
        Collections.addAll(stations_list, stations_array);
        ArrayAdapter<String> src_Adapter = new ArrayAdapter<>(this, R.layout.evrotia_spinner_item, stations_list);
        source_et.setThreshold(1);//will start working from first character
        source_et.setAdapter(src_Adapter);//setting the adapter data into the AutoCompleteTextView
        // Prefills the last successfully searched source name, or an empty field if none was
        // saved.
        source_et.setText(prefs.getString(EvrotiaConstants.METRO_SRC1, ""));

        destination_et = (AutoCompleteTextView) findViewById(R.id.central_destination_spinner);
        ArrayAdapter<String> dest_Adapter = new ArrayAdapter<>(this, R.layout.evrotia_spinner_item, stations_list);
        destination_et.setThreshold(1);//will start working from first character
        destination_et.setAdapter(dest_Adapter);//setting the adapter data into the AutoCompleteTextView
        destination_et.setText(prefs.getString(EvrotiaConstants.METRO_DST1, ""));

        time_spinner = (Spinner) findViewById(R.id.time_spinner);

        time_list = new ArrayList<>();
        Collections.addAll(time_list, getResources().getStringArray(R.array.time));

        ArrayAdapter<String> adapter_time = new ArrayAdapter<>(this, R.layout.evrotia_spinner_item, time_list);
        adapter_time.setDropDownViewResource(R.layout.evrotia_spinner_item);
        time_spinner.setAdapter(adapter_time);

        // Preselects the current hour: at 14:37 the format gives "14:37", then "14" and the key
        // "14:00". The key's position in time_value selects the same position in the label
        // spinner, because both arrays are parallel.
        timeValueArray = getResources().getStringArray(R.array.time_value);
        ArrayList<String> time_value_list = new ArrayList<>();
        Collections.addAll(time_value_list, timeValueArray);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String formattedDate = sdf.format(new Date());
        String current_hr = formattedDate.split(":")[0];
        current_hr = current_hr + ":" + "00";
        int index = time_value_list.indexOf(current_hr);
        time_spinner.setSelection(index);

        btn_search_train.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Every second search shows an interstitial ad first when online
                kolkataMetroCount = showPreferences("kolkataMetroCount");
                // A stored 0, which is also the default, becomes 1 and searches immediately. A
                // stored 1 is reset to 0 and goes through the ad path.
                if (kolkataMetroCount <= 0){
                    kolkataMetroCount +=1;
                    SavePreferences("kolkataMetroCount", kolkataMetroCount);
                    kolkataMetroClick(view);
                }else if (kolkataMetroCount == 1){
                    kolkataMetroCount = 0;
                    SavePreferences("kolkataMetroCount", kolkataMetroCount);
                    if (isOnline()) {
                        // The runnable fires after 2000 ms. myDialog is assigned synchronously
                        // just below in this same call, so it is already set when run dismisses
                        // it.
                        hdl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myDialog.dismiss();
                                BhainterstitialAd = new InterstitialAd(EvrotiaKolkataMetro.this, EvrotiaKolkataMetro.this.getResources()
                                        .getString(R.string.interstitial_facebook));
                                BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                        // Interstitial ad displayed callback
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // Interstitial dismissed callback
                                        kolkataMetroClick(view);
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // Ad error callback
                                        service.createInterstitial(EvrotiaKolkataMetro.this);
                                        kolkataMetroClick(view);
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Interstitial ad is loaded and ready to be displayed
                                        BhainterstitialAd.show();
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        // Ad clicked callback
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                        // Ad impression logged callback
                                    }
                                });

                                BhainterstitialAd.loadAd();
                            }
                        }, 2000);
                        // The dialog is not cancelable, so the user cannot close it or tap again
                        // while the delayed ad load is pending.
                        myDialog = new Dialog(EvrotiaKolkataMetro.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.bhavil_custom_progressdialog);
                        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        myDialog.setCancelable(false);
                        myDialog.setCanceledOnTouchOutside(false);
                        LinearLayout my_linear1 = (LinearLayout) myDialog.findViewById(R.id.linear1);
                        my_linear1.setVisibility(View.VISIBLE);
                        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) myDialog.findViewById(R.id.avi);
                        avi.smoothToShow();
                        myDialog.show();
                    }else {
                        // When offline, the ad is skipped and the search runs directly; the
                        // counter has already been reset to 0.
                        kolkataMetroClick(view);
                    }
                }
            }
        });

        btn_prev_search.setOnClickListener(new PrevSearchClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Validates the two fields in a fixed order, where the first failing check shows a toast and
     * stops. The order is: source empty, destination empty, identical text, source not a known
     * name, destination not a known name. Only a fully valid pair is saved, recorded and launched.
     */
    public void kolkataMetroClick(View view) {
        source_item = source_et.getText().toString();
        destination_item = destination_et.getText().toString();

        if (source_item.trim().isEmpty()) {
            Toast.makeText(EvrotiaKolkataMetro.this, "Enter source", Toast.LENGTH_LONG).show();
        } else if (destination_item.trim().isEmpty()) {
            Toast.makeText(EvrotiaKolkataMetro.this, "Enter destination", Toast.LENGTH_LONG).show();
        } else if (source_item.equals(destination_item)) {
            Toast.makeText(EvrotiaKolkataMetro.this, "Source and Destination can't be same", Toast.LENGTH_LONG).show();
        } else if(stations_list.indexOf(source_et.getText().toString()) == -1) {
            Toast.makeText(EvrotiaKolkataMetro.this, "Invalid source", Toast.LENGTH_LONG).show();
        } else if(stations_list.indexOf(destination_et.getText().toString()) == -1) {
            Toast.makeText(EvrotiaKolkataMetro.this, "Invalid destination", Toast.LENGTH_LONG).show();
        } else {

                // The selected label's position in time_list indexes timeValueArray to get the
                // value passed on.
                time_selected = timeValueArray[time_list.indexOf(time_spinner.getSelectedItem().toString().trim())];

                // With the checkbox off the time is empty, which also makes a separate history
                // entry from the same trip with an hour.
                if (!cb_time.isChecked()){
                    time_selected = "";
                }

                // The names' positions in stations_list index source_array_values to get the codes
                // sent along with the names.
                String src = source_array_values[stations_list.indexOf(source_et.getText().toString())];
                String dst = source_array_values[stations_list.indexOf(destination_et.getText().toString())];

                // Direction follows list order: source at index 2 and destination at 5 gives "up",
                // and the reverse gives "down". Equal positions cannot reach here, because
                // identical names were rejected above.
                String up_down = "up";
                if (stations_list.indexOf(destination_et.getText().toString()) > stations_list.indexOf(source_et.getText().toString()))
                    up_down = "up";
                else
                    up_down = "down";

                // Writing both names makes the next opening of this screen prefill them; commit
                // writes synchronously.
                prefs.edit().putString(EvrotiaConstants.METRO_SRC1, source_et.getText().toString()).commit();
                prefs.edit().putString(EvrotiaConstants.METRO_DST1, destination_et.getText().toString()).commit();

                try {
                    // Duplicates are judged by source code, destination code and time, so the same
                    // trip and hour is recorded only once.
                    if (!evrotiaPrevSearch_metro.ifAlreadyExists(src.trim(), dst.trim(), time_selected.trim())) {
                        evrotiaPrevSearch_metro.addData(source_item.trim(), src.trim(), destination_item.trim(), dst.trim(), time_selected.trim(), up_down.trim());
                    }
                } catch (JSONException e) {
                    // A storage error only shows a toast, and the intent below is still started.
                    Toast.makeText(this, "DATA NOT SAVED", Toast.LENGTH_LONG).show();
                }

                // The previous-search dialog sends these same six extras, taken from a stored row.
                Intent intent = new Intent(EvrotiaKolkataMetro.this, EvrotiaMetroTrainDetails.class);
                intent.putExtra("SOURCE", source_item.trim());
                intent.putExtra("source_value", src.trim());
                intent.putExtra("DESTINATION", destination_item.trim());
                intent.putExtra("destination_value", dst.trim());
                intent.putExtra("time", time_selected.trim());
                intent.putExtra("updown", up_down.trim());
                startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The key serves as both the preferences file name and the entry key, so the counter lives in
     * its own file, apart from PREFS_NAME.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences prefs = getSharedPreferences(key, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Returns 0 when nothing was saved yet, so the very first press takes the immediate-search
     * branch.
     */
    private int showPreferences(String key) {
        SharedPreferences prefs = getSharedPreferences(key, MODE_PRIVATE);
        int result = prefs.getInt(key, 0); //0 is the default value
        return result;
    }

    /**
     * Returns true only when an active network exists and reports both connected and available;
     * with no active network the info is null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager  =
                (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class PrevSearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The rows from getAllData are shown in reverse of their returned order. Each row is
            // read by index: 1 source name, 2 source code, 3 destination name, 4 destination code,
            // 5 time, 6 direction, matching the order addData receives them.
            final ArrayList<ArrayList<String>> data = evrotiaPrevSearch_metro.getAllData();
            Collections.reverse(data);
            if (data.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EvrotiaKolkataMetro.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("Previous search");

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(EvrotiaKolkataMetro.this, R.layout.evrotia_item_prev_search, R.id.txt);
                for (int i = 0; i < data.size(); i++) {
                    // The stored time value is appended in parentheses only when a time was saved,
                    // for example "A -> B (value)".
                    if (data.get(i).get(5).trim().isEmpty()) {
                        arrayAdapter.add(data.get(i).get(1) + " -> " + data.get(i).get(3));
                    } else {
                        arrayAdapter.add(data.get(i).get(1) + " -> " + data.get(i).get(3) + " (" + data.get(i).get(5) + ")");
                    }
                }

                builder.setNegativeButton("Cancel", new CancelClickListener());

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an entry saves its names for prefilling and launches directly
                        // with the stored values. This skips the field validation and the ad
                        // counter.
                        prefs.edit().putString(EvrotiaConstants.METRO_SRC1, data.get(which).get(1)).commit();
                        prefs.edit().putString(EvrotiaConstants.METRO_DST1, data.get(which).get(3)).commit();

                        Intent intent = new Intent(EvrotiaKolkataMetro.this, EvrotiaMetroTrainDetails.class);
                        intent.putExtra("SOURCE", data.get(which).get(1));
                        intent.putExtra("source_value", data.get(which).get(2));
                        intent.putExtra("DESTINATION", data.get(which).get(3));
                        intent.putExtra("destination_value", data.get(which).get(4));
                        intent.putExtra("time", data.get(which).get(5));
                        intent.putExtra("updown", data.get(which).get(6));
                        startActivity(intent);
                    }
                });

                builder.show();

            } else {
                // Shown when the history holds no rows, and no dialog is built.
                Toast.makeText(EvrotiaKolkataMetro.this, "No previous search", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Closes the previous-search dialog without choosing an entry.
         */
        class CancelClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }
}
