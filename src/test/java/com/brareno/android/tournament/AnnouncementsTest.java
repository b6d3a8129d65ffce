/*
 * Drives the app as a user would through AppTest's helpers, against the backend started for each
 * test, and checks both the screens and the backend's stored data. Each test starts the app on the
 * first tournament, reaches the announcements list from the main menu, and waits with runUntil for
 * lists to load or screens to change, because answers come from background tasks. Screen content
 * is compared as the " | "-joined visible texts. Writes are checked by finding the announcement by
 * title in backend.data(). Some tests restart the backend, either to drop the session or to serve
 * a changed data file.
 */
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

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.AnnouncementDetailsFragment;
import com.brareno.android.tournament.ui.fragments.AnnouncementEditFragment;
import com.brareno.android.tournament.ui.fragments.AnnouncementsFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The tournament's announcements: the published ones for everyone; drafts and the form with its
 * publish switch for a user who may write to the tournament; one stored by the push service.
 */
public class AnnouncementsTest extends AppTest {

    @Test
    public void listAndDetails() throws Exception {
        // No one is signed in here, so only published announcements are listed.
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_announcements);
        ListView list = loadedList(shown(activity, AnnouncementsFragment.class));
        assertEquals(List.of("Parking update", "Welcome to the Classic"), rowTitles(list));

        tap(list, 0);
        // The middle part between title and body is not compared, so only the start and the end of
        // the details text are checked.
        String details = text(shown(activity, AnnouncementDetailsFragment.class).getView());
        assertTrue(details, details.startsWith("ANNOUNCEMENT | Parking update | "));
        assertTrue(details, details.endsWith(" | Lot B is full; please use the overflow lot on Pine Street."));
        // A reader without write permission gets no edit action on the details.
        assertFalse(editActionShown(activity));
    }

    @Test
    public void writerCreatesDraftThenPublishesIt() throws Exception {
        MainMenuActivity activity = startApp();
        // The helper waits for the write permission, because the list offers the edit action only
        // then.
        Fragment announcements = openAnnouncementsAsEditor(activity);
        ListView list = loadedList(announcements);
        // Writers see the draft too, newest created first.
        assertEquals(List.of("Final moved to Rink A", "Parking update", "Welcome to the Classic"), rowTitles(list));
        assertTrue(editActionShown(activity));

        // On the list, the edit action opens an empty form for a new announcement.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Fragment form = shown(activity, AnnouncementEditFragment.class);
        // The switch is left off, so the announcement is stored as a draft.
        fill(form, "Zamboni break", "Ice resurfacing at noon on both rinks.", false);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        // Four rows mean the list has reloaded with the new draft after the form closed.
        runUntil(() -> shown(activity) == announcements && rowTitles(list).size() == 4);
        // The draft's row is found by title rather than assumed, since its place depends on the
        // list's ordering.
        int row = rowTitles(list).indexOf("Zamboni break");
        assertTrue(row >= 0);
        JsonObject draft = announcement("Zamboni break");
        // The draft belongs to the tournament picked at launch, and its null published_at is what
        // marks it as a draft.
        assertEquals("101", draft.get("tournament_id").getAsString());
        assertTrue(draft.get("published_at").isJsonNull());

        // A draft may be edited: the form opens filled in, and the switch publishes it.
        tap(list, row);
        shown(activity, AnnouncementDetailsFragment.class);
        assertTrue(editActionShown(activity));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        form = shown(activity, AnnouncementEditFragment.class);
        // The form opens with the stored title and text and the switch's label, proving it edits
        // this draft rather than starting empty.
        assertEquals("EDIT ANNOUNCEMENT | Zamboni break | Ice resurfacing at noon on both rinks. | Publish",
                text(form.getView()));
        ((Switch) form.getView().findViewById(R.id.sw_publish)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        // The backend's published_at turning non-null shows the switch published the existing
        // record.
        runUntil(() -> shown(activity) == announcements && !announcement("Zamboni break").get("published_at").isJsonNull());
        // The count stays at four, since editing replaced the draft instead of adding a row.
        runUntil(() -> rowTitles(list).size() == 4);

        // A published one is no longer editable.
        tap(list, rowTitles(list).indexOf("Zamboni break"));
        shown(activity, AnnouncementDetailsFragment.class);
        assertFalse(editActionShown(activity));
    }

    @Test
    public void formRefusesEmptyFieldAndShowsRefusedWrite() throws Exception {
        MainMenuActivity activity = startApp();
        openAnnouncementsAsEditor(activity);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Fragment form = shown(activity, AnnouncementEditFragment.class);

        // The text is empty while the title is filled, so the form's own check must stop the send.
        fill(form, "Zamboni break", "", true);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter the announcement text.", shadowOf(dialog).getMessage().toString());
        // The stored count is unchanged at four, so nothing reached the backend.
        assertEquals(4, backend.data().getAsJsonArray("announcements").size());

        // The server restarted and forgot the session: the write is refused and the form stays.
        restartBackend();
        fill(form, "Zamboni break", "Ice resurfacing at noon.", true);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
        // After the restart the backend no longer knows the session, so the create fails and a
        // toast reports it.
        runUntil(() -> "The announcement could not be created.".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays on top with its input, instead of returning to the list.
        assertEquals(form, shown(activity));
        assertEquals(4, backend.data().getAsJsonArray("announcements").size());
    }

    @Test
    public void storedPushAnnouncementOpensOnce() throws Exception {
        // The push service stored the announcement to view; the app is then started as usual, here
        // by a writer.
        signInThroughLoginManager("editor", "editor123");
        // 1301 is the id of "Welcome to the Classic", the announcement expected on screen below.
        TournamentPrefs.setAnnouncementToView(RuntimeEnvironment.getApplication(), "1301");
        MainMenuActivity activity = startApp();
        String details = text(shown(activity, AnnouncementDetailsFragment.class).getView());
        assertTrue(details, details.startsWith("ANNOUNCEMENT | Welcome to the Classic | "));
        // Opening the details clears the stored id, which is why they open only once.
        assertNull(TournamentPrefs.getAnnouncementToView(activity));

        // Back on the list, a new announcement reloads it, and the details do not open again.
        activity.onBackPressed();
        Fragment announcements = shown(activity, AnnouncementsFragment.class);
        ListView list = loadedList(announcements);
        // Creating an announcement makes the list reload, which must not reopen the stored one.
        createAnnouncement(activity);
        runUntil(() -> rowTitles(list).size() == 4);
        // The list is still on top, so the details did not open a second time.
        assertEquals(announcements, shown(activity));
    }

    @Test
    public void writerCreatesOneWhileTheListCannotBeRead() throws Exception {
        // A stored announcement the app cannot read, so the list never loads.
        restartBackend(data -> data.getAsJsonArray("announcements").add(JsonParser.parseString(
                "{\"id\": \"1399\", \"tournament_id\": \"101\", \"title\": {}, \"published_at\": null}")));
        MainMenuActivity activity = startApp();
        Fragment announcements = openAnnouncementsAsEditor(activity);
        // loadedList is not used here, since the list never gets rows and waiting for them would
        // time out.
        createAnnouncement(activity);
        runUntil(() -> shown(activity) == announcements);
        // The new announcement is appended last in the backend's array, so its title there shows
        // the write went through.
        assertEquals("Zamboni break", lastItem(backend.data().getAsJsonArray("announcements")).get("title").getAsString());
    }

    @Test
    public void aTimeThatCannotBeReadLeavesTheTextShown() throws Exception {
        // The backend serves 1301 with an updated_at the app cannot read.
        restartBackend(data -> findItem(data.getAsJsonArray("announcements"), "id", "1301")
                .addProperty("updated_at", "2026-06-10T09:00:00.000-0500"));
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_announcements);
        tapRow(loadedList(shown(activity, AnnouncementsFragment.class)), "Welcome to the Classic");
        // text drops hidden and empty views, so this exact match shows no time part between the
        // title and the body.
        assertEquals("ANNOUNCEMENT | Welcome to the Classic | Check in at the tournament desk one hour before your first game.",
                text(shown(activity, AnnouncementDetailsFragment.class).getView()));
    }

    /** The writer opens the form from the edit action and sends a published announcement. */
    private static void createAnnouncement(MainMenuActivity activity) throws Exception {
        // Callers must be on a screen that offers the edit action, which needs the write
        // permission.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        fill(shown(activity, AnnouncementEditFragment.class), "Zamboni break", "Ice resurfacing at noon.", true);
        shadowOf(activity).clickMenuItem(R.id.action_accept);
    }

    /** Signs in as the editor and, once the write permission has come, opens the announcements. */
    private static Fragment openAnnouncementsAsEditor(MainMenuActivity activity) throws Exception {
        // Signing in goes through the drawer's settings and then returns to the main menu.
        signInAndGoHome(activity, "editor", "editor123");
        // Write permission arrives after sign-in from a separate answer, so it is awaited before
        // opening the list.
        runUntil(TournamentApp::hasWritePermissionCurrentTournament);
        tapMainMenu(activity, R.string.main_menu_announcements);
        return shown(activity, AnnouncementsFragment.class);
    }

    /**
     * The switch's state decides whether the send publishes the announcement or keeps it as a
     * draft.
     */
    private static void fill(Fragment form, String title, String content, boolean publish) {
        ((EditText) form.getView().findViewById(R.id.et_announ_title)).setText(title);
        ((EditText) form.getView().findViewById(R.id.et_announ_content)).setText(content);
        ((Switch) form.getView().findViewById(R.id.sw_publish)).setChecked(publish);
    }

    private JsonObject announcement(String title) {
        // Reads the backend's current data on each call; findItem throws an AssertionError when no
        // announcement has the title.
        return findItem(backend.data().getAsJsonArray("announcements"), "title", title);
    }
}
