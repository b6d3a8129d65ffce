/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), which is
 * not served by any registry. Written from the app's GCMIntentService. It dispatches the intents
 * that GCMBroadcastReceiver hands over as the library does: a registration intent with
 * "registration_id" stores the id and calls onRegistered, one with "unregistered" clears it and
 * calls onUnregistered, one with "error" calls onError; a message intent calls onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are not checked by this stand-in.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /**
     * Called by GCMBroadcastReceiver in place of starting the service.
     */
    void handleIntent(Context context, Intent intent) {
        attachBaseContext(context.getApplicationContext());
        onHandleIntent(intent);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
            } else {
                // Every error reaches onError here; the library first retries
                // SERVICE_NOT_AVAILABLE with backoff.
                onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
            }
        } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            // Unlike the library, deleted-messages notices also reach onMessage.
            onMessage(context, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);
}
