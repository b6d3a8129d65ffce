/*
 * Checks the schedule screen reached through openSchedule: the day switcher with its date and time
 * pickers, the all-games view, the team and venue search, and the game detail screen. Lists load
 * asynchronously, so each step waits with awaitRows for the expected row count before reading
 * rows. The date picker's neutral button shows all games, after which the search suggests the
 * teams and venues of those games, and tapping one loads its games. The last two tests call
 * DateUtils and GameStatusMapper directly, setting the selected tournament by hand to get
 * sport-specific labels.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.gson.GameStatusMapper;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.GameShowFragment;
import com.brareno.android.tournament.ui.fragments.ScheduleAndResultsFragment;
import com.brareno.android.tournament.utils.DateUtils;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Schedule and results from the main menu: the games of the tournament's first day, another day
 * picked in the date picker, all games, the games of a team or a field, and a game's details.
 */
public class ScheduleTest extends AppTest {

    /** The texts of the day display (both views of its switcher). */
    static String day(Fragment schedule) {
        // Joining both children lets assertShows find the day whichever child currently holds it.
        ViewGroup switcher = (ViewGroup) schedule.getView().findViewById(R.id.ts_calendar);
        return ((TextView) switcher.getChildAt(0)).getText() + " | " + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void scheduleShowsADayAllGamesAndAGamesDetails() throws Exception {
        MainMenuActivity activity = startApp();
        ListView list = openSchedule(activity);
        Fragment schedule = shown(activity);

        // The tournament's first day, June 12: six games.
        awaitRows(list, 6);
        // The day is shown upper case, with its weekday.
        assertShows(day(schedule), "FRIDAY, JUN 12");
        // The FINAL/OT and FINAL/SO rows show that overtime and shootout suffixes apply in this
        // tournament.
        assertShows(rows(list), "Rink A | FINAL | U12 Boys | Northside Nordiques | 2 | Lakeside Loons | 4",
                "Rink B | FINAL/OT | U12 Boys | Granite City Grizzlies | 1 | Northside Nordiques | 2",
                "Rink B | FINAL/SO | U14 Girls | Cedar Falls Comets | 4 | Maple Grove Mavericks | 3");

        // Another day in the date picker: June 13.
        schedule.getView().findViewById(R.id.ts_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePickerDialog months start at 0, so 5 means June.
        picker.updateDate(2026, 5, 13);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked day has four games, one of them postponed.
        awaitRows(list, 4);
        assertShows(day(schedule), "SATURDAY, JUN 13");
        assertShows(rows(list), "Granite City Grizzlies | 2 | Lakeside Loons | 5", "POSTPONED");

        // All games: the date picker's "All"; a scheduled game shows its start in the tournament's
        // time zone.
        schedule.getView().findViewById(R.id.ts_calendar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // All games total fifteen; the scheduled game's start time carries the tournament zone's
        // abbreviation.
        awaitRows(list, 15);
        assertShows(day(schedule), "ALL");
        assertShows(rows(list), "IN PROGRESS", "CANCELED", "Jun 14 @ 3:00 PM CDT");

        // A game's details.
        tapRow(list, "Lakeside Loons | 5");
        Fragment game = shown(activity);
        assertTrue(game instanceof GameShowFragment);
        // The detail screen shows status, venue, teams and scores in that order.
        assertShows(text(game.getView()), "FINAL | Rink A | Granite City Grizzlies | 2 | Lakeside Loons | 5");
    }

    @Test
    public void dayArrowsTimePickerAndSearchFilterTheGames() throws Exception {
        MainMenuActivity activity = startApp();
        ListView list = openSchedule(activity);
        View schedule = shown(activity).getView();
        awaitRows(list, 6);

        // The day before the tournament has no games; the next day is its first again.
        schedule.findViewById(R.id.iv_left).performClick();
        // Stepping back before the first day is allowed and simply loads an empty list.
        awaitRows(list, 0);
        assertShows(day(shown(activity)), "THURSDAY, JUN 11");
        schedule.findViewById(R.id.iv_right).performClick();
        awaitRows(list, 6);

        // A time of day: that day's games from then on.
        schedule.findViewById(R.id.ts_timepicker).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Picking 14:00 leaves the two games of the day from that time on.
        picker.updateTime(14, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRows(list, 2);
        assertShows(rows(list), "Pine Bay Pirates | 0 | Lakeside Loons | 3",
                "Granite City Grizzlies | 1 | Northside Nordiques | 2");

        // The search: a team of the loaded games, then its games; clearing it reloads the first day.
        schedule.findViewById(R.id.ts_calendar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        awaitRows(list, 15);
        ((EditText) schedule.findViewById(R.id.clearable_edit)).setText("rink b");
        // The search ignores case: "rink b" yields the venue Rink B as the only suggestion row.
        assertEquals(List.of("Rink B"), rows(list));
        tapRow(list, "Rink B");
        // Tapping the venue loads its seven games.
        awaitRows(list, 7);
        ((EditText) schedule.findViewById(R.id.clearable_edit)).setText("LOONS");
        tapRow(list, "Lakeside Loons");
        // Each of the team's five games must mention the team.
        awaitRows(list, 5);
        for (int i = 0; i < 5; i++) {
            assertShows(text(row(list, i)), "Lakeside Loons");
        }
        // The clear button empties the search and goes back to the first day's six games.
        schedule.findViewById(R.id.clearable_button_clear).performClick();
        awaitRows(list, 6);
        assertShows(day(shown(activity)), "FRIDAY, JUN 12");
    }

    @Test
    public void aDrawShowsNoWinnerAndAGameWithoutTeamsOpens() throws Exception {
        // Adds a scheduled game with no teams on the first day, making seven games that day; the
        // test expects it at row 6, the last.
        restartBackend(data -> data.getAsJsonArray("games").add(JsonParser.parseString("{\"id\": \"430\", "
                + "\"flight_id\": \"201\", \"game_number\": 10, \"starts_at\": \"2026-06-12T18:00:00-0500\", "
                + "\"subvenue_id\": 11, \"status\": \"scheduled\", \"teams\": []}")));
        MainMenuActivity activity = startApp();
        ListView list = openSchedule(activity);
        awaitRows(list, 7);

        // A 1-1 draw: neither team has the winner's mark.
        tapRow(list, "Granite City Grizzlies | 1 | Pine Bay Pirates | 1");
        View game = shown(activity, GameShowFragment.class).getView();
        // On the detail screen a draw makes the winner marks INVISIBLE, while the list row uses
        // GONE.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.team_1).findViewById(R.id.iv_winning_indicator).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.team_2).findViewById(R.id.iv_winning_indicator).getVisibility());

        // A game whose teams are not known yet.
        activity.onBackPressed();
        tap(list, 6);
        // The game with an empty team list still opens and shows its venue.
        assertShows(text(shown(activity, GameShowFragment.class).getView()), "Rink A");

        // Home again: the schedule is gone, and no static reference keeps it.
        tap(drawer(activity), 0);
        runUntil(() -> shown(activity) == null);
        // sInstance must be cleared once the fragment is gone, so the static field holds no
        // reference to the screen that was left.
        assertNull(ScheduleAndResultsFragment.sInstance);
    }

    @Test
    public void searchTakesGamesWithoutAFlightName() throws Exception {
        // With the first flight's name removed, the search must still suggest the venue from that
        // flight's games.
        restartBackend(data -> data.getAsJsonArray("flights").get(0).getAsJsonObject().remove("name"));
        MainMenuActivity activity = startApp();
        ListView list = openSchedule(activity);
        awaitRows(list, 6);
        ((EditText) shown(activity).getView().findViewById(R.id.clearable_edit)).setText("rink b");
        assertEquals(List.of("Rink B"), rows(list));
    }

    @Test
    public void aTieFlagsNoWinnerAndTheSearchHighlightsEachMatch() throws Exception {
        // Renames a team in the second flight so its name starts with an accented capital.
        restartBackend(data -> data.getAsJsonArray("flights").get(1).getAsJsonObject().getAsJsonArray("teams")
                .get(1).getAsJsonObject().addProperty("name", "École Eagles"));
        MainMenuActivity activity = startApp();
        ListView list = openSchedule(activity);
        awaitRows(list, 6);

        // June 12's 1-1 game: neither team flagged as the winner.
        View tie = row(list, rows(list).indexOf(rows(list).stream().filter(r -> r.contains("Pine Bay Pirates | 1")).findFirst().get()));
        assertShows(text(tie), "Granite City Grizzlies | 1");
        assertEquals(View.GONE, tie.findViewById(R.id.team_1).findViewById(R.id.iv_winning_indicator).getVisibility());
        assertEquals(View.GONE, tie.findViewById(R.id.team_2).findViewById(R.id.iv_winning_indicator).getVisibility());

        // The search marks each match in its own spelling and case, accented letters too.
        View schedule = shown(activity).getView();
        schedule.findViewById(R.id.ts_calendar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        awaitRows(list, 15);
        ((EditText) schedule.findViewById(R.id.clearable_edit)).setText("e");
        // Three highlights: "e" marks the two lower-case e's and the capital E, but not the É.
        assertEquals(3, highlights(list, "École Eagles"));
        ((EditText) schedule.findViewById(R.id.clearable_edit)).setText("éc");
        // "éc" matches "Éc" regardless of case, giving one highlight.
        assertEquals(1, highlights(list, "École Eagles"));
    }

    /** The number of highlighted parts in the search result row showing the name. */
    static int highlights(ListView list, String name) {
        TextView result = (TextView) row(list, rows(list).indexOf(name)).findViewById(R.id.tv_filtered_name);
        // Counts the ForegroundColorSpan objects across the whole text, one per highlighted match.
        return ((Spanned) result.getText()).getSpans(0, result.length(), ForegroundColorSpan.class).length;
    }

    @Test
    public void elapsedTimeIsInMinutesHoursOrDays() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long minute = 60000;
        // One minute back gives the singular form.
        assertEquals("1 minute ago", DateUtils.getTimeElapsedString(context, now - minute));
        // One second short of an hour is still counted in minutes, as 59.
        assertEquals("59 minutes ago", DateUtils.getTimeElapsedString(context, now - 60 * minute + 1000));
        assertEquals("1 hour ago", DateUtils.getTimeElapsedString(context, now - 60 * minute));
        // One second short of a day is 23 hours.
        assertEquals("23 hours ago", DateUtils.getTimeElapsedString(context, now - 24 * 60 * minute + 1000));
        // 47 hours rounds down to 1 day, and 72 hours gives 3 days.
        assertEquals("1 day ago", DateUtils.getTimeElapsedString(context, now - 47 * 60 * minute));
        assertEquals("3 days ago", DateUtils.getTimeElapsedString(context, now - 72 * 60 * minute));
    }

    @Test
    public void statusLabelsAddOvertimeOrShootoutForHockeyOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // Labels depend on the selected tournament's sport: sport_id 1 adds the overtime and
        // shootout suffixes, and sport_id 2 does not.
        TournamentApp.setCurrentlySelectedTournament(TournamentApp.getGsonInstance()
                .fromJson("{\"id\":\"101\",\"sport_id\":1}", Tournament.class));
        // With the first flag true, the second flag chooses shootout (SO) over overtime (OT).
        assertEquals("FINAL/SO", GameStatusMapper.getLocalizedStatus("completed", context, true, true));
        assertEquals("FINAL/OT", GameStatusMapper.getLocalizedStatus("completed", context, true, false));
        assertEquals("IN PROGRESS", GameStatusMapper.getLocalizedStatus("in_progress", context, false, false));
        // An unknown status such as forfeit maps to an empty label, and so does null.
        assertEquals("", GameStatusMapper.getLocalizedStatus("forfeit", context, true, false));
        assertEquals("", GameStatusMapper.getLocalizedStatus(null, context));
        // Postponed has index 3; index 2 counts as final and index 5 does not.
        assertEquals(3, GameStatusMapper.getStatusIndex("postponed"));
        assertTrue(GameStatusMapper.isFinal(2));
        assertFalse(GameStatusMapper.isFinal(5));

        TournamentApp.setCurrentlySelectedTournament(TournamentApp.getGsonInstance()
                .fromJson("{\"id\":\"102\",\"sport_id\":2}", Tournament.class));
        // Under sport 2, the same completed game with both flags set is plain FINAL.
        assertEquals("FINAL", GameStatusMapper.getLocalizedStatus("completed", context, true, true));
    }
}
