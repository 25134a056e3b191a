// Plain stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): told whether an ad loaded.
package com.facebook.ads;

/**
 * Lacks the SDK's onAdClicked and onLoggingImpression.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
