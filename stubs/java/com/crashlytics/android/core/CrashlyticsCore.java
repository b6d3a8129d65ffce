/*
 * Stand-in for Crashlytics' CrashlyticsCore (com.crashlytics.android.core), which is not served by
 * any registry. Written from the app's calls only; it writes to the log instead of reporting.
 */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    public void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
