/*
 * Shows one announcement's title, content and time, taken from the fragment arguments, inside
 * MainMenuActivity. onAttach stores the activity. onStart uses it to show the edit icon only when
 * the user has write permission on the current tournament and the announcement is unpublished.
 * crudSelected uses it to open AnnouncementEditFragment on the same announcement.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Announcement;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.text.ParseException;

public class AnnouncementDetailsFragment extends SherlockFragment implements CrudFragment {
	public static final String ARG_ITEM_ID = "item_id";

	private Announcement mAnnouncement;

	private MainMenuActivity mMainActivity;

	public AnnouncementDetailsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every argument value is cast to Announcement and the last key wins, so the arguments
		// must hold only announcement values.
		for (String key : getArguments().keySet()) {
			mAnnouncement = (Announcement) getArguments().get(key);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_announcement_item, container, false);
		// A ParseException is only printed; the view is still returned with whatever fields were
		// set before it.
		try {
			populateFields(rootView);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (TournamentApp.hasWritePermissionCurrentTournament() && !mAnnouncement.isPublished()) {
			mMainActivity.showEditIcon();
		} else {
			mMainActivity.hideEditIcon();
		}
	}

	@Override
	public void onStop() {
		// On leaving, the edit icon depends on write permission alone, without the published check
		// that onStart makes.
		super.onStop();
		if (TournamentApp.hasWritePermissionCurrentTournament()) {
			mMainActivity.showEditIcon();
		} else {
			mMainActivity.hideEditIcon();
		}
	}

	private void populateFields(View rootView) throws ParseException {
		((TextView) rootView.findViewById(R.id.tv_title)).setText(mMainActivity.getString(R.string.cap_announcement));
		((TextView) rootView.findViewById(R.id.row_title)).setText(mAnnouncement.getTitle());
		((TextView) rootView.findViewById(R.id.row_description)).setText(mAnnouncement.getContent());
		// Set last, so a time that cannot be parsed leaves only the time empty.
		((TextView) rootView.findViewById(R.id.row_time)).setText(mAnnouncement.getParsedTime(mMainActivity));
	}

	@Override
	public void crudSelected() {
		// Passes the same announcement, and the edit fragment chooses between edit and create from
		// its created time.
		mMainActivity.startFragment(AnnouncementEditFragment.class, mAnnouncement);
	}
}
