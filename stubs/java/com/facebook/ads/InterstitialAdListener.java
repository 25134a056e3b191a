// Plain stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the full-screen ad's listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
