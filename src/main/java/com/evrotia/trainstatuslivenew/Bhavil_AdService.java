/*
 * Requests ads from the Audience Network library and reacts to each load result in listener
 * callbacks that run after loadAd is called. The native-banner method only switches the visibility
 * of the views it is handed, while the interstitial method shows its ad as soon as it has loaded.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeBannerAd;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Loads the screens' banner ads and the fallback interstitial.
 */
public class Bhavil_AdService {

    /**
     * The loader shows until the banner answers; on success the banner area shows, on failure
     * the banner area and the fallback ad layout are hidden.
     */
    public void nativeBannerAds(Context context, final RelativeLayout adContainer, final AVLoadingIndicatorView loader, final LinearLayout startAdLayout) {
        // The placement id is read from a string resource, and the listener is attached before
        // loadAd so that the result is handled.
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, context.getString(R.string.native_banner_facebook));
        nativeBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the loader and both layouts are hidden, so the screen keeps no empty
                // ad area.
                loader.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
                startAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // On success only the loader and the container change, and startAdLayout keeps
                // whatever visibility the layout gave it.
                loader.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Shows the interstitial the moment it loads. A failed load is ignored, and nothing shows it
     * later, so each call displays it at most once.
     */
    public void createInterstitial(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, context.getString(R.string.interstitial_facebook2));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // interstitialAd is final so that the anonymous listener can capture it and show
                // the very ad that loaded.
                interstitialAd.show();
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

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
}
