package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.adapters.list.FlightStagesAdapter;
import com.brareno.android.tournament.gson.FlightStageStanding;
import com.brareno.android.tournament.gson.TeamRecords;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.BracketStandingsFragment;
import com.brareno.android.tournament.ui.fragments.StandingsBrackets;
import com.brareno.android.tournament.ui.fragments.StandingsPoolPlayFragment;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Standings from the main menu: the tournament's flights, a flight's pool-play table and, through
 * the stage picker, its brackets.
 */
public class StandingsTest extends AppTest {

    /** Opens the standings from the main menu and the flight's pool-play page; returns its list. */
    static ListView openFlight(MainMenuActivity activity, String flight) throws Exception {
        tapMainMenu(activity, R.string.main_menu_standings);
        tapRow(loadedList(shown(activity)), flight);
        return loadedList(shown(activity));
    }

    /** Opens the stage picker (the arrows) of the page shown and returns its list. */
    static ListView stagePicker(MainMenuActivity activity) {
        shown(activity).getView().findViewById(R.id.iv_arrows).performClick();
        // Runs pending main-thread work so that the dialog is showing before it is read.
        idleMainLooper();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        return picker.getListView();
    }

    /** The texts of the bracket shown, once its games are laid out. */
    static String bracket(MainMenuActivity activity) throws Exception {
        Fragment brackets = shown(activity);
        assertTrue(brackets instanceof StandingsBrackets);
        View games = brackets.getView().findViewById(R.id.rv_bracket);
        // The bracket's cards are laid out after the page appears; wait until one shows its game.
        runUntil(() -> text(games).contains("Game "));
        return text(brackets.getView());
    }

    @Test
    public void standingsShowFlightsPoolTableAndBracket() throws Exception {
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_standings);
        assertShows(rows(loadedList(shown(activity))), "U12 Boys", "U14 Girls");

        // The flight's first stage, its pool table: the columns its preferences name.
        ListView pools = openFlight(activity, "U12 Boys");
        // Points differential (PD) orders equal points: Grizzlies (-4) are placed above Pirates
        // (-5), both on 1 point.
        assertShows(text(shown(activity).getView()), "U12 Boys | Pool Play | Pool A | GP | W | L | T | PTS | PD | "
                + "Lakeside Loons | 3 | 3 | 0 | 0 | 6 | 8 | Northside Nordiques | 3 | 2 | 1 | 0 | 4 | 1 | "
                + "Granite City Grizzlies | 3 | 0 | 2 | 1 | 1 | -4 | Pine Bay Pirates | 3 | 0 | 2 | 1 | 1 | -5");
        // One pool gives the list one row.
        assertEquals(1, pools.getAdapter().getCount());

        // The playoff bracket: its rounds, seeds, scores and start times in the tournament's zone.
        tapRow(stagePicker(activity), "Playoffs");
        // Each side reads seed | team | score. Bracket times have no space before AM/PM and no
        // zone, unlike the schedule.
        assertShows(bracket(activity), "Playoffs | Semifinals | Final",
                "Game 7 | FINAL | 1 | Lakeside Loons | 4 | 4 | Pine Bay Pirates | 1 | Jun 14 @ 9:00AM | Rink A",
                "Game 8 | IN PROGRESS | 2 | Northside Nordiques | 1 | 3 | Granite City Grizzlies | 1",
                "Game 9 | SCHEDULED | 1 | Lakeside Loons | 2 | Northside Nordiques | Jun 14 @ 3:00PM | Rink A");
    }

    @Test
    public void bracketLabelsNameThePickerRowsAndEachLeadsToItsBracket() throws Exception {
        MainMenuActivity activity = startApp();
        openFlight(activity, "U12 Boys");

        // A stage of two brackets: each row named by its label, "main" beside "elimination" as the
        // upper bracket.
        ListView picker = stagePicker(activity);
        assertEquals(List.of("Pool Play", "Playoffs", "Upper Bracket", "Elimination"), rows(picker));
        tapRow(picker, "Elimination");
        assertShows(bracket(activity), "Elimination | Final | Game 4 | FINAL/OT | Northside Nordiques | 2 | "
                + "Granite City Grizzlies | 1");

        // The bracket page's own picker: another bracket, then back to the pool table.
        tapRow(stagePicker(activity), "Upper Bracket");
        assertShows(bracket(activity), "Upper Bracket | Final | Game 2 | FINAL | Pine Bay Pirates | 1 | "
                + "Granite City Grizzlies | 1");
        tapRow(stagePicker(activity), "Pool Play");
        assertTrue(shown(activity) instanceof StandingsPoolPlayFragment);
    }

    @Test
    public void aFreeStagePickedShowsItsTable() throws Exception {
        // An extra stage of type "free" for flight 201, holding one pool.
        restartBackend(data -> data.getAsJsonArray("flight_stages").add(JsonParser.parseString("{\"id\": \"808\", "
                + "\"flight_id\": \"201\", \"type\": \"free\", \"name\": \"Showcase\", "
                + "\"pools\": [{\"id\": \"709\", \"name\": \"Pool S\", \"teams\": [\"301\", \"302\"]}]}")));
        MainMenuActivity activity = startApp();
        openFlight(activity, "U12 Boys");
        tapRow(stagePicker(activity), "Showcase");
        assertShows(text(shown(activity).getView()), "U12 Boys | Showcase | Pool S");

        // Picked from a bracket's own picker, it leads back to the pool-play page too.
        tapRow(stagePicker(activity), "Playoffs");
        tapRow(stagePicker(activity), "Showcase");
        // A free stage always opens the pool-play page, even when picked from a bracket.
        assertTrue(shown(activity) instanceof StandingsPoolPlayFragment);
    }

    @Test
    public void aFlightWithoutBracketsShowsAllColumnsAndOnlyItsPools() throws Exception {
        MainMenuActivity activity = startApp();
        openFlight(activity, "U14 Girls");

        // No display fields in its preferences: every column of the sport's standings module.
        assertShows(text(shown(activity).getView()), "Round Robin | Pool A | GP | W | L | T | PTS | PF | PA | PD");
        // Its bracket stage stays out of the picker, brackets being off for the flight.
        assertEquals(List.of("Round Robin"), rows(stagePicker(activity)));
    }

    @Test
    public void aBracketsNextRoundShowsNoOldWinnerAndAGameWithOneScoreShowsIt() throws Exception {
        restartBackend(data -> {
            // Game 408 gets 3-1; game 404 gets a score for team 302 only.
            findItem(data.getAsJsonArray("games"), "id", "408").add("scores", JsonParser.parseString("{\"302\":3,\"304\":1}"));
            findItem(data.getAsJsonArray("games"), "id", "404").add("scores", JsonParser.parseString("{\"302\":2}"));
        });
        MainMenuActivity activity = startApp();
        openFlight(activity, "U12 Boys");
        tapRow(stagePicker(activity), "Playoffs");
        assertShows(bracket(activity), "Game 8 | IN PROGRESS | 2 | Northside Nordiques | 3 | 3 | Granite City Grizzlies | 1");

        // A fling on to the final: a card that showed a winner in bold comes back for the scheduled game.
        Fragment brackets = shown(activity).getChildFragmentManager().findFragmentById(R.id.fl_bracket_fragment_container);
        ((BracketStandingsFragment) brackets).onHorizFling(null, -3000);
        ViewGroup games = (ViewGroup) brackets.getView().findViewById(R.id.rv_bracket);
        // Cards are reused, so wait until Game 7's card has gone before checking.
        runUntil(() -> !text(games).contains("Game 7"));
        assertShows(text(games), "Game 9 | SCHEDULED | 1 | Lakeside Loons | 2 | Northside Nordiques");
        for (int id : new int[] {R.id.tv_bracket_team1, R.id.tv_bracket_team2}) {
            TextView team = (TextView) games.getChildAt(0).findViewById(id);
            // A null typeface counts as not bold.
            assertFalse(team.getTypeface() != null && (team.getTypeface().getStyle() & Typeface.BOLD) != 0);
        }

        tapRow(stagePicker(activity), "Elimination");
        // Only Nordiques' 2 is shown, and the Grizzlies' side is left empty.
        assertShows(bracket(activity), "Game 4 | FINAL/OT | Northside Nordiques | 2 | Granite City Grizzlies");
    }

    @Test
    public void aPoolWithoutNameOrRecordsShowsTheNoticeAlone() throws Exception {
        MainMenuActivity activity = startApp();
        FlightStageStanding pool = new FlightStageStanding();
        pool.setTeamRecords(new ArrayList<TeamRecords>());
        // A pool with no name and no team records, built directly without the backend.
        View row = new FlightStagesAdapter(activity, List.of(pool), null).getView(0, null, new ListView(activity));
        assertEquals("(awaiting game results)", text(row.findViewById(R.id.tv_title)));
    }
}

