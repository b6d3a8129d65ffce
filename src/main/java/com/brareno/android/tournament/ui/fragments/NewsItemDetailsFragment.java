package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.NewsItem;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Set;

/**
 * A fragment representing a single item information.
 */
public class NewsItemDetailsFragment extends SherlockFragment {

	/**
	 * This fragment's instance parameters
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The news item this fragment is meant to display
	 */
	private NewsItem mNewsItem;
	
	/**
	 * Context holder for this activity
	 */	
	private Context mContext;

	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public NewsItemDetailsFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept as the Context for string lookups in populateFields.
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// initialize this fragment to use parent activity-passed data
		@SuppressWarnings("rawtypes")
		Set set = getArguments().keySet();

		// Every argument value is cast to NewsItem and the last key iterated wins, so the bundle
		// must hold only NewsItem values; a non-NewsItem value throws ClassCastException.
		for (@SuppressWarnings("unchecked")
		Iterator<String> it = set.iterator(); it.hasNext();) {
			String key = it.next();
			mNewsItem = (NewsItem) getArguments().get(key);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_announcement_item, container, false);
		
		// Populate UI fields using the content coming for the fragment's argument bundle.
		try {
			// A ParseException from date formatting is only logged; the date is set last, so only
			// the date stays empty.
			populateFields(rootView);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Populates the UI elements using the content of this list item
	 * @param rootView
	 * @throws ParseException
	 */
	private void populateFields(View rootView) throws ParseException {
		
		((TextView) rootView.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.cap_news));

		((TextView) rootView.findViewById(R.id.row_title)).setText(mNewsItem.getTitle());
		((TextView) rootView.findViewById(R.id.row_description)).setText(Html.fromHtml(mNewsItem.getSanitizedContent()));
		((TextView) rootView.findViewById(R.id.row_description)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) rootView.findViewById(R.id.row_time)).setText(mNewsItem.getFormattedNewsDate());
	}
}
