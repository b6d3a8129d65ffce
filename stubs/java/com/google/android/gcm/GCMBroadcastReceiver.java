/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which is
 * not served by any registry. Written from the app's use (its gcm.GCMBroadcastReceiver overrides
 * getGCMIntentServiceClassName). The library starts the named intent service with the intent;
 * services are not started in this process (Robolectric only records them), so this stand-in
 * creates the service object itself and lets it handle the intent at once, on the thread that
 * delivers the broadcast (the main looper).
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String className = getGCMIntentServiceClassName(context);
        GCMBaseIntentService service;
        try {
            service = (GCMBaseIntentService) Class.forName(className).getDeclaredConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the GCM intent service " + className, e);
        }
        // Unlike the library, the broadcast result is not set to RESULT_OK here.
        service.handleIntent(context, intent);
    }

    /**
     * The library's default: the GCMIntentService class in the app's package.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
