/*
 * Drives SplashActivity from launch up to MainMenuActivity, checking how a tournament gets chosen
 * and how load failures are reported. Most tests change the data with restartBackend, start the
 * splash and call waitForSplash. That helper returns the dialog on screen, or null when the splash
 * went straight on to the next screen. Two tests send ShadowPausedAsyncTask's work into a list, so
 * background calls run only when runCalls drains it; this lets them recreate the activity partway
 * through loading. setProductName rewrites a static final constant. Both the executor and the
 * constant are put back in finally blocks.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.SplashActivity;
import com.brareno.android.tournament.ui.fragments.SplashFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Start-up: the product's settings and tournaments are loaded, a tournament is chosen (the only
 * one, the remembered one or one from the chooser), failures offer Retry and Exit, and the age
 * gate of the product build that asks for it.
 */
public class StartUpTest extends AppTest {

    @Test
    public void loadsTheTournamentsAndAsksWhichOne() throws Exception {
        startSplash();
        AlertDialog chooser = waitForSplash();
        // Two tournaments are listed, so the chooser appears; items reads the labels from its
        // adapter in list order.
        assertEquals(Arrays.asList("Lakeside Summer Classic", "Riverside Soccer Cup"), items(chooser));
        // Back does not close it without a choice.
        chooser.onBackPressed();
        assertTrue(chooser.isShowing());
        shadowOf(chooser).clickOnItem(1);

        assertEquals(MainMenuActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("Riverside Soccer Cup", TournamentApp.getCurrentlySelectedTournament().getName());
        // The product payload stays in TournamentApp after the splash has gone, so its org id can
        // still be read here.
        assertEquals(4242, (int) TournamentApp.getMobileProductsPayload().getOrg_id());
    }

    /** Launches the splash and runs the background calls held in calls until the tournaments are asked for. */
    private static ActivityController<SplashActivity> splashAskingForTournaments(List<Runnable> calls) throws Exception {
        // The launcher intent starts the splash the way the home screen would.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // The fragment is looked up by its tag; its tournaments request keeps org_id at -1 until
        // the product call has filled it in.
        SplashFragment loading = (SplashFragment) splash.get().getSupportFragmentManager().findFragmentByTag("SplashFragment");
        // runCalls always returns true, so the right-hand side is always false and only the org id
        // ends the wait; calling it still drains the queued tasks on each turn.
        runUntil(() -> loading.mRequestTournaments.org_id != -1 || !runCalls(calls));
        return splash;
    }

    @Test
    public void turningTheScreenWhileLoadingLoadsOnce() throws Exception {
        // Background calls wait until the test runs them, so the screen turns while the
        // tournaments are being asked for.
        List<Runnable> calls = new ArrayList<Runnable>();
        // From here on, each AsyncTask is queued in calls and does not run until runCalls takes
        // it.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        try {
            ActivityController<SplashActivity> splash = splashAskingForTournaments(calls);
            // After the activity is recreated, counting the fragments proves the new activity
            // holds one SplashFragment and not a second one added beside it.
            splash.recreate();
            int splashFragments = 0;
            for (Fragment fragment : splash.get().getSupportFragmentManager().getFragments()) {
                splashFragments += fragment instanceof SplashFragment ? 1 : 0;
            }
            assertEquals(1, splashFragments);
            // Each turn runs the waiting calls and then looks for the chooser, so loading goes on
            // after the recreate.
            runUntil(() -> runCalls(calls) && shownDialog() != null);
            shadowOf(shownDialog()).clickOnItem(1);
            assertEquals(MainMenuActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        } finally {
            // Passing null puts the default executor back, so later tests are not left queuing
            // their tasks.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void turningTheScreenJustBeforeTheMainMenuOpensItOnce() throws Exception {
        // The changed org start date leaves only one tournament listed, as takesTheOnlyTournament
        // also shows, so the splash moves on to the main menu without a chooser.
        restartBackend(data -> data.getAsJsonObject("org").addProperty("tournaments_start_date", "2026-07-01"));
        List<Runnable> calls = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        try {
            ActivityController<SplashActivity> splash = splashAskingForTournaments(calls);
            // The only tournament comes: the main menu is due a second later.
            runCalls(calls);
            idleMainLooper();
            // The recreate falls inside the delay between the tournament arriving and the main
            // menu starting.
            splash.recreate();
            // getNextStartedActivity takes the first start off the queue, so the peek below can
            // only see a second one.
            runUntil(() -> runCalls(calls) && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
            long end = System.currentTimeMillis() + 2000;
            // This wait lasts past the two-second mark, long enough for a second launch scheduled
            // by the recreated activity to have happened.
            runUntil(() -> runCalls(calls) && System.currentTimeMillis() > end);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Runs the background calls waiting in the list, on this thread; always true. */
    private static boolean runCalls(List<Runnable> calls) {
        // A task queued while another runs is added to the end of the list and runs in the same
        // loop, because emptiness is checked again on each turn.
        while (!calls.isEmpty()) {
            calls.remove(0).run();
        }
        return true;
    }

    @Test
    public void takesTheOnlyTournament() throws Exception {
        restartBackend(data -> data.getAsJsonObject("org").addProperty("tournaments_start_date", "2026-07-01"));
        startSplash();
        assertNull("no chooser for one tournament", waitForSplash());
        assertEquals("102", TournamentApp.getCurrentlySelectedTournament().getId());
    }

    @Test
    public void keepsTheLastChoiceWhileItIsListed() throws Exception {
        // After launch(1), the next start picks tournament 102 without asking, so that choice is
        // remembered across starts.
        launch(1);
        startSplash();
        assertNull("the last choice is kept", waitForSplash());
        assertEquals("102", TournamentApp.getCurrentlySelectedTournament().getId());
        // Takes the started main menu off the queue, so the next waitForSplash does not stop on
        // it.
        nextStartedActivity();

        // The new start dates take 102 off the list and add 103; with the remembered choice no
        // longer listed, the chooser shows again.
        restartBackend(data -> {
            findItem(data.getAsJsonArray("tournaments"), "id", "102").addProperty("start_date", "2025-07-17");
            findItem(data.getAsJsonArray("tournaments"), "id", "103").addProperty("start_date", "2026-10-05");
        });
        startSplash();
        assertEquals(Arrays.asList("Lakeside Summer Classic", "Autumn Invitational 2024"), items(waitForSplash()));
    }

    @Test
    public void failedCallsAndNoTournamentsOfferRetry() throws Exception {
        // Another product key makes the product call fail, which shows the generic error with
        // Retry.
        restartBackend(data -> data.getAsJsonObject("org").addProperty("product_key", "other"));
        startSplash();
        AlertDialog error = waitForSplash();
        assertEquals("System Error", shadowOf(error).getMessage().toString());

        // Retry asks for the product again; now it has no tournaments.
        restartBackend(data -> data.add("tournaments", new JsonArray()));
        // Retry first checks that the positive button reads Retry, then clicks it and idles the
        // looper so the click runs.
        retry(error);
        error = waitForSplash();
        assertEquals(context().getString(R.string.no_tournaments), shadowOf(error).getMessage().toString());

        // Retry asks for the tournaments again.
        restartBackend();
        retry(error);
        // The restored data lists the same two tournaments as the first test.
        assertEquals(2, items(waitForSplash()).size());
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        // A different org id also ends in the error dialog, whose negative button is Exit.
        restartBackend(data -> data.getAsJsonObject("org").addProperty("org_id", 1));
        SplashActivity splash = startSplash();
        AlertDialog error = waitForSplash();
        assertEquals(context().getString(R.string.exit), error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        // isFinishing is true once finish has been called, even before the activity is destroyed.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void ageGateOfItsProductBuildLetsOnlyTheOfAgeIn() throws Exception {
        String productName = Consts.PRODUCT_NAME;
        // The product name switches on the build with the age gate; the finally block puts the
        // name back so other tests do not see it.
        setProductName(SplashActivity.LABATTBLUEPONDHOCKEYTOURNEY);
        try {
            startSplash();
            // The tournament is chosen first; the gate appears afterwards as a second dialog.
            shadowOf(waitForSplash()).clickOnItem(0);
            AlertDialog gate = waitForSplash();
            DatePicker birth = (DatePicker) gate.findViewById(R.id.dp_date_of_birth);
            Calendar date = Calendar.getInstance();
            date.add(Calendar.YEAR, -Consts.AGE_GATE);
            // The birth date is AGE_GATE years and one day short of today, so the gate refuses it,
            // shows its error and stays open.
            date.add(Calendar.DAY_OF_MONTH, 1);
            birth.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            gate.findViewById(R.id.btn_submit_dob).performClick();
            assertEquals(View.VISIBLE, gate.findViewById(R.id.tv_age_gate_error).getVisibility());
            assertTrue(gate.isShowing());

            // Taking the day back makes the person exactly AGE_GATE years old today, which the
            // gate accepts, and the main menu starts.
            date.add(Calendar.DAY_OF_MONTH, -1);
            birth.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            gate.findViewById(R.id.btn_submit_dob).performClick();
            nextStartedActivity();

            // Passed once, never asked again.
            startSplash();
            // Null means that neither the chooser nor the gate appeared: the earlier choice is
            // kept and the passed gate is remembered.
            assertNull(waitForSplash());
        } finally {
            setProductName(productName);
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs until a dialog shows or the splash starts the next screen; returns the dialog, if one. */
    private static AlertDialog waitForSplash() throws Exception {
        // peek rather than get leaves the started activity queued for nextStartedActivity to take.
        runUntil(() -> shownDialog() != null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shownDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        String[] items = new String[dialog.getListView().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = dialog.getListView().getAdapter().getItem(i).toString();
        }
        return Arrays.asList(items);
    }

    private static void retry(AlertDialog error) {
        assertEquals(context().getString(R.string.retry), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    /** Consts.PRODUCT_NAME is final and read from the resources: the test sets it through Unsafe. */
    private static void setProductName(String name) throws Exception {
        // theUnsafe holds the shared Unsafe instance; putObject at the static base and offset
        // writes the final field, where Field.set would throw.
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Field field = Consts.class.getField("PRODUCT_NAME");
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), name);
    }
}
