package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.GalleryItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.Arrays;

/**
 * A list fragment representing a list of available photo galleries
 * 
 */
public class PhotoGalleryListFragment extends BaseListFragment {

	/**
	 * Main activity for this profile fragment
	 */
	private MainMenuActivity mMainActivity;

	/**
	 * Content item linked to this fragment.
	 */
	private BaseMenuItem mItem;

	/*
	 * Request for getting the list of galleries of the selected tournament
	 */
	private Request mGalleriesRequest = new Request() {

		private static final long serialVersionUID = -6850475786862432575L;
		// Evaluated when the fragment instance is constructed, so it captures the tournament
		// selected at that time; a currently selected tournament must exist or construction fails.
		public String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
	};

	/*
	 * The list of galleries.
	 */
	private GalleryItem[] galleryItems;

	/**
	 * Callback receives a list of galleries - or an error - from the web
	 * service
	 */
	private Callback<GalleryItem> mGalleriesCallback = new Callback<GalleryItem>() {

		@Override
		public void onServiceSuccess(GalleryItem... response) {

			mMainActivity.hideLoadingIndicator();

			// save galleries for later
			galleryItems = response;

			// Both a null and an empty response show the same no-galleries notification; the list
			// stays empty.
			if (galleryItems == null || galleryItems.length == 0) {

				// There are no galleries to show
				mMainActivity.showNotification(Consts.NOTIFICATION_ERROR,
						getString(R.string.error_no_photo_galleries));
			}
			else { // Fill the adapter
				// With a single gallery the list is skipped: this fragment is popped off the back
				// stack and that gallery opens directly, so Back does not return to a one-item
				// list.
				if (galleryItems.length == 1) {
					FragmentManager fm = mMainActivity.getSupportFragmentManager();
					fm.popBackStack();
					mCallbacks.onFragmentListItemSelected(GalleryFragment.class, galleryItems[0]);
				}
				else {
					// The adapter wraps galleryItems directly, so list positions match array
					// indices, which the click listener relies on.
					mListView.setAdapter(new CustomArrayAdapter(mMainActivity, R.layout.list_item_mainmenu,
						R.id.row_title, Arrays.asList(galleryItems)));
				}
			}
		}

		@Override
		public void onServiceError(String errorMessage) {
			mMainActivity.hideLoadingIndicator();
		}
	};

	/**
	 * ListView instance bound to this fragment
	 */
	private ListView mListView;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PhotoGalleryListFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// initialize this list fragment to use reference-passed data from the
		// arguments bundle
		if (getArguments().containsKey("item_id")) {

			// Same lookup as the news list but with a literal key; it must stay equal to the key
			// callers put in the bundle.
			mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt("item_id"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the news layout; it must provide tv_title and android.R.id.list.
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);

		// Populate UI fields using the content coming for the fragment's
		// argument bundle.
		if (mItem != null) {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));
		}

		// Set list items behavior
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// get the gallery at the selected position and forward it to  the main activity
				GalleryItem galleryItem = galleryItems[position];
				// Indexes the saved array by list position, valid only while the adapter is backed
				// by the same galleryItems.
				mCallbacks.onFragmentListItemSelected(GalleryFragment.class, galleryItem);
			}
		});

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Hidden again in both callbacks; the single-gallery path also hides it before navigating
		// away.
		mMainActivity.showLoadingIndicator();

		// dispatch the web service request
		mWebServiceTask.executeQuickly(mGalleriesRequest);

	}

	/**
	 * {@inheritDoc} Must create an instance of the TournamentService task that
	 * is bound to the {@link #mGalleriesCallback}
	 */
	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		// Headers are prepared anew for each task instead of being cached like the news list does.
		return new WebServiceTask<>(Operation.TOURNAMENT_GET_PHOTO_GALLERIES, GalleryItem[].class,
				mGalleriesCallback, WebServiceUtils.prepareOauthHeaders());
	}
}
