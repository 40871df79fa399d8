/*
 * Stand-in for the Crashlytics crash reporter, which is not served: log(String) and
 * logException(Throwable), the two members the app calls, write to the Android log instead of
 * a crash report.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Logged exception", throwable);
    }
}
