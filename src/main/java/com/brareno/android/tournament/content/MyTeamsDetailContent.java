/*
 * Builds the schedule and standings sub-menu for one tournament, keeping the items in a list and
 * in a SparseArray keyed by id. populateDetailContent clears both, then adds each entry whose
 * microsite setting is on.
 */
package com.brareno.android.tournament.content;

import android.content.Context;
import android.util.SparseArray;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.fragments.ScheduleAndResultsFragment;
import com.brareno.android.tournament.ui.fragments.StandingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu content class for the 2nd level menu under teams in the OOT side drawer
 */
public class MyTeamsDetailContent{    
    private final Context mContext;

    public MyTeamsDetailContent(Context context) {
        this.mContext = context;
    	mItems = new ArrayList<BaseMenuItem>();
    	mItemMap = new SparseArray<BaseMenuItem>();
    }


    /*
      Items
     */
    public List<BaseMenuItem> mItems;
    public SparseArray<BaseMenuItem> mItemMap;
	public List<BaseMenuItem> getItems() {
		return mItems;
	}

	public void setItems(List<BaseMenuItem> items) {
		this.mItems = items;
	}

	public SparseArray<BaseMenuItem> getItemMap() {
		return mItemMap;
	}

	public void setItemMap(SparseArray<BaseMenuItem> itemMap) {
		this.mItemMap = itemMap;
	}
    
    public void populateDetailContent(Tournament tournament) {
    	mItems.clear();
    	mItemMap.clear();

    	// A null tournament leaves both collections empty. Unlike the main menu, missing microsite
    	// settings are not filled with defaults here, so getMicrositeSettings() must be non-null.
    	if(tournament != null) {
	    	// Schedule
	        if (tournament.getMicrositeSettings().getSchedule()) {
	            addItem(new BaseMenuItem(0, mContext.getString(R.string.schedule_and_results), R.drawable.icon_cal_state, ScheduleAndResultsFragment.class));
	        }
	
	        // Standings
	        if (tournament.getMicrositeSettings().getStandings()) {
	            // The ids are fixed rather than counted. With schedule off, standings keeps id 1
	            // but sits at list position 0, so look it up through the map, not by position.
	            addItem(new BaseMenuItem(1, mContext.getString(R.string.standings), R.drawable.icon_standings_state, StandingsFragment.class));
	        }
    	}
    }
    
    private void addItem(BaseMenuItem item) {
    	mItems.add(item);
    	mItemMap.put(item.id, item);
	}
}
