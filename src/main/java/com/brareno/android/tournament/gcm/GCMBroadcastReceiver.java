/*
 * Points the GCM library's broadcast receiver at this package's GCMIntentService, which handles
 * the intents it receives.
 */
package com.brareno.android.tournament.gcm;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
       return GCMIntentService.class.getCanonicalName();
    }
}
