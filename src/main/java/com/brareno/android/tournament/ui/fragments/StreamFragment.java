/*
 * Loads the selected tournament's stream items and lists them, sending one request each time the
 * view is created. The OAuth headers are prepared once, when the fragment object is constructed.
 * onViewCreated makes a fresh task and sends a request dated today. The callback installs a new
 * StreamAdapter on success, or only hides the loading indicator on error.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.StreamAdapter;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.StreamRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class StreamFragment extends BaseListFragment {
	
	public static final String ARG_ITEM_ID = "item_id";
	private MainMenuActivity mActivity;
	private ListView mListView;
	private StreamAdapter mStreamAdapter;
	/**
	 * Built when the instance is constructed, so every task this fragment creates reuses the same
	 * headers.
	 */
	private Header[] mHeaders = WebServiceUtils.prepareOauthHeaders();
	
	private StreamRequest mStreamRequest;
	private BaseStreamItem[] mStreamItems;
	
	public StreamFragment() {
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainMenuActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_stream, container, false);

		mListView = (ListView)rootView.findViewById(android.R.id.list);
		mListView.setDividerHeight(0);
		
		return rootView;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Tournament tourney = TournamentApp.getCurrentlySelectedTournament();
		
		// The indicator is shown only when a request is sent, whose callback hides it again.
		if (tourney != null) {
			mActivity.showLoadingIndicator();
			mWebServiceTask = newServiceTask();
			// Today's date in the app's date format and locale, in the device's default time zone;
			// the node id constant is sent as its decimal string.
			SimpleDateFormat sdf = new SimpleDateFormat(Consts.DATE_FORMAT,Consts.LOCALE);
			sdf.setTimeZone(Calendar.getInstance().getTimeZone());
			String formatted = sdf.format(new Date());
			mStreamRequest = new StreamRequest(tourney.getId(), Integer.toString(Consts.EVENT_PAGE_NODE_ID), formatted);
			mWebServiceTask.executeQuickly(mStreamRequest);
		}
	}
	
	/**
	 * Formats the current time with the same format and locale used for the request date.
	 */
	public String getFormattedDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat(Consts.DATE_FORMAT, Consts.LOCALE);
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}
	
	private Callback<BaseStreamItem> mStreamCallback = new Callback<BaseStreamItem>() {

		@Override
		public void onServiceSuccess(BaseStreamItem... result) {
			mActivity.hideLoadingIndicator();
			
			// The array is copied into an ArrayList for the adapter, and each success replaces the
			// adapter outright.
			mStreamItems = result;
			List<BaseStreamItem> list = new ArrayList<BaseStreamItem>();
			list.addAll(Arrays.asList(mStreamItems));
			mStreamAdapter = new StreamAdapter(mActivity, list);
			mListView.setAdapter(mStreamAdapter);
		}

		@Override
		public void onServiceError(String errorMessage) {
			// Errors show nothing to the user, and the list keeps whatever adapter it had.
			mActivity.hideLoadingIndicator();			
		}

	};

	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		return new WebServiceTask<Request, BaseStreamItem>(Operation.TOURNAMENT_STREAM, 
				BaseStreamItem[].class, mStreamCallback, mHeaders);
	}
	
}
