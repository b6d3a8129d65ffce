package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.AnnouncementDetailsFragment;
import com.brareno.android.tournament.ui.fragments.AnnouncementEditFragment;
import com.brareno.android.tournament.ui.fragments.AnnouncementsFragment;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;
import com.brareno.android.tournament.ui.fragments.SignInFragment;
import com.brareno.android.tournament.ui.fragments.SlidingListFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The tournament's announcements: the published ones for everyone; drafts and the form with its
 * publish switch for a user who may write to the tournament; one stored by the push service.
 */
public class AnnouncementsTest extends ScreenTest {

    @Test
    public void listAndDetails() throws Exception {
        MainMenuActivity activity = startApp();
        ListView list = loaded(openFromMenu(activity, AnnouncementsFragment.class).getView(), android.R.id.list);
        assertEquals(List.of("Parking update", "Welcome to the Classic"), titles(list));

        tap(list, 0);
        String details = text(shown(activity, AnnouncementDetailsFragment.class).getView());
        assertTrue(details, details.startsWith("ANNOUNCEMENT | Parking update | "));
        assertTrue(details, details.endsWith(" | Lot B is full; please use the overflow lot on Pine Street."));
        assertFalse(editIconShown(activity));
    }

    @Test
    public void writerCreatesDraftThenPublishesIt() throws Exception {
        MainMenuActivity activity = startApp();
        signIn(activity, "editor", "editor123");
        Fragment announcements = openFromMenu(activity, AnnouncementsFragment.class);
        ListView list = loaded(announcements.getView(), android.R.id.list);
        // Writers see the draft too, newest created first.
        assertEquals(List.of("Final moved to Rink A", "Parking update", "Welcome to the Classic"), titles(list));
        assertTrue(editIconShown(activity));

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Fragment form = shown(activity, AnnouncementEditFragment.class);
        fill(form, "Zamboni break", "Ice resurfacing at noon on both rinks.", false);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        runUntil(() -> top(activity) == announcements && titles(list).size() == 4);
        int row = titles(list).indexOf("Zamboni break");
        assertTrue(row >= 0);
        JsonObject draft = announcement("Zamboni break");
        assertEquals("101", draft.get("tournament_id").getAsString());
        assertTrue(draft.get("published_at").isJsonNull());

        // A draft may be edited: the form opens filled in, and the switch publishes it.
        tap(list, row);
        shown(activity, AnnouncementDetailsFragment.class);
        assertTrue(editIconShown(activity));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        form = shown(activity, AnnouncementEditFragment.class);
        assertEquals("EDIT ANNOUNCEMENT | Zamboni break | Ice resurfacing at noon on both rinks. | Publish",
                text(form.getView()));
        ((Switch) form.getView().findViewById(R.id.sw_publish)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        runUntil(() -> top(activity) == announcements && !announcement("Zamboni break").get("published_at").isJsonNull());
        runUntil(() -> titles(list).size() == 4);

        // A published one is no longer editable.
        tap(list, titles(list).indexOf("Zamboni break"));
        shown(activity, AnnouncementDetailsFragment.class);
        assertFalse(editIconShown(activity));
    }

    @Test
    public void formRefusesEmptyFieldAndShowsRefusedWrite() throws Exception {
        MainMenuActivity activity = startApp();
        signIn(activity, "editor", "editor123");
        openFromMenu(activity, AnnouncementsFragment.class);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Fragment form = shown(activity, AnnouncementEditFragment.class);

        fill(form, "Zamboni break", "", true);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter the announcement text.", shadowOf(dialog).getMessage().toString());
        assertEquals(4, backend.data().getAsJsonArray("announcements").size());

        // The server restarted and forgot the session: the write is refused and the form stays.
        backend.stop();
        backend = BackendServer.start(18443, BackendServer.sslContext("Conscrypt"));
        fill(form, "Zamboni break", "Ice resurfacing at noon.", true);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        runUntil(() -> "The announcement could not be created.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(form, top(activity));
        assertEquals(4, backend.data().getAsJsonArray("announcements").size());
    }

    @Test
    public void storedPushAnnouncementOpensOnce() throws Exception {
        // The push service stored the announcement to view; the app is then started as usual.
        TournamentPrefs.setAnnouncementToView(RuntimeEnvironment.getApplication(), "1301");
        MainMenuActivity activity = startApp();
        String details = text(shown(activity, AnnouncementDetailsFragment.class).getView());
        assertTrue(details, details.startsWith("ANNOUNCEMENT | Welcome to the Classic | "));
        assertNull(TournamentPrefs.getAnnouncementToView(activity));
    }

    /** Signs in through the drawer's settings, as a user does, and goes back to the main menu. */
    private static void signIn(MainMenuActivity activity, String user, String password) throws Exception {
        ListView drawer = ((SlidingListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_sliding_menu)).getListView();
        tap(drawer, 3);
        shown(activity, SettingsFragment.class).getView().findViewById(R.id.btn_sign_in_out).performClick();
        Fragment signIn = shown(activity, SignInFragment.class);
        ((EditText) signIn.getView().findViewById(R.id.et_username)).setText(user);
        ((EditText) signIn.getView().findViewById(R.id.et_password)).setText(password);
        signIn.getView().findViewById(R.id.btn_sign_in_out).performClick();
        runUntil(TournamentApp::hasWritePermissionCurrentTournament);
        tap(drawer, 0);
        runUntil(() -> top(activity) == null);
    }

    private static void fill(Fragment form, String title, String content, boolean publish) {
        ((EditText) form.getView().findViewById(R.id.et_announ_title)).setText(title);
        ((EditText) form.getView().findViewById(R.id.et_announ_content)).setText(content);
        ((Switch) form.getView().findViewById(R.id.sw_publish)).setChecked(publish);
    }

    /** Whether the action bar offers the edit icon, as the activity builds its menu. */
    private static boolean editIconShown(MainMenuActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_edit).isVisible();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (String row : rows(list)) {
            titles.add(row.split(" \\| ")[0]);
        }
        return titles;
    }

    private JsonObject announcement(String title) {
        for (JsonElement announcement : backend.data().getAsJsonArray("announcements")) {
            if (title.equals(announcement.getAsJsonObject().get("title").getAsString())) {
                return announcement.getAsJsonObject();
            }
        }
        return null;
    }
}
