/*
 * Drives the team screens through the navigation drawer, where position 1 opens the team search
 * and position 2 opens My teams, and checks them against the backend's teams. Each test starts the
 * app, taps rows by the text they hold and reads the row texts back. A team added from the search
 * leaves that list, so later searches no longer offer it. The saved teams are checked both on
 * screen and through TournamentPrefs.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.brareno.android.tournament.ui.MainMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Teams: searching the tournament's teams and adding one to My teams; My teams opening a team's
 * schedule and standings; a team deleted from a filtered My teams list.
 */
public class MyTeamsTest extends AppTest {

    @Test
    public void searchFindsATeamAndAddsItToMyTeams() throws Exception {
        MainMenuActivity activity = startApp();
        tap(drawer(activity), 1);
        ListView search = loadedList(shown(activity));
        // The unfiltered search holds eight teams, which is why the two sample names below are
        // expected in it.
        assertEquals(8, search.getAdapter().getCount());
        assertShows(rows(search), "Lakeside Loons", "Cedar Falls Comets");

        // The lower-case "gr" matches "Granite" and "Grove", so the filter must ignore case.
        filter(activity, search, "gr", 2);
        assertShows(rows(search), "Granite City Grizzlies", "Maple Grove Mavericks");
        tapRow(search, "Granite");
        assertEquals("Granite City Grizzlies was added to My Teams.", ShadowToast.getTextOfLatestToast());
        // The filtered list drops from two rows to one because an added team leaves the search
        // results.
        assertEquals(1, search.getAdapter().getCount());

        tap(drawer(activity), 2);
        assertEquals(List.of("Granite City Grizzlies"), rows(loadedList(shown(activity))));
        tap(drawer(activity), 1);
        String teams = String.join("\n", rows(loadedList(shown(activity))));
        // The search is reopened unfiltered, so the team must be gone from the data and not only
        // from the filtered view.
        assertFalse(teams, teams.contains("Granite"));
    }

    @Test
    public void aSavedTeamShowsItsScheduleAndStandings() throws Exception {
        MainMenuActivity activity = startApp();
        // A second team is saved as well, so the checks below can tell the tapped team's data
        // apart from other teams'.
        addTeams(activity, "Granite", "Lakeside Lynx");
        tap(drawer(activity), 2);
        tapRow(loadedList(shown(activity)), "Granite");
        ListView detail = loadedList(shown(activity));

        tapRow(detail, "Schedule");
        String games = String.join("\n", rows(loadedList(shown(activity))));
        assertShows(games, "Granite City Grizzlies | 1 | Pine Bay Pirates | 1",
                "Granite City Grizzlies | 1 | Northside Nordiques | 2");
        // Only the tapped team's games appear; a game that only involves other teams must not be
        // listed.
        assertFalse(games, games.contains("Lakeside Loons"));

        // Back returns to the team's detail list, so the ListView reference taken earlier can be
        // used again for the Standings tap.
        activity.onBackPressed();
        tapRow(detail, "Standings");
        String flights = String.join("\n", rows(loadedList(shown(activity))));
        assertShows(flights, "U12 Boys");
        // Standings list only the tapped team's own flight and leave out the other flight.
        assertFalse(flights, flights.contains("U14 Girls"));
    }

    @Test
    public void deleteInAFilteredListRemovesTheTappedTeam() throws Exception {
        MainMenuActivity activity = startApp();
        addTeams(activity, "Lakeside Loons", "Northside", "Pine Bay");
        tap(drawer(activity), 2);
        ListView mine = loadedList(shown(activity));
        // Filtering to "pir" leaves only Pine Bay Pirates at position 0. The delete below must act
        // on that filtered row and not on Lakeside Loons, which is at position 0 of the full list.
        filter(activity, mine, "pir", 1);

        // A long press marks the rows for deletion; the dialog cancelled (the back key) unmarks them.
        mine.getOnItemLongClickListener().onItemLongClick(mine, row(mine, 0), 0, 0);
        assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.iv_delete_team).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The looper is idled so the dialog's cancel handling runs before the icon's visibility is
        // read again.
        idleMainLooper();
        assertEquals(View.INVISIBLE, row(mine, 0).findViewById(R.id.iv_delete_team).getVisibility());

        mine.getOnItemLongClickListener().onItemLongClick(mine, row(mine, 0), 0, 0);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Pine Bay Pirates from My Teams?", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(activity);
        assertEquals("Pine Bay Pirates was removed from My Teams.", ShadowToast.getTextOfLatestToast());

        // The saved list, read directly from TournamentPrefs, keeps the two remaining teams in
        // their original order.
        assertEquals("[Lakeside Loons, Northside Nordiques]", TournamentPrefs.getMyTeams(activity).getResult().toString());
        // An empty filter text restores the full list, and its two rows must match the saved list.
        filter(activity, mine, "", 2);
        assertEquals(List.of("Lakeside Loons", "Northside Nordiques"), rows(mine));
    }

    /** Adds the teams whose names hold the given texts, through the drawer's search. */
    private static void addTeams(MainMenuActivity activity, String... names) throws Exception {
        tap(drawer(activity), 1);
        ListView search = loadedList(shown(activity));
        for (String name : names) {
            // Each name only has to be contained in a row's text. Every tap adds that team, and
            // the list shrinks as added teams leave it.
            tapRow(search, name);
        }
        // Back closes the search page before the caller taps the drawer again.
        activity.onBackPressed();
    }
}
