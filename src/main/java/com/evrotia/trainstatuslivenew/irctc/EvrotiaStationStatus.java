/*
 * Lets the user enter a station name and opens EvrotiaStationStatusResult with it. Suggestions
 * come from a JSON array of station names read from the app's assets. The last entry is saved
 * under "src4" and restored when the screen is created. Submissions alternate on a counter kept in
 * preferences: one goes straight to the result screen, and the next, when online, first shows a
 * progress dialog and then a Facebook interstitial after two seconds. A touch listener clears the
 * field when the right-hand icon is tapped.
 */
package com.evrotia.trainstatuslivenew.irctc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EvrotiaStationStatus extends EvrotiaBaseActivity {
    AutoCompleteTextView src;
    /**
     * Filled once in onCreate from the asset file; it stays empty if the asset can't be read or
     * parsed.
     */
    List<String> station = new ArrayList<>();
    LinearLayout noticeText;
    SharedPreferences prefs;
    Dialog dialog;
    /**
     * Holds the delayed ad runnable; onDestroy removes it so it cannot run after the activity is
     * destroyed.
     */
    Handler handler = new Handler();
    Bhavil_AdService adService= new Bhavil_AdService();
    public InterstitialAd BhainterstitialAd;
    int stationStatusCount =0;
    boolean isInForeground;

    @Override
    protected void onDestroy() {
        // Pending callbacks are dropped before the dialog is dismissed, so the runnable cannot
        // dismiss it again or start an ad load afterwards.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        isInForeground = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        isInForeground = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        isInForeground = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isInForeground = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_stationstatus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        // Shared file for the saved station text, separate from the per-key files used by the
        // counter helpers.
        prefs = getSharedPreferences("com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);

        // Enabling Up / Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Showing Title in ActionBar
        getSupportActionBar().setTitle("Live Station");
        AVLoadingIndicatorView progress_bar=  findViewById(R.id.avi);
        progress_bar.smoothToShow();
        LinearLayout ll_ads= findViewById(R.id.ll_startad);
        RelativeLayout native_banner_ad_container=  findViewById(R.id.native_banner_ad_container);
        adService.nativeBannerAds(this,native_banner_ad_container,progress_bar,ll_ads);
        src = findViewById(R.id.livestatus);
        // Restores the last submitted text, or an empty field on first run.
        src.setText(prefs.getString("src4", ""));
        src.setOnTouchListener(new ClearTextTouchListener());
        try {
            InputStream is = getAssets().open("bhavilastation_list.json");
            // available() is taken as the whole asset length, and one read fills the buffer from
            // it.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            try {
                // Each array element is read as a string; a parse error skips the adapter setup,
                // so the field works without suggestions.
                JSONArray array = new JSONArray(json);
                for(int i = 0; i < array.length(); i++) {

                    station.add(array.getString(i));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, station);
                // Suggestions appear after a single typed character.
                src.setThreshold(1);
                src.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Same alternation as the seat map: a stored 0 (the default) submits directly and stores 1; a
     * stored 1 stores 0 and goes through the ad path when online.
     */
    public void submit(final View v) {
        stationStatusCount = showPreferences("stationStatusCount");
        if(stationStatusCount <=0){
            stationStatusCount +=1;
            SavePreferences("stationStatusCount",stationStatusCount);
            stationStatus(v);
        }
        else if(stationStatusCount ==1){
            // Reset before the ad work, so the next submit goes straight through whatever the ad
            // does.
            stationStatusCount =0;
            SavePreferences("stationStatusCount",stationStatusCount);
            if (EvrotiaStationStatus.this.isOnline()) {
                // After 2000 ms the dialog assigned just below already exists, so run can dismiss
                // it before building the interstitial.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        BhainterstitialAd = new InterstitialAd(EvrotiaStationStatus.this, getResources().getString(R.string.interstitial_facebook2));
                        InterstitialAdListener  adListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // The lookup runs only after the user closes the ad, using the
                                // view captured from this submit.
                                stationStatus(v);
                            }
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // A failed load still runs the lookup, so an ad error never blocks
                                // the search.
                                adService.createInterstitial(EvrotiaStationStatus.this);
                                stationStatus(v);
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
                        };
                        BhainterstitialAd.setAdListener(adListener);
                        BhainterstitialAd.loadAd();
                    }
                }, 2000);
                // Blocks further input during the two-second wait; it can't be cancelled by back
                // or by touching outside.
                dialog = new Dialog(EvrotiaStationStatus.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                LinearLayout linear= dialog.findViewById(R.id.linear1);
                linear.setVisibility(View.VISIBLE);
                AVLoadingIndicatorView progressBar = dialog.findViewById(R.id.avi);
                progressBar.smoothToShow();
                dialog.show();
            }else{
                // Offline, the ad is skipped and the counter has already been reset.
                stationStatus(v);
            }
        }
    }
    /**
     * Opens EvrotiaStationStatusResult with the trimmed text; input shorter than 2 characters is
     * rejected with a toast.
     */
    public void stationStatus(View v){
        try {
            Intent i = new Intent(EvrotiaStationStatus.this, EvrotiaStationStatusResult.class);
             // The check uses the trimmed text: " A " becomes "A", length 1, and is rejected with
             // the toast, while "AB" passes.
             if (src.getText().toString().trim().length()<2 ){
                Toast.makeText(EvrotiaStationStatus.this, "Station field must not be empty", Toast.LENGTH_LONG).show();
            }
             else{
                 i.putExtra("src", src.getText().toString().trim());
                 startActivity(i);}
        }
        catch (Exception e) {}
        // Runs whether or not the input was accepted, and saves the untrimmed text, so the field
        // comes back exactly as typed.
        prefs.edit().putString("src4", src.getText().toString()).commit();
    }

    /**
     * Each key gets its own preferences file named after the key; commit writes synchronously, so
     * the next submit sees the new value.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences sharedPreferences =getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    private int showPreferences(String key) {
        SharedPreferences sharedPreferences =getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key,0);
    }
    @Override
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()&& netInfo.isAvailable()) {
            return true;
        }
        return false;
    }
    class ClearTextTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index of the right drawable in the array getCompoundDrawables returns, which is
            // ordered left, top, right, bottom.
            final int DRAWABLE_RIGHT = 2;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The hit test compares the touch x within the view against its width minus the
                // icon width.
                if (event.getX() >= (src.getWidth() - src.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    src.getText().clear();
                    // Returning true consumes the touch, so the tap on the icon does not also go
                    // to the text field.
                    return true;
                }
            }
            // All other touches return false and get the normal editing behaviour.
            return false;

        }
    }
}
