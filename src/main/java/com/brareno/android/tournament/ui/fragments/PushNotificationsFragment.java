/*
 * Lists push-notification menu entries and opens the fragment tied to the tapped entry.
 * onViewCreated rebuilds PushMenuContent with the localized tournaments label and binds
 * PushMenuContent.ITEMS to a CustomArrayAdapter. onListItemClick indexes that same ITEMS list by
 * position and passes the item's fragmentClass and the item itself to the host activity.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.content.PushMenuContent;
import com.brareno.android.tournament.ui.MainMenuActivity;

public class PushNotificationsFragment extends SherlockListFragment {
	private MainMenuActivity mMainActivity;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//Create list of push notification items
		PushMenuContent.init(mMainActivity.getString(R.string.tournaments));
		setListAdapter(new CustomArrayAdapter<BaseMenuItem>(mMainActivity,
				R.layout.list_item_mainmenu, R.id.row_title, PushMenuContent.ITEMS));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position maps straight into ITEMS because the adapter was built over that same list.
		BaseMenuItem item = PushMenuContent.ITEMS.get(position);
		mMainActivity.startFragment(item.fragmentClass, item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_push_notifications,
				container, false);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(getString(R.string.push_notifications));
		return rootView;
	}
}
