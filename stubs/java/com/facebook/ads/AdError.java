// Plain stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): tells that an ad failed to load.
package com.facebook.ads;

public class AdError {
    AdError() {
    }
}
