package com.brareno.android.tournament;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.adapters.list.MenuAdapter;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.MainMenuFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps a user takes on the main screen (tapping a main menu row or a list row) and what the
 * screen then shows.
 */
public abstract class ScreenTest extends AppTest {

    /** Taps the main menu row that opens the fragment class and returns the fragment shown. */
    public static Fragment openFromMenu(MainMenuActivity activity, Class<?> fragmentClass) throws Exception {
        tapMenu(activity, fragmentClass);
        return shown(activity, fragmentClass);
    }

    /** Taps the main menu row that opens the fragment class. */
    public static void tapMenu(MainMenuActivity activity, Class<?> fragmentClass) {
        ListView menu = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainMenuFragment) {
                menu = ((MainMenuFragment) fragment).getListView();
            }
        }
        MenuAdapter adapter = (MenuAdapter) menu.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).fragmentClass == fragmentClass) {
                tap(menu, i);
                return;
            }
        }
        throw new AssertionError("no menu row for " + fragmentClass.getSimpleName());
    }

    /** Taps the row at the position, as a touch on it does. */
    public static void tap(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** Runs the app until a fragment of the class is on top of the main screen, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainMenuActivity activity, Class<?> fragmentClass) throws Exception {
        runUntil(() -> fragmentClass.isInstance(top(activity)) && top(activity).getView() != null);
        return (T) top(activity);
    }

    public static Fragment top(MainMenuActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    /** Runs the app until the list has rows (the service's answer has come), and returns it. */
    public static <T extends AdapterView<?>> T loaded(View root, int id) throws Exception {
        @SuppressWarnings("unchecked")
        T list = (T) root.findViewById(id);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The texts of each row, as the list shows them, joined by " | ". */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts of the visible text views in the view, trimmed and joined by " | ". */
    public static String text(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
