/*
 * Checks the settings page and the sign-in flow through the app's own screens: the menu rows and
 * version text while signed out, the sign-in/out button label, and the write permission that
 * TournamentPrefs stores per tournament id. Each test starts the app with startApp and moves
 * through it with AppTest helpers. Sign-in and sign-out finish in the background, so each test
 * waits with runUntil before it asserts. The stored permission is the state the tests share with
 * the app: sign-in sets it, sign-out clears it, and a later sign-in overwrites a value stored
 * earlier for the same tournament.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.AboutTournamentFragment;
import com.brareno.android.tournament.ui.fragments.SignInFragment;
import com.brareno.android.tournament.webservices.Api;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Settings (menu, app version, sign-in/out button) and signing in and out, with the write
 * permission the sign-in brings.
 */
public class SettingsAndSignInTest extends AppTest {

    @Test
    public void settingsShowsAboutTellAFriendVersionAndSignIn() throws Exception {
        // Nobody is signed in here, so the push row is absent and the button offers Sign In.
        MainMenuActivity activity = startApp();
        Fragment settings = openSettings(activity);
        ListView menu = (ListView) settings.getView().findViewById(android.R.id.list);
        // List equality also checks the order of the rows, not only which ones are there.
        assertEquals(Arrays.asList(Consts.ABOUT_CELL_TEXT, Consts.TELL_CELL_TEXT), rowTitles(menu));
        assertEquals("Version 1.0 (1)", ((TextView) settings.getView().findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("Sign In", signInOutButton(settings).getText().toString());

        // Row 0 opens the About page; the back press returns to settings, so row 1 can be tapped
        // on the same list.
        tap(menu, 0);
        assertTrue(shown(activity) instanceof AboutTournamentFragment);
        activity.onBackPressed();
        tap(menu, 1);
        // Tell a Friend does not start the share directly: it wraps it in a chooser, and the send
        // intent travels inside EXTRA_INTENT.
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Consts.SHARE_TELL_A_FRIEND_SUBJECT, share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void signInGivesWritePermissionAndSignOutTakesItBack() throws Exception {
        MainMenuActivity activity = startApp();
        signIn(activity, "editor", "editor123");
        // The permission for tournament "101" is stored only after the sign-in call returns, so
        // the wait makes sure the button and menu have been updated before they are read.
        runUntil(() -> TournamentPrefs.getTourneyWritePermission(activity, "101"));
        Fragment settings = shown(activity);
        assertEquals("Sign Out", signInOutButton(settings).getText().toString());
        ListView menu = (ListView) settings.getView().findViewById(android.R.id.list);
        // Once signed in, the push row is added in front of the two rows shown while signed out.
        assertEquals(Arrays.asList(Consts.PUSH_CELL_TEXT, Consts.ABOUT_CELL_TEXT, Consts.TELL_CELL_TEXT), rowTitles(menu));

        signInOutButton(settings).performClick();
        // Sign-out also finishes in the background; once the label reads Sign In, the session, the
        // stored permission and the rows are all checked as reverted.
        runUntil(() -> "Sign In".equals(signInOutButton(settings).getText().toString()));
        assertFalse(Api.getInstance().isAuthenticated());
        assertFalse(TournamentPrefs.getTourneyWritePermission(activity, "101"));
        // The same ListView is read again, so its rows must change in place.
        assertEquals(Arrays.asList(Consts.ABOUT_CELL_TEXT, Consts.TELL_CELL_TEXT), rowTitles(menu));
    }

    @Test
    public void wrongPasswordIsRefusedAndWritePermissionFollowsUserAndTournament() throws Exception {
        MainMenuActivity activity = startApp();
        signInOutButton(openSettings(activity)).performClick();
        submitSignIn(activity, "coach", "wrong");
        // A refused sign-in only shows a toast, so the test waits for any toast and then checks
        // its text.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("System Error", ShadowToast.getTextOfLatestToast());
        assertFalse(Api.getInstance().isAuthenticated());
        // The form stays on screen, which lets the second submit below reuse it.
        assertTrue(shown(activity) instanceof SignInFragment);

        // The coach may write to 102 only: a permission stored before is taken back for 101.
        TournamentPrefs.setTourneyWritePermission(activity, "101", true);
        submitSignIn(activity, "coach", "coach123");
        runUntil(() -> !TournamentPrefs.getTourneyWritePermission(activity, "101"));
        // Moving to the tournament at index 1 must bring the permission back, because the coach's
        // permission belongs to that tournament.
        switchTournament(activity, 1);
        runUntil(TournamentApp::hasWritePermissionCurrentTournament);
    }
}
