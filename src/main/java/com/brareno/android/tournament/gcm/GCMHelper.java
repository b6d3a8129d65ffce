package com.brareno.android.tournament.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.brareno.android.tournament.TournamentPrefs;

import java.io.UnsupportedEncodingException;

/**
 * Helper class for Google Cloud Messaging
 */
public class GCMHelper {
    protected static final String TAG = GCMHelper.class.getSimpleName();

    private Context mContext;
    private AsyncTask<Void, Void, Void> mRegisterTask;

    private Callbacks mCallbacks;

    public GCMHelper(Context context) {
        mContext = context;
        // The context must implement Callbacks or construction fails with ClassCastException.
        mCallbacks = (Callbacks) context;
    }

    /**
     * Initialize GCM Push Notifications. Device will register if it hasn't
     * already
     */
    public void init() {
        // Paired with onPause; calling init twice without onPause registers the same receiver
        // twice.
        mContext.registerReceiver(mHandleMessageReceiver, new IntentFilter(
                CommonUtilities.DISPLAY_MESSAGE_ACTION));

        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(mContext);

        //Store the token in shared preferences for register
        TournamentPrefs.setGcmToken(mContext, regId);

        // Check if regid already present
        if (regId.equals("")) {
            Log.d(TAG, "registering for push notifications with GCM");
            // Registration is not present, register now with GCM
            GCMRegistrar.register(mContext.getApplicationContext(), CommonUtilities.SENDER_ID);
            // Registration is asynchronous here; the id arrives later through the intent service,
            // so the flag stays false until the server step succeeds.
            TournamentPrefs.setHasPushRegistered(mContext, false);
        } else {
            // Device is already registered, skip registration
            Log.d(TAG, "device already registered with GCM");

            // Captured so the background task does not read the field after the helper changes.
            final Context context = mContext;
            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    boolean registered = false;
                    try {
                        // Re-sends the stored id to the app server on every init, not just the
                        // first.
                        registered = ServerUtilities.register(context, regId);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }

                    // Registering with the app server failed, so unregister
                    // the device from GCM.
                    if (!registered) {
                        // A server failure drops the GCM id too, so the next init starts a fresh
                        // GCM registration.
                        GCMRegistrar.unregister(context);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clears the reference on the UI thread once the background work ends.
                    mRegisterTask = null;
                }

            };
            mRegisterTask.execute(null, null, null);
        }
    }

    /**
     * Cancels a server registration still running and releases the GCM registrar's resources
     */
    public void onDestroy() {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        GCMRegistrar.onDestroy(mContext.getApplicationContext());
    }

    public void onPause() {
        try {
            // Android throws IllegalArgumentException when the receiver was never registered or
            // was already removed.
            mContext.unregisterReceiver(mHandleMessageReceiver);
        } catch (IllegalArgumentException e) {
            // Thrown when the receiver isn't registered; nothing to do.
        }
    }
    
    /**
     * Receives display-message broadcasts and logs them
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Throws NullPointerException if an intent with this action arrives without extras.
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            Log.i(CommonUtilities.TAG, newMessage);
        }
    };

    public interface Callbacks {
        public void onRegistrationSkip();
    }
}
