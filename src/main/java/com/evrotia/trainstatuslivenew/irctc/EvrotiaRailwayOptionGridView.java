/*
 * Shows railway features in an expanded grid and opens the matching screen when an item is tapped.
 * railGridview holds the mapping from position to activity, and the inner click listener decides
 * when it runs. Taps other than position 14 share one persisted counter. The counter alternates
 * between opening the screen at once and first showing a two-second progress dialog followed by an
 * interstitial. After the ad, the screen opens when it is dismissed or fails to load, or straight
 * away when offline. The handler and dialog fields let onDestroy cancel a pending load.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evrotia.trainstatuslivenew.Bhavil_AdService;
import com.evrotia.trainstatuslivenew.EvrotiaExpandableHeightGridView;
import com.evrotia.trainstatuslivenew.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.wang.avi.AVLoadingIndicatorView;

public class EvrotiaRailwayOptionGridView extends Fragment {
    public static String name;
    /**
     * Shared across taps; railGridview overwrites it before every startActivity.
     */
    Intent intent;
    boolean viewCreated;
    Bhavil_AdService adService = new Bhavil_AdService();
    public InterstitialAd BhainterstitialAd;
    Dialog dialog;
    Handler handler = new Handler();
    /**
     * Local copy of the value stored under "railGridcount", reloaded on every tap.
     */
    int railGridcount = 0;


    @Override
    public void onDestroy() {
        // Drops the pending delayed ad load so it cannot run after the fragment is destroyed.
        // dialog exists only if the ad path ran.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.evrotia_railwayoptiongridview, viewGroup, false);
        viewCreated = true;
        EvrotiaExpandableHeightGridView gridView = (EvrotiaExpandableHeightGridView) view.findViewById(R.id.gridview);
        gridView.setExpanded(true);
        gridView.setAdapter(new EvrotiaRailwayOptionAdapter(getActivity().getApplicationContext()));
        // Clicks go through RailwayOptionGridViewss, which decides whether an ad comes before
        // railGridview runs.
        gridView.setOnItemClickListener(new RailwayOptionGridViewss());
        return view;
    }


    /**
     * Positions 0–14 map to feature screens. Any other position does nothing.
     */
    public void railGridview(int position) {
        switch (position) {
            case 0:
                // The application context only supplies the package for the component.
                // startActivity here is the fragment's own, so the launch goes through the host
                // activity.
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaFindTrain.class);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaLiveStatus.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaPnrStatus.class);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaTrainFare.class);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaTimeTable_ActivityEvrotia.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaSeatAvailablity.class);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaRouteSchedule.class);
                startActivity(intent);
                break;
            case 7:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaSeatMap.class);
                startActivity(intent);
                break;
            case 8:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaStationStatus.class);
                startActivity(intent);
                break;
            case 9:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaTraincancelled_pager.class);
                startActivity(intent);
                break;
            case 10:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaTrainRescheduled.class);
                startActivity(intent);
                break;
            case 11:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaTrainDiverted.class);
                startActivity(intent);
                break;
            case 12:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaPlatformEnquiry.class);
                startActivity(intent);
                break;
            case 13:
                // Same screen as case 12, told apart only by the "coach" extra set to true.
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaPlatformEnquiry.class);
                intent.putExtra("coach", true);
                startActivity(intent);
                break;
            case 14:
                intent = new Intent(getActivity().getApplicationContext(), EvrotiaRouteScheduleResult.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * A stored value of 0 or below opens the target and stores 1; a stored 1 stores 0 and takes
     * the ad path. For example, taps on positions 3, 5 and 3 give direct, ad, direct. Any other
     * stored value leaves the tap without effect.
     */
    class RailwayOptionGridViewss implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // Position 14 skips the counter and the ad.
            if (position == 14) {
                railGridview(position);
            } else {

                // The counter lives in its own preferences file named "railGridcount", so it
                // persists across launches and is separate from the PNR screen's counter.
                railGridcount = showPreferences("railGridcount");
                if (railGridcount <= 0) {
                    railGridcount++;
                    SavePreferences("railGridcount", railGridcount);
                    railGridview(position);


                } else if (railGridcount == 1) {


                    // The reset comes before the ad, so the following tap is direct even if this
                    // ad never appears.
                    railGridcount = 0;
                    SavePreferences("railGridcount", railGridcount);
                    if (isOnline()) {
                        // After 2000 ms the runnable closes the progress dialog, then builds and
                        // loads an interstitial with the interstitial_facebook id. dialog is
                        // assigned below, well before the delay ends.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                BhainterstitialAd = new InterstitialAd(getContext(), getContext().getResources().getString(R.string.interstitial_facebook));

                                BhainterstitialAd.setAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {

                                        // position is captured from onItemClick, so the screen
                                        // opened after the ad is the one that was tapped.
                                        railGridview(position);
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {

                                        // On a load failure, adService.createInterstitial is
                                        // called with the host activity, and the target opens
                                        // anyway.
                                        adService.createInterstitial(getActivity());
                                        railGridview(position);
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {

                                        // Shown as soon as it loads; the target waits for
                                        // dismissal.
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
                        // The progress dialog has no title and cannot be cancelled, so only the
                        // runnable or onDestroy dismisses it.
                        dialog = new Dialog(getContext());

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

                        // Offline: opens the target without an ad.
                        railGridview(position);
                    }
                }
            }

        }
    }

    private void SavePreferences(String key, int value) {
        // Same one-file-per-key scheme as the PNR screen, reached through the fragment's context.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private int showPreferences(String key) {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        // Returns 0 when unset, so the first tap ever is direct.
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * True only when an active network exists and is both connected and available; otherwise
     * false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }


}
