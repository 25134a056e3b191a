// Plain stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): an ad that the listeners are told about.
package com.facebook.ads;

public interface Ad {
}
