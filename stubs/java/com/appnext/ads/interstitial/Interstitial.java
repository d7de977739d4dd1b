// Stand-in for the appnext ad SDK's interstitial: no ad is ever loaded or shown.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {

    public Interstitial(Context context, String placementId, InterstitialConfig config) {
    }

    public void loadAd() {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
    }

    public void setOnAdErrorCallback(OnAdError callback) {
    }

    /**
     * Fixed at false, and the callbacks passed above are dropped and never called, where the SDK
     * reports loading, clicks, closing and errors through them.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
