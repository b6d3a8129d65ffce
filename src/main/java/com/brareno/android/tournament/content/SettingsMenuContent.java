package com.brareno.android.tournament.content;

import android.util.SparseArray;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.ui.fragments.AboutTournamentFragment;
import com.brareno.android.tournament.ui.fragments.BlankFragment;
import com.brareno.android.tournament.ui.fragments.PushNotificationsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the settings menu from the user's sign-in state, keeping the entries in a list and in a
 * SparseArray keyed by id. populateSettingsContent clears both and adds the push entry only for an
 * authenticated user, followed by the about and tell entries.
 */
public class SettingsMenuContent {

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

	public List<BaseMenuItem> mItems = new ArrayList<BaseMenuItem>();
    public SparseArray<BaseMenuItem> mItemMap = new SparseArray<BaseMenuItem>();

    /**
     * Both collections are created where they are declared, so they stay empty until
     * populateSettingsContent runs.
     */
    public SettingsMenuContent() {
    }

    public void populateSettingsContent(AuthenticationItem authentication) {
    	mItems.clear();
    	mItemMap.clear();
    	
        int i = 0;
    	// A null or unauthenticated user skips the push entry, so about gets id 0 and tell gets id
    	// 1. When signed in, the ids are push 0, about 1 and tell 2, so an id names a different
    	// entry in each state.
    	if(authentication != null && authentication.isAuthenticated()) {
    		addItem(new BaseMenuItem(i++, Consts.PUSH_CELL_TEXT, R.drawable.icon_home, PushNotificationsFragment.class));
    	} 
		addItem(new BaseMenuItem(i++, Consts.ABOUT_CELL_TEXT, R.drawable.icon_search, AboutTournamentFragment.class));
		addItem(new BaseMenuItem(i++, Consts.TELL_CELL_TEXT, R.drawable.icon_myteams, BlankFragment.class));
    }

    private void addItem(BaseMenuItem item) {
    	mItems.add(item);
    	mItemMap.put(item.id, item);
	}
}
