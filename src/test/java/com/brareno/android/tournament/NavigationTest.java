/*
 * Checks the main screen after startApp: the main menu's row titles, the tournament header above
 * them, the section pager with its tabs, and the drawer's four entries. Several tests first
 * rewrite the backend's JSON with restartBackend, changing one tournament found by id through
 * findItem. The app then starts and builds its menu from the changed data. Switching to tournament
 * index 1 selects tournament 102, and the menu, header and stream page follow that selection.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.MyTeamsFragment;
import com.brareno.android.tournament.ui.fragments.PostMediaFragment;
import com.brareno.android.tournament.ui.fragments.SearchTeamsFragment;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;
import com.brareno.android.tournament.ui.fragments.StreamFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

/**
 * The main screen: the main menu built from the tournament's microsite settings, switching the
 * tournament from the menu's header, the pager's pages and the navigation drawer.
 */
public class NavigationTest extends AppTest {

    @Test
    public void mainMenuSwitchesTournamentAndPagerShowsStreamAndPost() throws Exception {
        MainMenuActivity activity = startApp();
        ListView menu = mainMenu(activity);
        // With every microsite tool on, the menu has ten rows in this order. The location row's
        // title comes from Consts rather than from a literal string.
        assertEquals(Arrays.asList("Tournament Info", "Schedule & Results", "Standings", "Events",
                Consts.LOCATION_TOOL_DISPLAY_NAME, "News", "Announcements", "Photos", "Videos", "Posts"), rowTitles(menu));
        assertEquals("Lakeside Summer Classic Jun 12-Jun 14", tournamentHeader(activity).getText().toString());

        // Index 1 is the second tournament. The header then shows its name followed by its date
        // range.
        switchTournament(activity, 1);
        assertEquals("Riverside Soccer Cup Jul 17-Jul 19", tournamentHeader(activity).getText().toString());
        assertEquals("102", TournamentApp.getCurrentlySelectedTournament().getId());
        // The second tournament also keeps all ten rows.
        assertEquals(10, rowTitles(menu).size());

        // Tapping tab 1 and then tab 2 must move the pager to that page and mark the tapped tab
        // view as selected.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_sections);
        assertTrue(tapTab(activity, 1) instanceof StreamFragment);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tapTab(activity, 2) instanceof PostMediaFragment);
        assertTrue(((ViewGroup) activity.findViewById(R.id.ll_section_tabs)).getChildAt(2).isSelected());
    }

    @Test
    public void mainMenuLeavesOutWhatTheMicrositeSettingsTurnOff() throws Exception {
        // Schedule, standings and brackets are turned off for tournament 102 before the app
        // starts, so the app reads these settings when it loads.
        restartBackend(data -> {
            JsonObject settings = findItem(data.getAsJsonArray("tournaments"), "id", "102").getAsJsonObject("microsite_settings");
            settings.addProperty("schedule", false);
            settings.addProperty("standings", false);
            settings.addProperty("brackets", false);
        });
        MainMenuActivity activity = startApp();
        switchTournament(activity, 1);
        // The Schedule & Results and Standings rows drop out, and the other eight keep their
        // order.
        assertEquals(Arrays.asList("Tournament Info", "Events", Consts.LOCATION_TOOL_DISPLAY_NAME, "News",
                "Announcements", "Photos", "Videos", "Posts"), rowTitles(mainMenu(activity)));
        // Brackets have no menu row here, so their switched-off setting is checked through the
        // app's flag instead.
        assertFalse(TournamentApp.getShouldDisplayBrackets());
    }

    @Test
    public void tournamentWithoutMicrositeSettingsShowsEveryTool() throws Exception {
        // When the settings object is missing entirely, every tool must be shown, not none.
        restartBackend(data -> findItem(data.getAsJsonArray("tournaments"), "id", "102").remove("microsite_settings"));
        // The activity starts from launch(1) instead of startApp; the header check confirms it
        // opens on the second tournament.
        MainMenuActivity activity = start(MainMenuActivity.class, launch(1));
        assertEquals(Arrays.asList("Tournament Info", "Schedule & Results", "Standings", "Events",
                Consts.LOCATION_TOOL_DISPLAY_NAME, "News", "Announcements", "Photos", "Videos", "Posts"), rowTitles(mainMenu(activity)));
        assertEquals("Riverside Soccer Cup Jul 17-Jul 19", tournamentHeader(activity).getText().toString());
    }

    @Test
    public void streamPageShowsTheTournamentSwitchedTo() throws Exception {
        MainMenuActivity activity = startApp();
        // Page 1 of the pager is the stream; before the switch it shows a post from the first
        // tournament.
        assertShows(rows(loadedList(page(activity, 1))), "Skills competition starts at 4 on Rink B.");

        switchTournament(activity, 1);
        ListView stream = loadedList(tapTab(activity, 1));
        // The stream reloads after the switch, so the test waits for a post from the second
        // tournament. It then checks that the first tournament's post is gone.
        runUntil(() -> rows(stream).toString().contains("See you at Riverside Park"));
        assertFalse(rows(stream).toString().contains("Skills competition"));
    }

    @Test
    public void drawerOpensSearchMyTeamsSettingsAndHome() throws Exception {
        MainMenuActivity activity = startApp();
        ListView drawer = drawer(activity);
        // Drawer positions 0 to 3 map to Home, Search, My Teams and Settings, the indices tap uses
        // below and in the other tests.
        assertEquals(Arrays.asList("Home", "Search", "My Teams", "Settings"), rowTitles(drawer));

        tap(drawer, 1);
        assertTrue(shown(activity) instanceof SearchTeamsFragment);
        tap(drawer, 2);
        assertTrue(shown(activity) instanceof MyTeamsFragment);
        tap(drawer, 3);
        assertTrue(shown(activity) instanceof SettingsFragment);

        tap(drawer, 0);
        // Home leaves no fragment shown. The sections layout becomes visible again, with the pager
        // on its first page.
        assertEquals(null, shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sections).getVisibility());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_sections)).getCurrentItem());
    }

    @Test
    public void theMenuHeaderOfATournamentWithoutEndDateShowsItsName() throws Exception {
        // Without an end date, the header drops the date range and shows only the name.
        restartBackend(data -> findItem(data.getAsJsonArray("tournaments"), "id", "101").remove("end_date"));
        MainMenuActivity activity = startApp();
        assertEquals("Lakeside Summer Classic", tournamentHeader(activity).getText().toString());
    }
}
