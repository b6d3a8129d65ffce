package com.brareno.android.tournament.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.ui.SplashActivity;

import java.io.UnsupportedEncodingException;

/**
 * The GCM library's intent service, named by GCMBroadcastReceiver. It registers the device's id
 * with the app server and turns a push message into a notification that opens the app on the
 * message's announcement. A message carries its text in CommonUtilities.EXTRA_MESSAGE and the
 * announcement id in Consts.ANNOUNCEMENT_ID_KEY.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();

    /**
     * One notification id, so a newer message replaces the one still shown.
     */
    private static final int NOTIFICATION_ID = 0;

    public GCMIntentService() {
        // The base service is given the sender id that the app registers under.
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        CommonUtilities.displayMessage(context, "Device registered with GCM");
        try {
            // An encoding failure is only logged, and the token below is stored anyway.
            ServerUtilities.register(context, registrationId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        // Stored after the server call, which sends the previously stored token as the one to
        // replace.
        TournamentPrefs.setGcmToken(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered: regId = " + registrationId);
        CommonUtilities.displayMessage(context, "Device unregistered from GCM");
        // The server has no unregister call; the next subscribe registers the new id first.
        TournamentPrefs.setHasPushRegistered(context, false);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Either extra is null when the message lacks it; both are passed on as they are.
        String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
        String announcementId = intent.getStringExtra(Consts.ANNOUNCEMENT_ID_KEY);
        Log.i(TAG, "Received message for announcement " + announcementId);
        CommonUtilities.displayMessage(context, message);
        // Stored as well as carried in the notification, so MainMenuActivity can still open it
        // from the prefs when launched without the extra.
        TournamentPrefs.setAnnouncementToView(context, announcementId);
        showNotification(context, message, announcementId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "GCM error: " + errorId);
        CommonUtilities.displayMessage(context, "GCM error: " + errorId);
    }

    /**
     * The notification opens SplashActivity, which passes its extras on to MainMenuActivity.
     */
    private void showNotification(Context context, String message, String announcementId) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra(Consts.ANNOUNCEMENT_ID_KEY, announcementId);
        // With CLEAR_TOP and SINGLE_TOP, a SplashActivity already in the task is brought to the
        // top and given this intent instead of a new one being stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT: all notifications share one PendingIntent, and
        // its extras are replaced by the newest announcement id. FLAG_IMMUTABLE stops other apps
        // from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(Consts.APP_NAME)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
