/*
 * Keeps the process-wide nav drawer menu of four entries (home, search, teams and settings) with
 * ids 0 to 3 matching their positions. Unlike the other static menus, init rebuilds the list on
 * every call, so new titles replace the old ones.
 */
package com.brareno.android.tournament.content;

import android.util.SparseArray;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.ui.fragments.BlankFragment;
import com.brareno.android.tournament.ui.fragments.MyTeamsFragment;
import com.brareno.android.tournament.ui.fragments.SearchTeamsFragment;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Nav Drawer menu content
 */
public class SlidingMenuContent {

    /**
     * Menu items.
     */
    public static List<BaseMenuItem> ITEMS = new ArrayList<BaseMenuItem>();

    /**
     * Menu items by ID.
     */
    public static SparseArray<BaseMenuItem> ITEM_MAP = new SparseArray<BaseMenuItem>();

    /**
     * Initialize the fragments
     */
    public static void init(String home, String search, String teams, String settings) {
        int id = 0;
        // ITEM_MAP is not cleared, but the four puts below reuse ids 0 to 3 and overwrite its old
        // entries, so the map stays in step with the list.
        ITEMS.clear();
        addItem(new BaseMenuItem(id++, home, R.drawable.icon_home, BlankFragment.class));
        addItem(new BaseMenuItem(id++, search, R.drawable.icon_search, SearchTeamsFragment.class));
        addItem(new BaseMenuItem(id++, teams, R.drawable.icon_myteams, MyTeamsFragment.class));
        addItem(new BaseMenuItem(id++, settings, R.drawable.icon_gear, SettingsFragment.class));
    }

    private static void addItem(BaseMenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

}
