// Stand-in for the facebook ad SDK's interstitial: never shows an ad.
package com.facebook.ads;

public class InterstitialAd {

    public void destroy() {
    }
}
