package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.GameScoreFragment;
import com.brareno.android.tournament.ui.fragments.GameShowFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Score entry for a game of a tournament the signed-in user may write to: from a game's details,
 * its edit action opens the score form, whose status, scores and overtime/shoot-out are sent as a
 * quick-score update.
 */
public class ScoreEntryTest extends AppTest {

    /** Opens the schedule, goes on to June 14 and opens the details of the game whose row shows the text. */
    private static void openGame(MainMenuActivity activity, String row) throws Exception {
        ListView list = openSchedule(activity);
        // The first tap goes to June 13 (4 games), the second to June 14 (5 games).
        View next = shown(activity).getView().findViewById(R.id.iv_right);
        next.performClick();
        awaitRows(list, 4);
        next.performClick();
        awaitRows(list, 5);
        tapRow(list, row);
        assertTrue(shown(activity) instanceof GameShowFragment);
    }

    /** Signs in as the editor, starts the app and, once the write permission has come, opens the game. */
    private static MainMenuActivity openGameAsEditor(String row) throws Exception {
        signInThroughLoginManager("editor", "editor123");
        MainMenuActivity activity = startApp();
        // The write permission arrives after start-up; until then the edit action stays hidden.
        runUntil(TournamentApp::hasWritePermissionCurrentTournament);
        openGame(activity, row);
        return activity;
    }

    private JsonObject game(String id) {
        return findItem(backend.data().getAsJsonArray("games"), "id", id);
    }

    @Test
    public void editorSendsStatusScoresAndOvertime() throws Exception {
        MainMenuActivity activity = openGameAsEditor("IN PROGRESS");

        assertTrue(editActionShown(activity));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Fragment form = shown(activity);
        assertTrue(form instanceof GameScoreFragment);
        ((Spinner) form.getView().findViewById(R.id.sp_game_status)).setSelection(2);
        ((EditText) form.getView().findViewById(R.id.et_team1_score)).setText("2");
        ((EditText) form.getView().findViewById(R.id.et_team2_score)).setText("1");
        ((CheckBox) form.getView().findViewById(R.id.cb_overtime)).setChecked(true);
        form.getView().findViewById(R.id.btn_game_score_save).performClick();

        runUntil(() -> shown(activity) instanceof GameShowFragment);
        assertEquals("The score was sent.", ShadowToast.getTextOfLatestToast());
        // The form's first score goes to team 302, which the details list second. So 2 and 1
        // entered read "1 | 2" here.
        assertShows(text(shown(activity).getView()),
                "FINAL/OT | Rink B | Granite City Grizzlies | 1 | Northside Nordiques | 2");
        JsonObject game = game("408");
        assertEquals("completed", game.get("status").getAsString());
        assertEquals(2, game.getAsJsonObject("scores").get("302").getAsInt());
        assertEquals(1, game.getAsJsonObject("scores").get("304").getAsInt());
        assertTrue(game.get("overtime").getAsBoolean());
        // An unticked shoot-out is still sent, as false.
        assertFalse(game.get("shootout").getAsBoolean());
    }

    @Test
    public void finalGameKeepsItsStatusAndAnEmptyScoreIsRefused() throws Exception {
        MainMenuActivity activity = openGameAsEditor("Pine Bay Pirates");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        View form = shown(activity).getView();

        // A final game: fixed status, overtime/shoot-out offered (hockey); a shoot-out checks and
        // locks overtime.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_game_status).getVisibility());
        // A final game shows its status as fixed text in place of the spinner.
        assertEquals(View.GONE, form.findViewById(R.id.sp_game_status).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_overtime_shootout).getVisibility());
        CheckBox overtime = (CheckBox) form.findViewById(R.id.cb_overtime);
        assertFalse(overtime.isChecked());
        ((CheckBox) form.findViewById(R.id.cb_shootout)).setChecked(true);
        // A shoot-out implies overtime, so overtime is ticked and locked.
        assertFalse(overtime.isEnabled());
        assertTrue(overtime.isChecked());

        // An empty score is refused before anything is sent.
        ((EditText) form.findViewById(R.id.et_team2_score)).setText("");
        form.findViewById(R.id.btn_game_score_save).performClick();
        assertEquals("The score could not be sent.", ShadowToast.getTextOfLatestToast());
        // The refusal happens in the app: nothing reached the game, not even the shoot-out.
        assertFalse(game("407").has("shootout"));

        ((EditText) form.findViewById(R.id.et_team2_score)).setText("2");
        form.findViewById(R.id.btn_game_score_save).performClick();
        runUntil(() -> shown(activity) instanceof GameShowFragment);
        JsonObject game = game("407");
        assertEquals("completed", game.get("status").getAsString());
        // Team 301 keeps its 4; overtime is stored true even though it was never ticked, because
        // the shoot-out implies it.
        assertEquals(4, game.getAsJsonObject("scores").get("301").getAsInt());
        assertEquals(2, game.getAsJsonObject("scores").get("303").getAsInt());
        assertTrue(game.get("shootout").getAsBoolean());
        assertTrue(game.get("overtime").getAsBoolean());
        assertShows(text(shown(activity).getView()), "FINAL/SO");
    }

    @Test
    public void withoutWritePermissionNoEditAndARefusedScoreShowsTheError() throws Exception {
        // The coach may write to the other tournament only.
        signInThroughLoginManager("coach", "coach123");
        MainMenuActivity activity = startApp();
        openGame(activity, "IN PROGRESS");
        assertFalse(editActionShown(activity));

        // The form reached anyway (a stale permission): the server refuses, the error shows.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        View form = shown(activity).getView();
        ((EditText) form.findViewById(R.id.et_team1_score)).setText("5");
        form.findViewById(R.id.btn_game_score_save).performClick();
        runUntil(() -> "The score could not be sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.findViewById(R.id.btn_game_score_save).isEnabled());
        // The refused score leaves team 302 at its old 1, and the button can be used again.
        assertEquals(1, game("408").getAsJsonObject("scores").get("302").getAsInt());
    }
}
