/*
 * Keeps a process-wide list of the main pager's three pages (main menu, stream and post media)
 * with ids 0, 1 and 2 matching their positions. init fills the list only once, so the titles from
 * the first call stay for the life of the process.
 */
package com.brareno.android.tournament.content;

import android.util.SparseArray;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.ui.fragments.MainMenuFragment;
import com.brareno.android.tournament.ui.fragments.PostMediaFragment;
import com.brareno.android.tournament.ui.fragments.StreamFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections Pager Menu Content - for use with main pager
 */
public class SectionsPagerContent {

    /**
     * Pager items.
     */
    public static List<BaseMenuItem> ITEMS = new ArrayList<BaseMenuItem>();

    /**
     * Pager items by ID.
     */
    public static SparseArray<BaseMenuItem> ITEM_MAP = new SparseArray<BaseMenuItem>();

    /**
     * Initialize the fragments
     */
    public static void init(String main, String stream, String postPhoto) {
        int id = 0;
        // Only ITEMS is checked. If the list were emptied while the map was not, the puts at ids 0
        // to 2 would overwrite the old map entries.
        if (ITEMS.size() == 0) {
            addItem(new BaseMenuItem(id++, main, R.drawable.icon_info_state, MainMenuFragment.class));
            addItem(new BaseMenuItem(id++, stream, R.drawable.icon_cal_state, StreamFragment.class));
            addItem(new BaseMenuItem(id++, postPhoto, R.drawable.icon_map_state, PostMediaFragment.class));
        }
    }

    private static void addItem(BaseMenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

}
