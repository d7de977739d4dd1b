// Stand-in for the appnext ad SDK's interstitial settings: takes them, shows nothing.
package com.appnext.ads.interstitial;

/**
 * Only the back-button setting is kept; every other setter drops its argument, where the SDK
 * applies each one to the ad.
 */
public class InterstitialConfig {
    public boolean backButtonCanClose;

    public void setButtonText(String text) {
    }

    public void setButtonColor(String color) {
    }

    public void setSkipText(String text) {
    }

    public void setCategories(String categories) {
    }

    public void setBackButtonCanClose(boolean canClose) {
        backButtonCanClose = canClose;
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setMute(boolean mute) {
    }

    public void setCreativeType(String type) {
    }
}
