/*
 * Shows a list of eight coach layouts and opens the chosen one in EvrotiaSeatMapImage, passing the
 * row index as a string extra. A counter saved in preferences makes taps alternate between two
 * paths. On one tap the image opens at once. On the next, if the device is online, a blocking
 * progress dialog appears, a Facebook interstitial loads two seconds later, and the image opens
 * once that ad is dismissed or fails. The Handler and the dialog field link the tap listener to
 * onDestroy, which clears any pending ad work and closes the dialog.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Lists eight coach layouts; a tap opens EvrotiaSeatMapImage, and every second tap first shows an
 * interstitial ad.
 */
public class EvrotiaSeatMap extends EvrotiaBaseActivity {
    ListView listView;
    AVLoadingIndicatorView progressBar;
    Dialog dialog;
    /**
     * Holds the delayed ad runnable; onDestroy clears its queue, so a pending ad load cannot fire
     * after the activity is gone.
     */
    Handler handler = new Handler();
    public com.facebook.ads.InterstitialAd BhainterstitialAd;
    Bhavil_AdService adService= new Bhavil_AdService();
    /**
     * In-memory copy of the persisted tap counter; each tap reloads it from preferences first, so
     * its value between taps is not relied on.
     */
    int seatMapCount = 0;
    /**
     * Each key gets its own preferences file named after the key; commit writes synchronously, so
     * the very next tap reads the updated value.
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
    /**
     * Returns true only when there is an active network that reports itself both connected and
     * available; a null active network (no connection at all) gives false.
     */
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
    @Override
    protected void onDestroy() {
        // Drops the pending 2000 ms runnable before dismissing the dialog, so the runnable cannot
        // later call dismiss or start an ad load on a destroyed activity.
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
        setContentView(R.layout.evrotia_trainschedule);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Enabling Up / Back navigation
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Showing Title in ActionBar
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Seat Map");
        AVLoadingIndicatorView progress_bar=  findViewById(R.id.avi);
        progress_bar.smoothToShow();
        LinearLayout ll_ads= findViewById(R.id.ll_startad);
        RelativeLayout native_banner_ad_container=  findViewById(R.id.native_banner_ad_container);
        // The ad service receives the indicator and container views and decides what to show in
        // them while the banner loads.
        adService.nativeBannerAds(this,native_banner_ad_container,progress_bar,ll_ads);
        listView = findViewById(R.id.list);
        progressBar = findViewById(R.id.progressBar1);
        // The list is filled synchronously from a fixed array, so this second loading indicator is
        // hidden straight away.
        progressBar.setVisibility(View.GONE);
        // The order of these labels must match the position checks in EvrotiaSeatMapImage, which
        // pick the drawable by index.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1,
                new String[] {  "First Class AC(Type 1)","First Class AC(Type 2)","AC 2 Tier(Type 1)","AC 2 Tier(Type 2)",
                "AC 3 Tier","Sleeper Class","Second Seating","Second Seating - Shatabdi"}));
        listView.setOnItemClickListener(new SeatMapItemClickListener());
    }
    /**
     * Alternates on the persisted counter: a stored 0 (also the default on first run) navigates
     * directly and stores 1; a stored 1 stores 0 and takes the ad path.
     */
    class SeatMapItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Read fresh on every tap, so the alternation carries across activity restarts and app
            // launches.
            seatMapCount = showPreferences("seatMapCount");
            if(seatMapCount <=0){
                seatMapCount +=1;
                // Storing 1 here makes the next tap, even in a later session, go to the ad branch.
                SavePreferences("seatMapCount",seatMapCount);
                Intent i = new Intent(EvrotiaSeatMap.this, EvrotiaSeatMapImage.class);
                i.putExtra("itempos", String.valueOf(position));
                startActivity(i);
            }
            else if(seatMapCount ==1){
                // Reset before any ad work, so the tap after this one opens the image directly
                // whether the ad shows, fails or is skipped offline.
                seatMapCount =0;
                SavePreferences("seatMapCount",seatMapCount);
                if (EvrotiaSeatMap.this.isOnline()) {
                    // The runnable runs 2000 ms after the tap; by then the dialog built just below
                    // has been assigned and shown, which is why run can dismiss it as its first
                    // step.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // A new interstitial is created for each ad tap and kept in the field
                            // so onAdLoaded can call show on it.
                            BhainterstitialAd = new InterstitialAd(EvrotiaSeatMap.this, getResources().getString(R.string.interstitial_facebook2));
                            InterstitialAdListener  adListener = new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Navigation waits until the user closes the ad; position is
                                    // the final parameter captured from the tap, so the right
                                    // layout opens.
                                    Intent i  = new Intent(EvrotiaSeatMap.this, EvrotiaSeatMapImage.class);
                                    i.putExtra("itempos", String.valueOf(position));
                                    startActivity(i);
                                }
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // On a load error the ad service is asked to set up its own
                                    // interstitial, and the seat map still opens, so a failed ad
                                    // never blocks navigation.
                                    adService.createInterstitial(EvrotiaSeatMap.this);
                                    Intent i = new Intent(EvrotiaSeatMap.this, EvrotiaSeatMapImage.class);
                                    i.putExtra("itempos", String.valueOf(position));
                                    startActivity(i);
                                }
                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // Shown as soon as it loads; the image only opens later, from
                                    // onInterstitialDismissed.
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
                    // Non-cancelable and untitled, this dialog covers the two-second wait so the
                    // user cannot tap again or leave by touching outside it.
                    dialog = new Dialog(EvrotiaSeatMap.this);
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
                    // Offline, the ad is skipped and the image opens immediately; the counter has
                    // already been reset above.
                    Intent i = new Intent(EvrotiaSeatMap.this, EvrotiaSeatMapImage.class);
                    i.putExtra("itempos", String.valueOf(position));
                    startActivity(i);
                }
            }
        }
    }
}
