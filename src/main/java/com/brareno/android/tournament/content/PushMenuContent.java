/*
 * Keeps a process-wide, one-entry menu for push notification settings. init adds the entry only
 * while the list is empty, so the title from the first call stays and later titles are ignored.
 */
package com.brareno.android.tournament.content;

import android.util.SparseArray;

import com.brareno.android.tournament.ui.fragments.TournamentPushNotificationsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification Settings Menu Content
 */
public class PushMenuContent {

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
    public static void init(String title) {
        int id = 0;
        if (ITEMS.size() == 0) {
            addItem(new BaseMenuItem(id++, title, 0, TournamentPushNotificationsFragment.class));
        }
    }

    /**
     * ITEMS and ITEM_MAP are public, static and shared, and this method updates both together.
     */
    private static void addItem(BaseMenuItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

}
