/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which is not
 * served by any registry. Written from the app's calls only. It plays the device's push service
 * in this process: register() makes a registration id and answers with the registration intent,
 * unregister() answers with the unregistration intent; both are broadcast to the app package, so
 * they reach the app's GCMBroadcastReceiver (declared in the manifest) and from there its intent
 * service. Push messages arrive the same way, as a com.google.android.c2dm.intent.RECEIVE
 * broadcast whose extras are the message data.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK =
            "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Asynchronous: the new id arrives later through the receiver, which stores it and hands it
     * to the intent service's onRegistered.
     */
    public static void register(Context context, String... senderIds) {
        String registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
        sendRegistrationIntent(context, EXTRA_REGISTRATION_ID, registrationId);
    }

    /**
     * Asynchronous: the receiver drops the stored id and hands it to onUnregistered.
     */
    public static void unregister(Context context) {
        sendRegistrationIntent(context, EXTRA_UNREGISTERED, context.getPackageName());
    }

    private static void sendRegistrationIntent(Context context, String extra, String value) {
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(extra, value);
        context.sendBroadcast(intent);
    }

    /**
     * The stored registration id, or "" when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        // Unlike the library, no app version is checked; an id stored before an upgrade is still
        // returned.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    /**
     * Clears the stored id and returns the one it held.
     */
    static String clearRegistrationId(Context context) {
        String oldRegistrationId = getRegistrationId(context);
        setRegistrationId(context, "");
        return oldRegistrationId;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /**
     * The library releases its retry receiver here; this stand-in holds nothing to release.
     */
    public static void onDestroy(Context context) {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
