/*
 * Runs a fare search form: the user picks a source and destination station and a travel date, and
 * the form then opens EvrotiaTrainresult with them. Station names come from a JSON asset and feed
 * the autocomplete for both fields. Earlier entries are restored from a shared preferences file
 * and saved back there after each search. The submit path goes through a counter kept in its own
 * preferences file: one press searches at once, the next shows a progress dialog, then loads a
 * Facebook interstitial and searches once the ad is dismissed or fails. Lifecycle callbacks keep
 * isInForeground current, and onDestroy drops pending handler work and the dialog.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class EvrotiaTrainFare extends EvrotiaBaseActivity implements View.OnClickListener {

    /**
     * Both fields autocomplete from station, and each can be cleared by tapping its right-hand
     * compound drawable (see the touch listeners below).
     */
    AutoCompleteTextView src, dst;
    SharedPreferences prefs;
    Dialog dialog;
    /**
     * Runs the two-second delayed ad load in submit, and onDestroy clears it.
     */
    Handler handler = new Handler();
    /**
     * Filled from the asset in onCreate. trainFare accepts a field only when its trimmed text
     * exactly equals one of these entries.
     */
    List<String> station = new ArrayList<>();
    Bhavil_AdService adService = new Bhavil_AdService();
    Button datepick;

    /**
     * The chosen travel date, with mMonth zero-based as Calendar and DatePicker give it, so 1 is
     * added whenever it is sent or stored.
     */
    private int mDay, mMonth, mYear;
    /**
     * Working copy of the counter that submit reads from and writes to its own preferences file.
     */
    int trainfareCoutn = 0;
    public com.facebook.ads.InterstitialAd BhainterstitialAd;
    /**
     * Set true in onStart and onResume, and false in onPause, onStop and onDestroy.
     */
    boolean isInForeground;

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, so the delayed ad runnable cannot run after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        isInForeground = false;
        super.onDestroy();
    }

    @Override
    public void onResume(){
        isInForeground = true;
        super.onResume();

    }

    @Override
    protected void onStart() {
         {
            isInForeground = true;
        }
        super.onStart();
    }

    @Override
    protected  void onStop() {
         {
            isInForeground = false;
        }
        super.onStop();
    }


    @Override
    protected void onPause(){
        super.onPause();
                    isInForeground = false;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.evrotia_searchtrains_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Fair Details");

        final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.smoothToShow();

        final LinearLayout startAdLayout = (LinearLayout) findViewById(R.id.ll_startad);
        final RelativeLayout nativeAdContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(EvrotiaTrainFare.this, nativeAdContainer, avi, startAdLayout);

        // Holds the last source, destination and date. The saved source and destination become the
        // fields' starting text, or empty on first use.
        prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
        src = (AutoCompleteTextView) findViewById(R.id.src);
        src.setText(prefs.getString("src", ""));
        // The listener clears the field only when the right-edge icon is touched.
        src.setOnTouchListener(new SrcTouchListener());

        dst = (AutoCompleteTextView) findViewById(R.id.dst);
        dst.setText(prefs.getString("dst", ""));
        dst.setOnTouchListener(new DstTouchListener());

        datepick = (Button) findViewById(R.id.date);
        datepick.setOnClickListener(this);
        try {
            prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
            // available() is taken as the whole asset size and read in one call, then parsed as a
            // JSON array of names. Any failure is only printed, which leaves station empty with no
            // adapter, so every later search stops at the source check.
            InputStream stationStream = getAssets().open("bhavilaarray_station.json");
            int size = stationStream.available();
            byte[] buffer = new byte[size];
            stationStream.read(buffer);
            stationStream.close();
            JSONArray stations = new JSONArray(new String(buffer, "UTF-8"));

            for (int i = 0; i < stations.length(); i++) {
                station.add(stations.getString(i));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, station);

            // With a threshold of 1, suggestions appear after one typed character. Both fields
            // share the one adapter.
            src.setThreshold(1);
            src.setAdapter(adapter);
            dst.setThreshold(1);
            dst.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Today's date is only the picker's starting point. The date button text stays empty until
        // a date is picked, and trainFare insists on that text.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

    }



    /**
     * With the stored count at 0 (or never saved), the count becomes 1 and the search runs at
     * once. With a count of 1, it resets to 0 and the search runs after an interstitial when
     * online, or directly when offline. Each press switches between the two paths.
     */
    public void submit(final View v) {
         trainfareCoutn = showPreferences("trainfareCoutn");

        if(trainfareCoutn <= 0) {
            trainfareCoutn++;
            SavePreferences("trainfareCoutn", trainfareCoutn );
            trainFare(v);
        }
        else if( trainfareCoutn == 1)
        {
            trainfareCoutn = 0;
            SavePreferences("trainfareCoutn", trainfareCoutn );
            boolean network = isOnline();
            if (network)
            {
                // The runnable is posted before dialog is built, but it runs only 2000 ms later on
                // the same thread, by which time the code below has assigned and shown dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        BhainterstitialAd = new com.facebook.ads.InterstitialAd(EvrotiaTrainFare.this, getResources().getString(R.string.interstitial_facebook2));
                        BhainterstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // The search continues only after the ad closes, using the View
                                // first passed to submit.
                                trainFare(v);
                            }

                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                // If the ad fails, createInterstitial is called on the ad service
                                // and the search still goes ahead.
                                adService.createInterstitial(EvrotiaTrainFare.this);
                                trainFare(v);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The ad is shown as soon as it loads, and the search waits for
                                // its dismissal callback.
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

                // This dialog cannot be cancelled by back or by an outside touch, so the spinner
                // stays up until the delayed runnable dismisses it.
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                final LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
                dialogLayout.setVisibility(View.VISIBLE);

                final AVLoadingIndicatorView avid = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                avid.smoothToShow();

                dialog.show();
            }
            else {
             trainFare(v);
            }
        }
    }
    /**
     * Checks, in order, that the source is a listed station, the destination is a listed station,
     * and a date has been picked. The first failing check shows a toast and nothing starts. Any
     * exception during the checks or the launch is swallowed silently.
     */
    public void trainFare(View v) {
        try {
            if (station.indexOf(src.getText().toString().trim()) == -1) { // to check the element is available or not
                Toast.makeText(EvrotiaTrainFare.this, "Please select a source from the list", Toast.LENGTH_LONG).show();
            } else if (station.indexOf(dst.getText().toString().trim()) == -1) {
                Toast.makeText(EvrotiaTrainFare.this, "Please select a destination from the list", Toast.LENGTH_LONG).show();

            } else if (datepick.getText().toString().trim().equals("")) {
                Toast.makeText(EvrotiaTrainFare.this, "Please select a Date", Toast.LENGTH_LONG).show();
            } else {
                Intent in = new Intent(EvrotiaTrainFare.this, EvrotiaTrainresult.class);
                if ((src.getText().toString().length() < 2) || (src.getText().toString().length() < 2)) {
                    Toast.makeText(EvrotiaTrainFare.this, "Source or destination field must not be empty", Toast.LENGTH_LONG).show();
                }
                in.putExtra("src", src.getText().toString());
                in.putExtra("dst", dst.getText().toString());
                if (datepick.getText().toString().trim().length() > 0) {
                    in.putExtra("day", String.valueOf(mDay));
                    // mMonth holds 0 for January, so an mMonth of 0 is sent as the month "1".
                    in.putExtra("month", String.valueOf(mMonth + 1));
                    in.putExtra("year", String.valueOf(mYear));
                } else {
                    in.putExtra("day", "ZZ");
                    in.putExtra("month", "ZZ");
                }

                // Each commit writes synchronously. The date saved here is the same one sent in
                // the intent, and classopt is always stored as "ZZ".
                prefs.edit().putString("day", String.valueOf(mDay)).commit();
                prefs.edit().putString("month", String.valueOf(mMonth + 1)).commit();
                prefs.edit().putString("year", String.valueOf(mYear)).commit();
                prefs.edit().putString("classopt", "ZZ").commit();

                startActivity(in);

                // Saved after the launch, so the next onCreate prefills both fields with this
                // search.
                prefs.edit().putString("src", src.getText().toString()).commit();
                prefs.edit().putString("dst", dst.getText().toString()).commit();
            }
        }
        catch(Exception e)
        {
        }
        }

    @Override
    public void onClick(View v) {

        // The picker opens on the last chosen date, or on today if none has been chosen.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(EvrotiaTrainFare.this, R.style.DialogTheme,
                new DateSetListener(), mYear, mMonth, mDay);
        // A minimum one second before now blocks past days but keeps today selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    class DateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            view.setMinDate(System.currentTimeMillis() - 1000);
            mDay = dayOfMonth;
            mMonth = monthOfYear;
            mYear = year;

            // Writes day-month-year with a one-based month, so dayOfMonth 7 and monthOfYear 0 give
            // "7-1-" followed by the year. This non-empty text is what passes trainFare's date
            // check.
            datepick.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
        }
    }
    class DstTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. A press inside that
                // drawable's width at the right edge clears the text and consumes the event, and a
                // press anywhere else returns false so normal editing and the dropdown still work.
                if (event.getX() < (dst.getWidth() - dst.getCompoundDrawables()[2].getBounds().width())) {
                    return false;
                } else {
                    dst.getText().clear();
                    return true;
                }
            }
            return false;
        }
    }

/**
 * Same right-edge clear behaviour as DstTouchListener, applied to the source field.
 */
class SrcTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getX() < (src.getWidth() - src.getCompoundDrawables()[2].getBounds().width())) {
                return false;
            } else {
                src.getText().clear();
                return true;
            }
        }
        return false;
    }
}

    /**
     * The key also names the preferences file, so this counter sits in a file of its own, apart
     * from the station and date preferences.
     */
    private void SavePreferences(String key, int value) {

        // Each key gets its own preferences file in private mode.
        SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been saved yet, which sends the first submit down the direct
     * search path.
     */
    private int showPreferences(String key) {

        SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        int value = sharedPreferences.getInt(key, 0);

        return value;
    }

    /**
     * Returns true only when an active network exists and reports both connected and available.
     * With no active network, netInfo is null and the method returns false.
     */
    @Override
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        return false;
    }

}
