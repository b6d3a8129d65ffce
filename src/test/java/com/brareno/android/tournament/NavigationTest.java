package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.MainMenuFragment;
import com.brareno.android.tournament.ui.fragments.MyTeamsFragment;
import com.brareno.android.tournament.ui.fragments.PostMediaFragment;
import com.brareno.android.tournament.ui.fragments.SearchTeamsFragment;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;
import com.brareno.android.tournament.ui.fragments.StreamFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: the main menu built from the tournament's microsite settings, switching the
 * tournament from the menu's header, the pager's pages and the navigation drawer.
 */
public class NavigationTest extends AppTest {

    @Test
    public void mainMenuSwitchesTournamentAndPagerShowsStreamAndPost() throws Exception {
        MainMenuActivity activity = startApp();
        ListView menu = mainMenu(activity);
        assertEquals(Arrays.asList("Tournament Info", "Schedule & Results", "Standings", "Events",
                Consts.LOCATION_TOOL_DISPLAY_NAME, "News", "Announcements", "Photos", "Videos", "Posts"), rows(menu));
        assertEquals("Lakeside Summer Classic Jun 12-Jun 14", header(menu).getText().toString());

        switchTournament(menu, 1);
        assertEquals("Riverside Soccer Cup Jul 17-Jul 19", header(menu).getText().toString());
        assertEquals("102", TournamentApp.getCurrentlySelectedTournament().getId());
        assertEquals(10, rows(menu).size());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_sections);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.ll_section_tabs);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(activity, 1) instanceof StreamFragment);
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity, 2) instanceof PostMediaFragment);
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void mainMenuLeavesOutWhatTheMicrositeSettingsTurnOff() throws Exception {
        backend = StartUpTest.restart(backend, data -> {
            StartUpTest.tournament(data, "102").getAsJsonObject("microsite_settings").addProperty("schedule", false);
            StartUpTest.tournament(data, "102").getAsJsonObject("microsite_settings").addProperty("standings", false);
            StartUpTest.tournament(data, "102").getAsJsonObject("microsite_settings").addProperty("brackets", false);
        });
        ListView menu = mainMenu(startApp());
        switchTournament(menu, 1);
        assertEquals(Arrays.asList("Tournament Info", "Events", Consts.LOCATION_TOOL_DISPLAY_NAME, "News",
                "Announcements", "Photos", "Videos", "Posts"), rows(menu));
        assertFalse(TournamentApp.getShouldDisplayBrackets());
    }

    @Test
    public void drawerOpensSearchMyTeamsSettingsAndHome() throws Exception {
        MainMenuActivity activity = startApp();
        ListView drawer = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_sliding_menu).getView().findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Home", "Search", "My Teams", "Settings"), rows(drawer));

        tap(drawer, 1);
        assertTrue(shown(activity) instanceof SearchTeamsFragment);
        tap(drawer, 2);
        assertTrue(shown(activity) instanceof MyTeamsFragment);
        tap(drawer, 3);
        assertTrue(shown(activity) instanceof SettingsFragment);

        tap(drawer, 0);
        assertEquals(null, shown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sections).getVisibility());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_sections)).getCurrentItem());
    }

    static Fragment page(MainMenuActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_sections + ":" + position);
    }

    static ListView mainMenu(MainMenuActivity activity) {
        return ((MainMenuFragment) page(activity, 0)).getListView();
    }

    static Fragment shown(MainMenuActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    /** Taps the list's row at the position. */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text of each row; the main menu's header row is left out. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i)) {
                rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText().toString());
            }
        }
        return rows;
    }

    private static TextView header(ListView menu) {
        return (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.tv_switch_tournament);
    }

    /** Taps the tournament in the menu header and picks the tournament at the position. */
    static void switchTournament(ListView menu, int position) {
        header(menu).performClick();
        AlertDialog dialog = StartUpTest.shownDialog();
        shadowOf(dialog).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
