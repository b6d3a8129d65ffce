/*
 * Stand-in for Crashlytics (com.crashlytics.android), which is not served by any registry.
 * Written from the app's calls only; it reports nothing, its core only logs.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static Crashlytics sInstance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        if (sInstance == null) {
            // Made on first call here; real Crashlytics needs Fabric.with first.
            sInstance = new Crashlytics();
        }
        return sInstance;
    }
}
