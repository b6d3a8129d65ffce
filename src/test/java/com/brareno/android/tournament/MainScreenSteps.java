package com.brareno.android.tournament;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;
import com.brareno.android.tournament.webservices.Api;

import org.robolectric.shadows.ShadowPopupMenu;

import backend.BackendServer;

/**
 * The steps a user takes on the main screen (a main menu row, a drawer row, a list row) and what
 * the screen then shows, for the tests of the posts, stream, content, teams and push jobs.
 */
abstract class MainScreenSteps extends AppTest {

    /** Taps the main menu row with the given label. */
    static void tapMainMenu(MainMenuActivity activity, int label) throws Exception {
        Fragment menu = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_sections + ":0");
        ListView list = (ListView) menu.getView().findViewById(android.R.id.list);
        tapRow(list, activity.getString(label));
    }

    /** Taps the navigation drawer's row at the given place (0 home, 1 search, 2 my teams, 3 settings). */
    static void tapDrawer(MainMenuActivity activity, int position) throws Exception {
        ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_sliding_menu).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first row of the list whose text (or menu item name) contains the given text. */
    static void tapRow(ListView list, String text) throws Exception {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String shown = item instanceof BaseMenuItem ? ((BaseMenuItem) item).name : texts(row(list, i));
            if (shown != null && shown.contains(text)) {
                list.performItemClick(row(list, i), i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Signs in from the drawer's settings, as the user does, and returns when settings shows again. */
    static void signIn(MainMenuActivity activity, String user, String password) throws Exception {
        tapDrawer(activity, 3);
        shown(activity).getView().findViewById(R.id.btn_sign_in_out).performClick();
        View form = shown(activity).getView();
        ((TextView) form.findViewById(R.id.et_username)).setText(user);
        ((TextView) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(R.id.btn_sign_in_out).performClick();
        runUntil(() -> shown(activity) instanceof SettingsFragment && Api.getInstance().isAuthenticated());
    }

    /** Replaces the backend with a new instance, which knows none of the sign-ins made before. */
    void restartBackend() throws Exception {
        backend.stop();
        backend = BackendServer.start(18443, BackendServer.sslContext("Conscrypt"));
    }

    /** The fragment on top of the main screen's stack. */
    static Fragment shown(MainMenuActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    /** The list of a fragment, once its adapter has been set. */
    static ListView loadedList(Fragment fragment) throws Exception {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the menu button of the first row showing the text and picks the menu's item. */
    static void pickFromRowMenu(ListView list, String text, int item) {
        int position = 0;
        while (!texts(row(list, position)).contains(text)) {
            position++;
        }
        row(list, position).findViewById(R.id.iv_menu_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** The main screen's notification banner text, or null while it is hidden. */
    static String notification(MainMenuActivity activity) {
        TextView view = (TextView) activity.findViewById(R.id.tv_notification);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of every row of the list, one row a line. */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(row(list, i))).append('\n');
        }
        return rows.toString();
    }

    /** The texts of the visible text views under the view, separated by " | ". */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void assertShows(String texts, String... expected) {
        for (String text : expected) {
            assertTrue("'" + text + "' not in:\n" + texts, texts.contains(text));
        }
    }
}
