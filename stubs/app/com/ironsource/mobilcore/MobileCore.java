/*
 * Stand-in for the MobileCore ad service (not rebuilt): it keeps the developer hash it was
 * given and shows no interstitial; the listener, if any, is told at once that it closed.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {

    public enum LOG_TYPE {
        DEBUG, PRODUCTION
    }

    static String devHash;

    public static void init(Activity activity, String devHash, LOG_TYPE logType) {
        MobileCore.devHash = devHash;
    }

    public static void showInterstitial(Activity activity, Runnable onClosed) {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
