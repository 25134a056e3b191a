/*
 * Lets the user enter a PNR number, restores the last one entered, and opens
 * EvrotiaPnrStatusResult with it as the "pnr" extra. submit reads a counter kept in its own
 * preferences file and uses it to choose between two paths. One path validates and navigates at
 * once. The other shows a two-second progress dialog, then loads an interstitial and runs the same
 * validation and navigation when the ad is dismissed or fails to load. The handler and dialog
 * fields are shared with onDestroy so that a pending delayed load can be cancelled and the dialog
 * closed.
 */
package com.evrotia.trainstatuslivenew.irctc;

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

/**
 * Screen where the user enters a PNR number and opens EvrotiaPnrStatusResult. Every second submit
 * goes through an interstitial ad first, if the device is online.
 */
public class EvrotiaPnrStatus extends EvrotiaBaseActivity {
    AutoCompleteTextView pnr;
    boolean visible;
    protected static final String TAG = EvrotiaPnrStatus.class.getSimpleName();
    Bhavil_AdService adService = new Bhavil_AdService();
    public InterstitialAd BhainterstitialAd;
    Dialog dialog;
    /**
     * Carries the delayed ad load; onDestroy clears every callback on it.
     */
    Handler handler = new Handler();
    /**
     * Cached copy of the stored counter; submit re-reads the stored value on each tap, so the
     * alternation survives restarts.
     */
    int pnrStatusCount = 0;
    /**
     * Opened in onCreate; every submit path writes the field's text back under "pnr", even when
     * the entry is rejected, so onCreate can restore it.
     */
    SharedPreferences prefs;

    @Override
    protected void onDestroy() {
        visible = false;
        // Removing all pending callbacks stops a queued runnable from dismissing the dialog or
        // building an ad after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // The dialog is only created on the online ad path, so it is still null if that path never
        // ran.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        visible = true;
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        visible = true;
        super.onStart();
    }


    @Override
    protected void onStop()
    {
        visible = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrotia_pnrstatus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("PNR Status");
        prefs = getSharedPreferences(
                "com.evrotia.trainstatuslivenew.irctc", Context.MODE_PRIVATE);

        AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avLoadingIndicatorView.smoothToShow();
        LinearLayout llStartad = (LinearLayout) findViewById(R.id.ll_startad);
        RelativeLayout nativeAdContainer = (RelativeLayout) findViewById(R.id.native_banner_ad_container);
        // The spinner is started before it and both containers are passed to
        // adService.nativeBannerAds for the native banner area.
        adService.nativeBannerAds(this, nativeAdContainer, avLoadingIndicatorView, llStartad);

        pnr = (AutoCompleteTextView) findViewById(R.id.pnr);

        // Prefills the last saved PNR, or an empty string if none has been saved.
        pnr.setText(prefs.getString("pnr", ""));
        pnr.setOnTouchListener(new ClearTextOnTouchListener());
    }

    /**
     * A stored value of 0 or below navigates directly and stores 1; a stored 1 stores 0 and takes
     * the ad path. Taps therefore run direct, ad, direct and so on. Any other stored value matches
     * neither branch, and the tap does nothing.
     */
    public void submit(View view) {

        pnrStatusCount = showPreferences("pnrStatusCount");
        if (pnrStatusCount <= 0) {
            pnrStatusCount++;
            SavePreferences("pnrStatusCount", pnrStatusCount);
            Intent intent = new Intent(EvrotiaPnrStatus.this, EvrotiaPnrStatusResult.class);
            // Text of length 0 or 1 is rejected with a toast instead of opening the result screen.
            // For example, "4" is refused and "42" is sent.
            if (pnr.getText().toString().length() <= 1 || pnr.getText().toString().length() == 0) {
                Toast.makeText(EvrotiaPnrStatus.this, "PNR NO. field must not be empty", Toast.LENGTH_LONG).show();
            } else {
                intent.putExtra("pnr", pnr.getText().toString());
                startActivity(intent);
            }
            // Saved whether or not it was accepted, so the field is restored on the next onCreate.
            prefs.edit().putString("pnr", pnr.getText().toString()).commit();

        } else if (pnrStatusCount == 1) {

            // The reset happens before the ad loads, so the next tap is direct even if this ad
            // never shows.
            pnrStatusCount = 0;
            SavePreferences("pnrStatusCount", pnrStatusCount);
            if (isOnline()) {
                // After 2000 ms the runnable closes the progress dialog and starts the
                // interstitial load. The dialog is assigned below, right after posting and well
                // before the delay ends, so dialog is set when run executes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // A fresh InterstitialAd is built on every ad-path tap, using the
                        // interstitial_facebook2 id.
                        BhainterstitialAd = new InterstitialAd(EvrotiaPnrStatus.this, getResources().getString(R.string.interstitial_facebook2));
                        BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // The PNR is only checked here, after the ad closes, using the
                                // field's text at that moment.
                                Intent intent = new Intent(EvrotiaPnrStatus.this, EvrotiaPnrStatusResult.class);
                                if (pnr.getText().toString().length() <= 1 || pnr.getText().toString().length() == 0) {
                                    Toast.makeText(EvrotiaPnrStatus.this, "PNR NO. field must not be empty", Toast.LENGTH_LONG).show();
                                } else {
                                    intent.putExtra("pnr", pnr.getText().toString());
                                    startActivity(intent);
                                }
                                prefs.edit().putString("pnr", pnr.getText().toString()).commit();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                                // On a load failure, adService.createInterstitial is called and
                                // the user then continues exactly as if the ad had been dismissed.
                                adService.createInterstitial(EvrotiaPnrStatus.this);

                                Intent intent = new Intent(EvrotiaPnrStatus.this, EvrotiaPnrStatusResult.class);
                                if (pnr.getText().toString().length() <= 1 || pnr.getText().toString().length() == 0) {
                                    Toast.makeText(EvrotiaPnrStatus.this, "PNR NO. field must not be empty", Toast.LENGTH_LONG).show();
                                } else {
                                    intent.putExtra("pnr", pnr.getText().toString());
                                    startActivity(intent);
                                }
                                prefs.edit().putString("pnr", pnr.getText().toString()).commit();

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                                // Shown as soon as it loads; navigation waits for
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
                        });
                        BhainterstitialAd.loadAd();
                    }
                }, 2 * 1000);
                // The dialog has no title and cannot be cancelled, so back presses and outside
                // taps do not close it. Only the delayed runnable or onDestroy dismisses it.
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
                linearLayout.setVisibility(View.VISIBLE);
                com.wang.avi.AVLoadingIndicatorView aviWidget = (com.wang.avi.AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                aviWidget.smoothToShow();
                dialog.show();
            } else {
                // Offline: same validation and save as the direct path, with no ad.
                Intent intent = new Intent(EvrotiaPnrStatus.this, EvrotiaPnrStatusResult.class);
                if (pnr.getText().toString().length() <= 1 || pnr.getText().toString().length() == 0) {
                    Toast.makeText(EvrotiaPnrStatus.this, "PNR NO. field must not be empty", Toast.LENGTH_LONG).show();
                } else {
                    intent.putExtra("pnr", pnr.getText().toString());
                    startActivity(intent);
                }
                prefs.edit().putString("pnr", pnr.getText().toString()).commit();
            }
        }
    }

    class ClearTextOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left, top,
            // right, bottom.
            final int DRAWABLE_RIGHT = 2;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a touch on the right-hand drawable clears the field
                if (event.getX() < pnr.getWidth() - pnr.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                    // Returning false leaves the touch to the field's normal handling. For
                    // example, with a width of 600 and an icon width of 48, x below 552 falls
                    // through here and x of 552 or more clears the text.
                    return false;

                }
                pnr.getText().clear();
                // Returning true consumes the down event, so the field does not process the tap on
                // the icon any further.
                return true;
            } else return false;
        }
    }

    /**
     * Each key gets its own preferences file with the same name as the key, separate from the
     * "com.evrotia.trainstatuslivenew.irctc" file that holds the PNR.
     */
    private void SavePreferences(String key, int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // Save.
        editor.commit();
    }

    /**
     * Gives 0 when the file or key is missing, so the very first submit takes the direct path.
     */
    private int showPreferences(String key) {

        SharedPreferences sharedPreferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * Reports online only when an active network exists and it reports itself both connected and
     * available. No active network gives false.
     */
    @Override
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }
}
