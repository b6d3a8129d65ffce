/*
 * Checks push registration and per-tournament subscriptions. registration() reads the single entry
 * under push_registrations in the backend data, so its tournaments array reflects what the server
 * last received. Subscriptions are changed by tapping rows of the settings' push tournaments list
 * after signIn, and each result is awaited with runUntil on the notification text. The first test
 * also sends a push broadcast, then replays the posted notification's intent through
 * SplashActivity into the main menu.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brareno.android.tournament.gcm.ServerUtilities;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.SplashActivity;
import com.brareno.android.tournament.ui.fragments.AnnouncementDetailsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/**
 * Push notifications: the device registered with the GCM stand-in and the server at start, the
 * per-tournament subscription switched off and on in the settings, and an incoming message shown
 * as a notification that opens its announcement.
 */
public class PushTest extends AppTest {

    @Test
    public void deviceRegistersSubscribesAndAMessageOpensItsAnnouncement() throws Exception {
        MainMenuActivity activity = startApp();
        JsonObject registration = registration();
        // At start the device registers under the app's product id for both tournaments, in id
        // order.
        assertEquals("android_demotourney_v1", registration.get("product_id").getAsString());
        assertEquals("[\"101\",\"102\"]", registration.get("tournaments").toString());
        // The exchange with the server is dumped in the app's own storage only.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "usacup/dump/request.txt").exists());
        // The request dump must be written under the app's files directory and not to external
        // storage.
        assertTrue(new File(activity.getFilesDir(), "usacup/dump/request.txt").exists());

        signIn(activity, "fan", "fan123");
        ListView tournaments = openPushSettings(activity);
        // Row 0 is the first tournament, which is checked because start subscribed to it.
        assertTrue(checked(tournaments, 0));
        tapRow(tournaments, "Lakeside Summer Classic");
        runUntil(() -> "You will no longer receive notifications for Lakeside Summer Classic.".equals(notification(activity)));
        // Turning the first tournament off leaves only the second tournament's id registered.
        assertEquals("[\"102\"]", registration().get("tournaments").toString());
        assertFalse(checked(tournaments, 0));

        tapRow(tournaments, "Lakeside Summer Classic");
        runUntil(() -> "You will now receive notifications for Lakeside Summer Classic.".equals(notification(activity)));
        // Turning it back on puts 101 after 102, so the array's order follows the changes made,
        // not the ids.
        assertEquals("[\"102\",\"101\"]", registration().get("tournaments").toString());

        android.app.Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries a message text and an announcement id, and it is limited to the
        // app's package.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "Check in opens at 7").putExtra(Consts.ANNOUNCEMENT_ID_KEY, "1301"));
        // The looper is idled so the broadcast is handled before the notifications are read.
        idleMainLooper();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Check in opens at 7", shadowOf(notification).getContentText().toString());

        // The notification's saved intent is replayed into SplashActivity, whose next started
        // activity must be the main menu showing the announcement.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, open).setup();
        MainMenuActivity opened = start(MainMenuActivity.class, nextStartedActivity());
        assertShows(text(shown(opened, AnnouncementDetailsFragment.class).getView()), "Welcome to the Classic");
    }

    @Test
    public void subscriptionStateIsKeptPerTournamentAndNotChangedByAFailedCall() throws Exception {
        MainMenuActivity activity = startApp();
        signIn(activity, "fan", "fan123");
        ListView tournaments = openPushSettings(activity);
        tapRow(tournaments, "Lakeside Summer Classic");
        runUntil(() -> notification(activity) != null);
        // Flags are stored per tournament id; turning one off leaves the other on.
        assertFalse(TournamentPrefs.getHasPushNotifications(activity, "101"));
        assertTrue(TournamentPrefs.getHasPushNotifications(activity, "102"));

        // With the backend stopped, the next calls fail.
        backend.stop();
        // A failed call reports the tapped tournament's own change, not the last one made.
        tapRow(tournaments, "Riverside Soccer Cup");
        runUntil(() -> "Could not turn off notifications for Riverside Soccer Cup.".equals(notification(activity)));
        tapRow(tournaments, "Lakeside Summer Classic");
        runUntil(() -> "Could not turn on notifications for Lakeside Summer Classic.".equals(notification(activity)));
        // The failed turn-on leaves both the stored flag and the checkbox off.
        assertFalse(TournamentPrefs.getHasPushNotifications(activity, "101"));
        assertFalse(checked(tournaments, 0));
    }

    @Test
    public void leavingTheListWhileTheCallRunsKeepsItsResult() throws Exception {
        MainMenuActivity activity = startApp();
        signIn(activity, "fan", "fan123");
        ListView tournaments = openPushSettings(activity);
        // The click is followed at once by back, so the call is still running when the list is
        // left.
        tournaments.performItemClick(row(tournaments, 0), 0, 0);
        activity.onBackPressed();
        runUntil(() -> "You will no longer receive notifications for Lakeside Summer Classic.".equals(notification(activity)));
        assertFalse(TournamentPrefs.getHasPushNotifications(activity, "101"));
    }

    @Test
    public void unsubscribingAndSigningOutTurnThePushFlagsOff() throws Exception {
        MainMenuActivity activity = startApp();
        // subscribe with "0" returns true and leaves tournament 101's stored flag off.
        assertTrue(ServerUtilities.subscribe(activity, TournamentPrefs.getGcmToken(activity), Arrays.asList("101"), "0"));
        assertFalse(TournamentPrefs.getHasPushNotifications(activity, "101"));

        signIn(activity, "fan", "fan123");
        // Sign-out is clicked on the fragment shown after signIn. The test waits for
        // LoginManager's log about the all-tournaments subscription before checking both flags.
        signInOutButton(shown(activity)).performClick();
        runUntil(() -> ShadowLog.getLogsForTag("LoginManager").stream().anyMatch(log -> log.msg.startsWith("subscription to all")));
        assertFalse(TournamentPrefs.getHasPushNotifications(activity, "101"));
        assertFalse(TournamentPrefs.getHasPushNotifications(activity, "102"));
    }

    /** Settings' push entry, then its tournaments list. */
    private static ListView openPushSettings(MainMenuActivity activity) throws Exception {
        // The list is looked up again before each tap because the second tap happens on the page
        // the first tap opened.
        tapRow((ListView) shown(activity).getView().findViewById(android.R.id.list), "Push Notifications");
        tapRow((ListView) shown(activity).getView().findViewById(android.R.id.list), "Tournaments");
        return loadedList(shown(activity));
    }

    private JsonObject registration() {
        Map.Entry<String, com.google.gson.JsonElement> only = backend.data()
                .getAsJsonObject("push_registrations").entrySet().iterator().next();
        return only.getValue().getAsJsonObject();
    }

    private static boolean checked(ListView list, int position) {
        // The cb_push checkbox holds the subscription state shown for that row's tournament.
        return ((CheckBox) row(list, position).findViewById(R.id.cb_push)).isChecked();
    }
}
