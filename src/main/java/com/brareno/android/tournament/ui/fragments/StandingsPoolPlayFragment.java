/*
 * Shows pool-play standings for one flight and lets the user switch to other pool stages or to
 * elimination brackets. Creation reads the Flight and an optional Team from the arguments. Once
 * the view exists, a standings-preferences request runs first, and both its success and error
 * callbacks then request the flight stages, so any preferences are already stored before a list is
 * built. The stages callback builds a chooser dialog backed by the static indexes list. It then
 * either fills the list with the first pool or free stage, opens the chooser, or offers a dialog
 * that goes back when nothing can be shown.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.FlightStagesAdapter;
import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.gson.Flight;
import com.brareno.android.tournament.gson.FlightStageBase;
import com.brareno.android.tournament.gson.FlightStagePool;
import com.brareno.android.tournament.gson.FlightStageSingleElimination;
import com.brareno.android.tournament.gson.FlightStageStanding;
import com.brareno.android.tournament.gson.FlightStages;
import com.brareno.android.tournament.gson.StandingsPreferences;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.TeamRecords;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.utils.PlatformKeyMaps;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.StandingsPoolPlayRequest;
import com.brareno.android.tournament.webservices.requests.StandingsPreferencesRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StandingsPoolPlayFragment extends BaseListFragment {

	private static final String TAG = StandingsPoolPlayFragment.class.getSimpleName();
	private MainMenuActivity mActivity;
	private StandingsPoolPlayRequest mStandingsRequest;
	private AlertDialog mSwitchLayoutPopup;
	private FlightStagesAdapter mFlightStagesAdapter;
	private ListView mListView;
	private String mTitle;
	private TextView mTvSubTitle;
	private Team mTeam = null;
	private String mFlightId;
	private Flight mFlight;
	
	private StandingsPreferences mStandingsPrefs;
	private StandingsPreferencesRequest mStandingsPreferencesRequest;
	
	protected FlightStages mFlightStages;
	protected List<FlightStageBase> mFlightStagesList;
	/** Maps bracket labels to the names shown in place of the service's 'labelDisplay' */
	private Map<String, String> mBracketLabelMap;
	/**
	 * One chooser entry: result is the position of its stage in mFlightStagesList, bracket is the
	 * position within that stage's brackets (0 for pool stages), and uiName is the label shown.
	 */
	public class Indexes{
		public String uiName;
		public int result;
		public int bracket;
	}
	/**
	 * Rebuilt on each flight-stages success in the same order as the chooser items, so a chooser
	 * position indexes straight into it.
	 */
	public static List<Indexes> indexes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are scanned by value type rather than by key: a Flight supplies the title and
		// the id used by both requests, and a Team narrows the shown pools to those containing it.
		if (getArguments().size() > 0) {
			Iterator<String> itr = getArguments().keySet().iterator();
			while (itr.hasNext()) {
				Serializable obj = getArguments().getSerializable(itr.next());
				if (obj instanceof Flight) {
					mFlight = (Flight) obj;
					mTitle = mFlight.getName();
					mFlightId = mFlight.getId();
				}else if(obj instanceof Team){
					mTeam = (Team) obj;
				}
			}
		}
		// mActivity is already set here because onAttach runs before onCreate.
		mBracketLabelMap = PlatformKeyMaps.getBracketLabels(mActivity);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_standings_poolplay, container, false);

		if(mTitle != null){
			TextView tvTitleText = (TextView) rootView.findViewById(R.id.tv_title);
			tvTitleText.setText(mTitle);
		}

		mTvSubTitle = (TextView) rootView.findViewById(R.id.tv_subtitle);
		mTvSubTitle.setText(getText(R.string.pool_play_subtitle));
		
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		
		View ivArrows = rootView.findViewById(R.id.iv_arrows);
		// The chooser is built only when flight stages arrive, so until then a tap does nothing.
		ivArrows.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSwitchLayoutPopup != null)
					mSwitchLayoutPopup.show();
			}
		});
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStandingsPreferencesRequest = new StandingsPreferencesRequest();
		mStandingsPreferencesRequest.setFlightId(mFlightId);
		try {
			// Preferences are fetched first, and the flight-stages request follows from their
			// callback. An IllegalStateException from executeQuickly is taken to mean the call was
			// already made, and in that case the loading indicator is not shown again.
			newStandingsPrefsServiceTask().executeQuickly(mStandingsPreferencesRequest);
			mActivity.showLoadingIndicator();
		} catch (IllegalStateException e) {
			Log.v(TAG, "Already have called API, no need to repeat.");
		}
	}
	
	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		return new WebServiceTask<Request, FlightStages>(Operation.TOURNAMENT_FLIGHT_STAGES, 
				FlightStages[].class, mFlightStagesCallback);
	}
	
	protected WebServiceTask<Request, ?> newStandingsPrefsServiceTask() {
		// This task sends unauthenticated headers, while the flight-stages task passes no headers.
		return new WebServiceTask<Request, StandingsPreferences>(Operation.FLIGHT_STANDINGS_PREFERENCES, 
				StandingsPreferences[].class, mFlightStandingsPreferencesCallback, WebServiceUtils.prepareUnAuthStatNginHeaders());
	}
	
	private Callback<StandingsPreferences> mFlightStandingsPreferencesCallback = new Callback<StandingsPreferences>() {

		@Override
		public void onServiceSuccess(StandingsPreferences... result) {
			Log.v(TAG,"Received standings preferences");
			// Only the first element is kept; a null or empty result leaves mStandingsPrefs null,
			// so no preference is passed to the adapter.
			if (result != null && result.length > 0) {
				mStandingsPrefs = result[0];
			}
			hitFlightStagesApi();
		}

		@Override
		public void onServiceError(String errorMessage) {
			Log.e(TAG,"Error getting standings preferences");
			// A failure here is not fatal: the stages are still loaded, only without preferences.
			hitFlightStagesApi();
		}
	};
	
	private Callback<FlightStages> mFlightStagesCallback = new Callback<FlightStages>() {

		@Override
		public void onServiceSuccess(FlightStages... result) {
			mActivity.hideLoadingIndicator();
			
			// Only the first element of the response array is used.
			mFlightStages = result[0];
			mFlightStagesList = mFlightStages.getResult();
			final List<String> uiList = new ArrayList<String>();
			indexes = new ArrayList<Indexes>();
			
			// Pool stages, matched by class, give one chooser entry each. Single-elimination
			// stages give one entry per bracket, but only when brackets are enabled both for the
			// tournament and for the flight; a flight without microsite settings counts as
			// enabled. Stages of any other class give no entry.
			for (int i = 0; i < mFlightStagesList.size(); i++) {
				FlightStageBase flightStage = mFlightStagesList.get(i);
				if (flightStage instanceof FlightStagePool) {
					uiList.add(flightStage.getName());
					Indexes indx = new Indexes();
					indx.result = i;
					indx.bracket = 0;
					indx.uiName = flightStage.getName();
					indexes.add(indx);
				} else if(flightStage instanceof FlightStageSingleElimination){
					boolean showBrackets = true;
					boolean hasActiveBrackets = TournamentApp.getCurrentlySelectedTournament().getMicrositeSettings().getBrackets();
					if (mFlight.getMicrosite_settings() != null) {
						showBrackets = mFlight.getMicrosite_settings().getBrackets();
					}
					if(hasActiveBrackets && showBrackets){
						List<Bracket> brackets = ((FlightStageSingleElimination) flightStage).getBrackets();
						// When any bracket is labelled elimination, a main bracket without
						// labelDisplay is looked up as upper_bracket. Example: labels main and
						// elimination with no labelDisplay give the keys upper_bracket and
						// elimination.
						boolean useBackup = hasElimination(brackets);
						for(int j = 0; j < brackets.size(); j++){
							Bracket bracket = brackets.get(j);
							String label = bracket.getLabelDisplay();
							if(label == null){
								label = bracket.getLabel();
								if ("main".equals(label) && useBackup){
									label = "upper_bracket";
								}
							}
							// Keys missing from mBracketLabelMap fall back to the bracket's own
							// flight stage name.
							String uiName = mBracketLabelMap.containsKey(label) ? mBracketLabelMap.get(label) : bracket.getFlight_stage_name();
							if(brackets.size() == 1){
								// a single bracket uses the flight stage name
								uiName = flightStage.getName();
							}
							uiList.add(uiName);
							Indexes indx = new Indexes();
							indx.result = i;
							indx.bracket = j;
							indx.uiName = uiName;
							indexes.add(indx);
						}
					}
				}
			}
			
			final CharSequence[] popupStrings = new CharSequence[uiList.size()]; 
			uiList.toArray(popupStrings);

			mSwitchLayoutPopup = new AlertDialog.Builder(mActivity).setItems(popupStrings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Dispatch uses the stage's type string, not its class, and the chooser
					// position itself is what StandingsBrackets receives.
					FlightStageBase fsb = mFlightStagesList.get( indexes.get(item).result);
					
					String sType = fsb.getType();
					
					if(Consts.FLIGHT_STAGE_SINGLE_ELIMINATION.equals(sType) || Consts.FLIGHT_STAGE_DOUBLE_ELIMINATION.equals(sType)){
						String str = popupStrings[item].toString();
						mActivity.startFragment(true, StandingsBrackets.class, str, mFlight, mFlightStages, item);
					}
					else if(Consts.FLIGHT_STAGE_POOL.equals(sType) || Consts.FLIGHT_STAGE_FREE.equals(sType)){
						// Pool and free stages are cast to FlightStagePool and redrawn in place,
						// and the subtitle is updated to match.
						populatePoolPlayList((FlightStagePool) fsb);
						mTvSubTitle.setText(fsb.getName());
					}
					dialog.dismiss();
				}
			}).create();

			// Chooser entries can exist even with no pool, when only brackets qualified.
			FlightStagePool flightStagePool = getFirstPool(mFlightStagesList);
			
			if(flightStagePool == null){
				Log.w(TAG, "There are no pools!");

				// pop the switch brackets option if there are brackets
				if(mSwitchLayoutPopup != null && uiList.size() > 0) {
					mSwitchLayoutPopup.show();
				} else { // if not, we show the "no flights dialog"
					new AlertDialog.Builder(mActivity)
					.setTitle(R.string.no_flights_dialog_title)
					.setMessage(R.string.no_flights_dialog_msg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			    	    @Override
			    	    public void onClick(DialogInterface dialogInterface, int i) {
			    	    	mActivity.goBackFragmentStack();
			    	    }
			    	})
					.create()
					.show();
				}
				
			} else {
			
				populatePoolPlayList(flightStagePool);
				mTvSubTitle.setText(flightStagePool.getName());
			}
		}

		@Override
		public void onServiceError(String errorMessage) {
			Log.e(TAG, errorMessage);
			Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
			mActivity.hideLoadingIndicator();
		}

	};
	
	private void populatePoolPlayList(FlightStagePool flightStagePool) {
		List<FlightStageStanding> pools = new ArrayList<FlightStageStanding>();
		FlightStageStanding standings = flightStagePool.getStandings();
		if(standings!=null){
			List<FlightStageStanding> poolNodes = standings.getChildNodes();
			if(poolNodes != null && poolNodes.size() > 0){
				// With a team set, a sub-pool is added once for every record whose team id equals
				// the team's, so only pools holding that team remain; otherwise all sub-pools are
				// used. A missing standings node or an empty child list yields an empty list.
				if(mTeam!=null){
					for (FlightStageStanding flightStageStanding : poolNodes) {
						List<TeamRecords> subPoolTeamRecords = flightStageStanding.getTeamRecords();
						for (TeamRecords teamRecords : subPoolTeamRecords) {
							if(teamRecords.getTeam_id().equals(mTeam.getId())){
								pools.add(flightStageStanding);
							}
						}
					}
					
				}else{
					pools.addAll(poolNodes);
				}
			}			
		}
		
		// Both the tournament and the flight microsite settings must allow standings, and a flight
		// without settings allows them. When standings are denied, the list keeps whatever adapter
		// it already had.
		boolean tournamentStandingsAllowed = TournamentApp.getCurrentlySelectedTournament().getMicrositeSettings().getStandings();
		boolean flightStandingsAllowed = true;
		if(mFlight.getMicrosite_settings() != null) {
			flightStandingsAllowed = mFlight.getMicrosite_settings().getStandings();
		}
		
		if (tournamentStandingsAllowed && flightStandingsAllowed) {
			mFlightStagesAdapter = new FlightStagesAdapter(mActivity, pools, mTeam);
			if ( (mStandingsPrefs != null) && (mStandingsPrefs.result != null) ) {
				mFlightStagesAdapter.setStandingsPreference(mStandingsPrefs.result);
			}
			mListView.setAdapter(mFlightStagesAdapter);
			mFlightStagesAdapter.notifyDataSetChanged();
		} else {
			Log.i(TAG,"We don't have tournamentStandings and flightStandings permission");
		}
		pools.clear();
	}
		
	private FlightStagePool getFirstPool(List<FlightStageBase> flightStages){
		// Returns the first stage, in list order, whose type is pool or free; returns null for a
		// null or empty list or when there is no match.
		if(flightStages == null || flightStages.size() == 0) return null;
		for (FlightStageBase flightStageBase : flightStages) {
			if(Consts.FLIGHT_STAGE_POOL.equals(flightStageBase.getType()) || Consts.FLIGHT_STAGE_FREE.equals(flightStageBase.getType())){
				return (FlightStagePool) flightStageBase;
			}
		}
		return null;
	}
	
	private boolean hasElimination(List<Bracket> brackets){
		// True as soon as any bracket's label is exactly elimination; an empty list gives false.
		boolean has = false;
		for(Bracket b : brackets){
			if ("elimination".equals(b.getLabel())){
				has = true;
				break;
			}
		}
		return has;
	}
	
	private void hitFlightStagesApi() {
		// Without a flight id, no stages request is sent.
		if (!TextUtils.isEmpty(mFlightId)) {
			mStandingsRequest = new StandingsPoolPlayRequest();
			mStandingsRequest.setFlightId(mFlightId);

			try {
				// mWebServiceTask is inherited; an IllegalStateException is treated as a repeated
				// call and only logged.
				mWebServiceTask.executeQuickly(mStandingsRequest);
			} catch (IllegalStateException e) {
				Log.v(TAG, "Already have called API, no need to repeat.");
			}
		}
	}

}
