package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.NewsAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.NewsItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * A list fragment representing a list of News. Selecting an item opens it
 * in a {@link NewsItemDetailsFragment}.
 */
public class NewsFragment extends BaseListFragment {

	/**
	 * This fragment's instance parameters
	 */
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * Adapter built fresh on each successful response; the item click listener reads from it, so a
	 * click before the first response arrives would find it null.
	 */
	private NewsAdapter mNewsAdapter;

	/**
	 * The list of news.
	 */
	private NewsItem[] mNews;

	/**
	 * Main activity for this news fragment
	 */
	private MainMenuActivity mMainActivity;

	/**
	 * Content item linked to this fragment.
	 */
	private BaseMenuItem mItem;

	/*
	 * Empty request for the news list
	 */
	private Request mNewsRequest = new Request() {

		private static final long serialVersionUID = -2049647904601685866L;
	};

	/**
	 * Callback receives a list of News items - or an error - from the web
	 * service
	 */
	private Callback<NewsItem> mNewsCallback = new Callback<NewsItem>() {

		@Override
		public void onServiceError(String errorMessage) {
			mMainActivity.hideLoadingIndicator();
		}

		@Override
		public void onServiceSuccess(NewsItem... response) {
			mMainActivity.hideLoadingIndicator();
			// The response array is kept as received; the adapter gets its own list copy so later
			// changes to the adapter do not write into mNews.
			mNews = response;

			List<NewsItem> news = new ArrayList<NewsItem>();
			news.addAll(Arrays.asList(mNews));
			mNewsAdapter = new NewsAdapter(mMainActivity, R.layout.list_item_news, news);
			// Setting the adapter here assumes onCreateView has already run and assigned
			// mListView; the request is only sent from onViewCreated, which follows it.
			mListView.setAdapter(mNewsAdapter);
		}
	};
	/**
	 * ListView instance bound to this fragment
	 */
	private ListView mListView;

	/**
	 * Headers for the outgoing web-service requests, generated once.
	 */
	private Header[] mHeaders;


	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public NewsFragment() {
		super();
		// OAuth headers are built once per fragment instance and reused by every task created
		// through newServiceTask.
		mHeaders = WebServiceUtils.prepareOauthHeaders();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so fields such as mNews, mItem and mHeaders
		// survive rotation while views are recreated.
		setRetainInstance(true);

		// initialize this list fragment to use reference-passed data from the arguments bundle	
		if (getArguments().containsKey(ARG_ITEM_ID)) {

			// getArguments() must be non-null here; a fragment created without an arguments bundle
			// fails on this check. A missing key leaves mItem null and the title unset.
			mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);

		// Populate UI fields using the content coming for the fragment's argument bundle. 
		if (mItem != null) {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));
		}

		// Set list items behavior
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// get the news item at the selected position and forward it to the main activity
				NewsItem newsItem = mNewsAdapter.getItem(position);
				// The selected NewsItem is handed on as the payload for the details fragment,
				// which reads it back from its arguments bundle.
				mCallbacks.onFragmentListItemSelected(NewsItemDetailsFragment.class, newsItem);
			}
		});

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Shown before dispatch; both callback paths hide it again, so every request must end in
		// exactly one callback.
		mMainActivity.showLoadingIndicator();

		// dispatch the web service request
		mWebServiceTask.executeQuickly(mNewsRequest);

	}

	/**
	 * {@inheritDoc} Must create an instance of the TournamentService task that
	 * is bound to the {@link #mNewsCallback}
	 */
	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		// The response is parsed as an array, which is why the callback receives NewsItem varargs.
		return new WebServiceTask<>(Operation.TOURNAMENT_NEWS, NewsItem[].class, mNewsCallback,
				mHeaders);
	}
}
