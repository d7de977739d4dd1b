// Stand-in for the mobilcore ad SDK: shows no ad; a given callback is told at once, so the caller goes on.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;

public class MobileCore {

    public enum LOG_TYPE {
        PRODUCTION
    }

    public enum AD_UNITS {
        INTERSTITIAL
    }

    /**
     * Ignores every argument and starts nothing, where the SDK sets up the named ad units.
     */
    public static void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS... units) {
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        if (callback != null) {
            callback.onConfirmation(CallbackResponse.TYPE.AD_NOT_SHOWN);
        }
    }
}
