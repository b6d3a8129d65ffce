package com.brareno.android.tournament;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Base of the tests that run the app against its own instance of the backend stand-in: the app is
 * launched as Android does, and the main looper and the app's background tasks run until a
 * condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(18443, BackendServer.sslContext("Conscrypt"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper (its clock too) and lets background tasks work until the condition holds. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Launches the app from the launcher intent, picks the tournament at the given place when the
     * chooser shows, and returns the intent of the activity the splash starts next.
     */
    public static Intent launch(int tournament) throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        runUntil(() -> {
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            if (chooser != null && chooser.isShowing() && chooser.getListView() != null) {
                shadowOf(chooser).clickOnItem(tournament);
            }
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity of the intent and runs it until it has settled. */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The app's start up to its main screen. */
    public static MainMenuActivity startApp() throws Exception {
        return start(MainMenuActivity.class, launch(0));
    }
}
