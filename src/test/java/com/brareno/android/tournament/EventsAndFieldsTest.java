/*
 * Tests that drive the app from its main menu into the events list and the fields list, then check
 * the row texts, which row is selected, and what the details or schedule page shows after a tap.
 * One test fixes Joda's global clock before starting the app, and another rewrites one event in
 * the backend's data before start. Then the app under test reads those values instead of the live
 * ones.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brareno.android.tournament.adapters.list.EventsAdapter;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.EventDetailsFragment;
import com.brareno.android.tournament.ui.fragments.EventsFragment;
import com.brareno.android.tournament.ui.fragments.FieldsAndLocationsFragment;
import com.brareno.android.tournament.ui.fragments.ScheduleAndResultsFragment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The event page's events by day with an event's details, and the fields of the tournament with
 * the games played on one.
 */
public class EventsAndFieldsTest extends AppTest {

    /**
     * Runs after each test, even a failed one, so the clock fixed for one test does not leak into
     * later tests in the same JVM.
     */
    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void eventsByDayAndDetails() throws Exception {
        // On the tournament's second day the list opens at that day's separator.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 6, 13, 12, 0).getMillis());
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_activities);
        ListView list = loadedList(shown(activity, EventsFragment.class));
        // The device's time zone is UTC.
        assertEquals(List.of("Friday, June 12", "Opening Ceremony | 1:00 PM",
                "Saturday, June 13", "Skills Competition | 9:00 PM",
                "Sunday, June 14", "Team Banquet | 12:00 AM", "Awards Ceremony | 10:00 PM",
                "Thursday, July 16", "Coaches Meeting | 10:00 PM"), rows(list));
        // Index 2 is the "Saturday, June 13" day separator, which the adapter marks as not
        // enabled, so it cannot be tapped like an event row.
        assertFalse(list.getAdapter().isEnabled(2));
        // The selection lands on the separator for the fixed date, June 13, rather than on row 0.
        assertEquals(2, list.getSelectedItemPosition());

        // Row 3 is "Skills Competition | 9:00 PM", just below the selected separator.
        tap(list, 3);
        assertEquals("SKILLS COMPETITION | Saturday, June 13 | 9:00 PM | 11:00 PM | Lakeside Arena, Rink B"
                + " | Map not available | Fastest skater, hardest shot and accuracy shooting.",
                text(shown(activity, EventDetailsFragment.class).getView()));
    }

    @Test
    public void anEventWhoseStartCannotBeReadStillShowsItsDetails() throws Exception {
        // Gives event 1102 a start time whose offset has no colon; the expected text below then
        // lacks the date and time parts but keeps the rest.
        restartBackend(data -> findItem(data.getAsJsonArray("events"), "id", "1102")
                .addProperty("start_date_time", "2026-06-13T16:00:00.000-0500"));
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_activities);
        tapRow(loadedList(shown(activity, EventsFragment.class)), "Skills Competition");
        assertEquals("SKILLS COMPETITION | Lakeside Arena, Rink B | Map not available | Fastest skater, hardest shot"
                + " and accuracy shooting.", text(shown(activity, EventDetailsFragment.class).getView()));
    }

    @Test
    public void fieldsAndTheirGames() throws Exception {
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.LOCATION_TOOL_DISPLAY_NAME);
        ListView list = loadedList(shown(activity, FieldsAndLocationsFragment.class));
        assertEquals(List.of("Rink A", "Rink B"), rows(list));
        // The lowercase query "b" still matches "Rink B", so matching here ignores case.
        filter(activity, list, "b", 1);
        assertEquals(List.of("Rink B"), rows(list));

        // The field's games of the tournament's first day.
        tap(list, 0);
        ListView games = loadedList(shown(activity, ScheduleAndResultsFragment.class));
        List<String> rows = rows(games);
        assertEquals(3, rows.size());
        // Every game row begins with the tapped field's name, so only that field's games are
        // listed.
        for (String row : rows) {
            assertTrue(row, row.startsWith("Rink B | "));
        }
    }

    @Test
    public void anEventPageWithoutEventsScrollsToTheTop() {
        // With no events at all the scroll position falls back to 0, the top of the list.
        assertEquals(0, new EventsAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item_events).getCurrentDateScrollPosition());
    }
}
