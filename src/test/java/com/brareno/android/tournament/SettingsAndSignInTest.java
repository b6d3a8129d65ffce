package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.AboutTournamentFragment;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;
import com.brareno.android.tournament.ui.fragments.SignInFragment;
import com.brareno.android.tournament.webservices.Api;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Settings (menu, app version, sign-in/out button) and signing in and out, with the write
 * permission the sign-in brings.
 */
public class SettingsAndSignInTest extends AppTest {

    @Test
    public void settingsShowsAboutTellAFriendVersionAndSignIn() throws Exception {
        MainMenuActivity activity = startApp();
        Fragment settings = openSettings(activity);
        ListView menu = (ListView) settings.getView().findViewById(android.R.id.list);
        assertEquals(Arrays.asList(Consts.ABOUT_CELL_TEXT, Consts.TELL_CELL_TEXT), NavigationTest.rows(menu));
        assertEquals("Version 1.0 (1)", ((TextView) settings.getView().findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("Sign In", button(settings).getText().toString());

        NavigationTest.tap(menu, 0);
        assertTrue(NavigationTest.shown(activity) instanceof AboutTournamentFragment);
        activity.onBackPressed();
        NavigationTest.tap(menu, 1);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Consts.SHARE_TELL_A_FRIEND_SUBJECT, share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void signInGivesWritePermissionAndSignOutTakesItBack() throws Exception {
        MainMenuActivity activity = startApp();
        signIn(activity, "editor", "editor123");
        runUntil(() -> NavigationTest.shown(activity) instanceof SettingsFragment
                && TournamentPrefs.getTourneyWritePermission(activity, "101"));
        Fragment settings = NavigationTest.shown(activity);
        assertEquals("Sign Out", button(settings).getText().toString());
        ListView menu = (ListView) settings.getView().findViewById(android.R.id.list);
        assertEquals(Arrays.asList(Consts.PUSH_CELL_TEXT, Consts.ABOUT_CELL_TEXT, Consts.TELL_CELL_TEXT), NavigationTest.rows(menu));

        button(settings).performClick();
        runUntil(() -> "Sign In".equals(button(settings).getText().toString()));
        assertFalse(Api.getInstance().isAuthenticated());
        assertFalse(TournamentPrefs.getTourneyWritePermission(activity, "101"));
        assertEquals(Arrays.asList(Consts.ABOUT_CELL_TEXT, Consts.TELL_CELL_TEXT), NavigationTest.rows(menu));
    }

    @Test
    public void wrongPasswordIsRefusedAndWritePermissionFollowsUserAndTournament() throws Exception {
        MainMenuActivity activity = startApp();
        signIn(activity, "coach", "wrong");
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("System Error", ShadowToast.getTextOfLatestToast());
        assertFalse(Api.getInstance().isAuthenticated());
        assertTrue(NavigationTest.shown(activity) instanceof SignInFragment);

        // The coach may write to 102 only: a permission stored before is taken back for 101.
        TournamentPrefs.setTourneyWritePermission(activity, "101", true);
        submit(activity, "coach", "coach123");
        runUntil(() -> !TournamentPrefs.getTourneyWritePermission(activity, "101"));
        NavigationTest.switchTournament(NavigationTest.mainMenu(activity), 1);
        runUntil(TournamentApp::hasWritePermissionCurrentTournament);
    }

    static Fragment openSettings(MainMenuActivity activity) {
        ListView drawer = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_sliding_menu).getView().findViewById(android.R.id.list);
        NavigationTest.tap(drawer, 3);
        return NavigationTest.shown(activity);
    }

    static Button button(Fragment fragment) {
        return (Button) fragment.getView().findViewById(R.id.btn_sign_in_out);
    }

    /** Settings, its sign-in button, then the user name and password sent from the sign-in form. */
    static void signIn(MainMenuActivity activity, String user, String password) {
        button(openSettings(activity)).performClick();
        submit(activity, user, password);
    }

    private static void submit(MainMenuActivity activity, String user, String password) {
        Fragment signIn = NavigationTest.shown(activity);
        ((EditText) signIn.getView().findViewById(R.id.et_username)).setText(user);
        ((EditText) signIn.getView().findViewById(R.id.et_password)).setText(password);
        button(signIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
