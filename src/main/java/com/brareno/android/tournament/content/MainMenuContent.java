/*
 * Holds the tournament's main menu as an ordered list plus a SparseArray keyed by item id, and
 * addItem fills both together. populateMainMenu clears both and re-adds entries in a fixed order,
 * handing out ids 0, 1, 2 and so on, so each id equals the entry's list position. Some entries
 * always appear, while others depend on the tournament's microsite settings or on Consts values.
 * The Context is used only to look up display strings.
 */
package com.brareno.android.tournament.content;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.TournamentMicrositeSettings;
import com.brareno.android.tournament.ui.fragments.AnnouncementsFragment;
import com.brareno.android.tournament.ui.fragments.EventsFragment;
import com.brareno.android.tournament.ui.fragments.FieldsAndLocationsFragment;
import com.brareno.android.tournament.ui.fragments.NewsFragment;
import com.brareno.android.tournament.ui.fragments.PhotoGalleryListFragment;
import com.brareno.android.tournament.ui.fragments.PostsFragment;
import com.brareno.android.tournament.ui.fragments.ScheduleAndResultsFragment;
import com.brareno.android.tournament.ui.fragments.SponsorsFragment;
import com.brareno.android.tournament.ui.fragments.StandingsFragment;
import com.brareno.android.tournament.ui.fragments.TournamentInformationFragment;
import com.brareno.android.tournament.ui.fragments.VideoGalleryListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Menu Content Class
 */
public class MainMenuContent {
    private static final String TAG = MainMenuContent.class.getSimpleName();   

    public List<BaseMenuItem> mItems = null;

    public List<BaseMenuItem> getItems() {
		return mItems;
	}

	/**
	 * Replacing only the list leaves mItemMap holding the old entries until the next
	 * populateMainMenu call clears and refills both.
	 */
	public void setItems(List<BaseMenuItem> items) {
		this.mItems = items;
	}

	public SparseArray<BaseMenuItem> getItemMap() {
		return mItemMap;
	}

	public void setItemMap(SparseArray<BaseMenuItem> itemMap) {
		this.mItemMap = itemMap;
	}

	public SparseArray<BaseMenuItem> mItemMap = null;
	
    public static final String HTTP = "http";

    private Context mContext = null;

    /**
     * Both collections start empty, so the menu stays blank until populateMainMenu runs with a
     * tournament.
     */
    public MainMenuContent(Context context) {
    	mItems = new ArrayList<BaseMenuItem>();
    	mItemMap = new SparseArray<BaseMenuItem>();
    	mContext = context;
    }

    /**
     * Rebuilds the menu from the tournament's settings. With a null tournament the menu is left
     * untouched, and missing settings are first stored as defaults (all tools shown).
     */
    public void populateMainMenu(Tournament t) {
    	if(t == null) {
    		Log.e(TAG, "Tournament is null!");
    	} else if(t.getMicrositeSettings() == null) {
    		Log.e(TAG, "Tournament doesn't have microsettings!");
    		// Doesn't have microsettings so set all to true
    		t.setMicrositeSettings(new TournamentMicrositeSettings(true, true, true, true));
    		// The settings were just set on the tournament itself, so this call goes straight to
    		// the final branch and recurses only one level deep.
    		populateMainMenu(t);
    	} else {
    		// Clearing first lets the method run again without duplicating entries, and ids
    		// restart at 0 each time.
    		mItems.clear();
    		mItemMap.clear();

    		// For example, with schedule and standings on, no sponsors, and all three Consts
    		// checks off, the ids are 0 blank, 1 information, 2 schedule, 3 standings, 4
    		// announcements, 5 photos, 6 videos, 7 posts.
    		int id = 0;
    		// Entry 0 has no name, icon or fragment class, and its toString returns null. It still
    		// takes position 0, so the real entries start at id 1.
    		addItem(new BaseMenuItem(id++, null, 0, null));

    		// Always show the information block
            addItem(new BaseMenuItem(id++, mContext.getString(R.string.INFORMATION_TOOL_DISPLAY_NAME), R.drawable.icon_info_state, TournamentInformationFragment.class));
    		
    		// Show sponsors
    		if ("copaunivisiontourney".equals(Consts.PRODUCT_NAME)) {
    		    // Sponsors appear only for one product build, chosen through Consts.PRODUCT_NAME.
    		    // Because ids are handed out in sequence, this entry shifts every later id by one.
    		    addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_sponsors), R.drawable.icon_sponsors, SponsorsFragment.class));
    		}

            //Show Schedule if enabled
            if(t.getMicrositeSettings().getSchedule()){
    			addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_schedule), R.drawable.icon_cal_state, ScheduleAndResultsFragment.class));
            }

            //Show Standings if enabled
            if(t.getMicrositeSettings().getStandings()){
    			addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_standings), R.drawable.icon_standings_state, StandingsFragment.class));
            }

            // Events  has to be enabled in settings to exist
            if (Consts.EVENT_PAGE_NODE_ID > 0) {
                addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_activities), R.drawable.icon_map_state, EventsFragment.class));
            }
 
 			// Locations has to be enabled in settings to exist
            if (Consts.ENABLE_LOCATION_TOOL) {
                // Unlike the other entries, the label comes straight from Consts rather than from
                // a string resource.
                addItem(new BaseMenuItem(id++, Consts.LOCATION_TOOL_DISPLAY_NAME, R.drawable.icon_locations_state, FieldsAndLocationsFragment.class));
            }

            // Show news only if a news page is configured
            if (Consts.NEWS_PAGE_NODE_ID > 0) {
                addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_news), R.drawable.icon_news_state, NewsFragment.class));
            }

            // Always show announcements.
            addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_announcements), R.drawable.icon_announcements_state, AnnouncementsFragment.class));
            // Always show photo gallery
            addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_photos), R.drawable.icon_photos_state, PhotoGalleryListFragment.class));
            // Always show video gallery
            addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_videos), R.drawable.icon_videos_state, VideoGalleryListFragment.class));
            // Always show posts
            addItem(new BaseMenuItem(id++, mContext.getString(R.string.main_menu_posts), R.drawable.icon_posts_state, PostsFragment.class));    		
     	}
    }
    
    /**
     * Keeps the list and the map in step. The ids are unique because they come from id++, so no
     * map entry is overwritten.
     */
    private void addItem(BaseMenuItem item) {
    	mItems.add(item);
    	mItemMap.put(item.id, item);
	}
}
