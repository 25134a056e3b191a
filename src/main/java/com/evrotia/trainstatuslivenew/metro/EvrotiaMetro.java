/*
 * Shows a grid of metro city options and opens the matching city activity when one is tapped. Taps
 * alternate between direct navigation and an ad path, tracked by a counter saved in shared
 * preferences under "metroGridcount". On the ad path, when online, a non-cancelable progress
 * dialog appears and a handler waits 2 seconds. It then dismisses the dialog and loads a Facebook
 * interstitial, and navigation happens once the ad is dismissed or fails. The handler and dialog
 * are shared with onDestroy, which cancels the pending wait and closes the dialog.
 */
package com.evrotia.trainstatuslivenew.metro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.EvrotiaExpandableHeightGridView;
import com.evrotia.trainstatuslivenew.R;
import com.evrotia.trainstatuslivenew.metro.bangalore.EvrotiaBangaloreMetro;
import com.evrotia.trainstatuslivenew.metro.hyderabad.EvrotiaHyderabadMetro;
import com.evrotia.trainstatuslivenew.metro.kolkata.EvrotiaKolkataMetro;
import com.evrotia.trainstatuslivenew.metro.mumbai.EvrotiaMumbaiMetro;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

public class EvrotiaMetro extends Fragment {

    Bhavil_AdService adService = new Bhavil_AdService();
    /**
     * In-memory copy of the persisted counter; it is reloaded on every click, so its value between
     * clicks is not relied on.
     */
    int metroGridcount = 0;
    Intent intent;
    public InterstitialAd BhainterstitialAd;
    Dialog dialog;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed ad step.
     */
    Handler handler = new Handler();

    @Override
    public void onDestroy() {
        // A null token removes every pending runnable, so the 2-second ad step cannot run after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        // The dialog stays null until the first online ad-path tap, hence the check.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout of the fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.evrotia_metro_dashboard, container, false);

        EvrotiaExpandableHeightGridView gridView = (EvrotiaExpandableHeightGridView) rootView.findViewById(R.id.gridview);
        gridView.setExpanded(true);
        gridView.setAdapter(new EvrotiaMetroOptionAdapter(getActivity().getApplicationContext()));
        gridView.setOnItemClickListener(new GridItemClickListener());

        return rootView;
    }
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position,
                                long id) {
            // Example: the first tap reads 0, saves 1 and opens the city directly; the second
            // reads 1, saves 0 and takes the ad path; the third reads 0 again. A missing key reads
            // as 0.
            metroGridcount = showPreferences("metroGridcount");
            if(metroGridcount<=0)
            {
                metroGridcount++;
                SavePreferences("metroGridcount", metroGridcount);
                metroGrid(position);
            }else if (metroGridcount==1)
            {
                metroGridcount = 0;
                SavePreferences("metroGridcount", metroGridcount);
                // With no connection the ad is skipped and the city opens at once, so the counter
                // still resets.
                if(isOnline())
                {
                    // Posted before the dialog is built, but it runs 2000 ms later on the same
                    // thread. By then the dialog field below has been assigned, so dismiss() has a
                    // dialog to close.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            // The ad unit id comes from a string resource.
                            BhainterstitialAd = new InterstitialAd(getContext(), getContext().getResources().getString(R.string.interstitial_facebook));
                            BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                    // Interstitial displayed callback
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                    // Interstitial dismissed callback
                                    metroGrid(position);
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // Ad error callback
                                    adService.createInterstitial(getActivity());
                                    metroGrid(position);
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // Interstitial ad is loaded and ready to be displayed
                                    // Show the ad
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
                            // Loading is asynchronous; the result arrives through the listener set
                            // just above.
                            BhainterstitialAd.loadAd();

                        }
                    }, 2000);

                    dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.bhavil_custom_progressdialog);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Back presses and outside touches are blocked so the wait cannot be cut short
                    // before the ad step runs.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.linear1);
                    layout.setVisibility(LinearLayout.VISIBLE);
                    AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
                    avi.smoothToShow();
                    dialog.show();
                }else {metroGrid(position);}



            }

        }

    }
    /**
     * Positions 0 to 3 open Bangalore, Hyderabad, Kolkata and Mumbai in that order; any other
     * position does nothing. The intent field is overwritten on each call.
     */
    public void  metroGrid(int position)
    {
        switch (position) {
            case 0:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaBangaloreMetro.class);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaHyderabadMetro.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaKolkataMetro.class);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaMumbaiMetro.class);
                startActivity(intent);
                break;
        }

    }
    private void SavePreferences(String key, int value) {
        // Each key gets its own preferences file named after the key, holding one int under that
        // same key.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit() writes synchronously, so the next click's read sees the new value.
        editor.commit();

    }
    private int showPreferences(String key) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(key,
                Context.MODE_PRIVATE);
        // The default of 0 makes the first tap ever take the direct path.
        int countgrid = sharedPreferences.getInt(key, 0);
        return  countgrid;
        }
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, which the check below turns into false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports both connected and available.
        return (networkInfo != null && networkInfo.isConnected() && networkInfo
                .isAvailable());
    }

}
