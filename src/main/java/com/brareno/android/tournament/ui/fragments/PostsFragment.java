/*
 * Shows the posts of the currently selected tournament in a list. onCreate looks up the menu item
 * named by ARG_ITEM_ID to use as the title, and onCreateView keeps the list view. onViewCreated
 * shows the loading indicator and runs a request carrying the tournament id through the inherited
 * mWebServiceTask, which newServiceTask builds with the TOURNAMENT_POSTS operation and
 * mPostCallback. The callback hides the indicator in both outcomes and, on success, binds the
 * posts of the first response to a new PostsAdapter.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.PostsAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Posts;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import org.apache.http.Header;

public class PostsFragment extends BaseListFragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The menu item this fragment is presenting.
	 */
	private BaseMenuItem mItem;

	private MainMenuActivity mMainActivity;
	private ListView mListView;
	private PostsAdapter mPostsAdapter;
	private Posts mPosts;
	private Request mPostsRequest;
	/**
	 * The OAuth headers are built once, when the fragment object is created, and handed to each
	 * task that newServiceTask builds.
	 */
	private Header[] mHeaders = WebServiceUtils.prepareOauthHeaders();

	// Define the callback that receives the web service response
	private Callback<Posts> mPostCallback = new Callback<Posts>() {
		@Override
		public void onServiceError(String error) {
			// On error only the indicator is hidden; the list keeps whatever adapter it already
			// had, if any.
			mMainActivity.hideLoadingIndicator();
		}

		@Override
		public void onServiceSuccess(Posts... response) {
			mMainActivity.hideLoadingIndicator();
			// Only the first element is used, although the task is set to parse a Posts array.
			mPosts = response[0];
			mPostsAdapter = new PostsAdapter(mMainActivity, R.layout.list_item_posts, mPosts.posts);
			mListView.setAdapter(mPostsAdapter);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across activity recreation, so fields such as mItem survive while onCreateView
		// and onViewCreated run again and fetch the posts anew.
		setRetainInstance(true);

		// getArguments() must not be null here; without ARG_ITEM_ID, mItem stays null and
		// onCreateView leaves the title unset.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_posts, container, false);

		// Set the title of the fragment
		if (mItem != null) {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));
		}

		// Get the list view and set to 0 divider height
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mListView.setDividerHeight(0);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Get the posts data from the web-service

		mMainActivity.showLoadingIndicator();

		mPostsRequest = new Request() {
			private static final long serialVersionUID = -2049647904601685866L;
			// The tournament id is captured once, when this request object is created, so each
			// onViewCreated builds a fresh request with the current selection.
			public final String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
		};
		mWebServiceTask.executeQuickly(mPostsRequest);
	}

	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		return new WebServiceTask<Request, Posts>(Operation.TOURNAMENT_POSTS, Posts[].class, mPostCallback, mHeaders);
	}
}
