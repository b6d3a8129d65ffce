/*
 * Shows one elimination bracket of a tournament flight in a child BracketStandingsFragment, and
 * offers a list dialog for jumping to other pool stages or brackets. The fragment arguments supply
 * the FlightStages and the selected position. StandingsPoolPlayFragment.indexes maps that position
 * to a stage index (result) and a bracket index (bracket), so its order must match the order of
 * the dialog items built here. onAttach must run before onCreate reads the label map, and
 * onCreateView builds the dialog names that onStart then reads for the subtitle.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.gson.BracketRound;
import com.brareno.android.tournament.gson.FlightStageBase;
import com.brareno.android.tournament.gson.FlightStagePool;
import com.brareno.android.tournament.gson.FlightStageSingleElimination;
import com.brareno.android.tournament.gson.FlightStageStanding;
import com.brareno.android.tournament.gson.FlightStages;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.utils.PlatformKeyMaps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class StandingsBrackets extends SherlockFragment
{
	private static final String TAG = StandingsBrackets.class.getSimpleName();
	/**
	 * Every call to formatStartTime shares this format, and each call sets its time zone again.
	 */
	private static SimpleDateFormat jsonDateFormat = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
	private static SimpleDateFormat bracketDateFormat = new SimpleDateFormat("MMM dd @ h:mma", Consts.LOCALE);

	// data containers
	private List<BracketRound> bracketRounds;
	
	private MainMenuActivity mActivity;
	private TextView mTvSubTitle;
	private BracketStandingsFragment mBracketFragment;
	
	private Bracket mCurBracket;
	private Integer mSelected = null;
	private FlightStages mFlightStages;
	
	private Map<String, String> mBracketLabelMap;
	
	// flight stage result index taken from the selected entry of StandingsPoolPlayFragment.indexes
	private int results_index;
	
	private AlertDialog mSwitchLayoutPopup;
	private CharSequence[] mPopupNamesChars;
	
	private LayoutInflater inflater;

	private ViewGroup rootView;
	
	public StandingsBrackets()
	{
	}
	
	/**
	 * Parses startTime with the shared JSON format and reformats it with the pattern "MMM dd @
	 * h:mma", giving text like "Mar 05 @ 2:30PM", both in the app's time zone. Throws
	 * ParseException when startTime does not match the JSON format.
	 */
	public static String formatStartTime(String startTime) throws ParseException
	{
		Calendar c = Calendar.getInstance(TournamentApp.getTimeZone(), Consts.LOCALE);
		
		c.setLenient(true);
		
		// Each call sets the time zones on the shared formats before using them, so the output
		// follows the app's current zone rather than the device default.
		jsonDateFormat.setTimeZone(TournamentApp.getTimeZone());
		
		c.setTimeZone(TournamentApp.getTimeZone());
		c.setTimeInMillis(jsonDateFormat.parse(startTime).getTime());

		bracketDateFormat.setTimeZone(TournamentApp.getTimeZone());
		
		return bracketDateFormat.format(c.getTime());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Any argument whose key contains KEY_FRAGMENT_DATA_OBJECT is sorted by value type: an
		// Integer becomes the selected position and a FlightStages becomes the stage data. Other
		// values are ignored, and a later key whose value has the same type overwrites an earlier
		// one.
		for(String key : getArguments().keySet())
		{
			if(key.contains(Consts.KEY_FRAGMENT_DATA_OBJECT))
			{
				// index of the selected navigation popup item
				if(getArguments().get(key) instanceof Integer)
				{
					mSelected = (Integer) getArguments().get(key);
				}
				
				if(getArguments().get(key) instanceof FlightStages)
				{
					mFlightStages = (FlightStages) getArguments().get(key);
				}
			}
		}
		
		// get the label map for the single elim data
		mBracketLabelMap = PlatformKeyMaps.getBracketLabels(mActivity);
		
		if(bracketRounds == null)
			Log.w(TAG, "No bracket rounds");
	}
	
	/**
	 * Builds the dialog items in stage order: one name per pool stage, plus one name per bracket
	 * of each single-elimination stage when the app is set to display brackets. The position the
	 * user picks is later used directly as an index into StandingsPoolPlayFragment.indexes.
	 */
	private void createNavigationPopup(final List<FlightStageBase> flightStages)
	{
		final List<String> popupNames = new ArrayList<String>();
		final List<FlightStageStanding> pools = new ArrayList<FlightStageStanding>();
		
		for(FlightStageBase flightStage : flightStages)
		{
			//get flightStageBase name
			if(flightStage instanceof FlightStagePool)
			{
				popupNames.add(flightStage.getName());
				
				FlightStageStanding standings = ((FlightStagePool)flightStage).getStandings();
				if(standings != null)
				{
					List<FlightStageStanding> poolNodes = standings.getChildNodes();
					if(poolNodes != null && poolNodes.size() > 0)
						pools.addAll(poolNodes);
				}
			}
			else if(flightStage instanceof FlightStageSingleElimination && TournamentApp.getShouldDisplayBrackets())
			{
				List<Bracket> brackets = ((FlightStageSingleElimination)flightStage).getBrackets();
				
				boolean hasElimination = hasElimination(brackets);
				
				for(Bracket bracket: brackets)
				{
					String labelDisplay = bracket.getLabelDisplay();

					// A bracket with no display label falls back to its raw label, and a "main"
					// bracket is renamed "upper_bracket" when a sibling bracket is labelled
					// "elimination". For example, labels "main" and "elimination" become the map
					// keys "upper_bracket" and "elimination".
					if (labelDisplay == null) 
					{
						labelDisplay = bracket.getLabel();
						
						if("main".equals(labelDisplay) && hasElimination)
						{
							labelDisplay = "upper_bracket";
						}
					}
					
					// fall back to the flight stage name when the label map lookup fails
					String s = mBracketLabelMap.containsKey(labelDisplay) ? 
							mBracketLabelMap.get(labelDisplay) : 
								bracket.getFlight_stage_name();
							
					// A stage with only one bracket is shown under the stage's own name, whatever
					// the label lookup returned.
					if(brackets.size() == 1)
						s = flightStage.getName();
					
					popupNames.add(s);

				}
			}
		}
		
		mPopupNamesChars = new CharSequence[popupNames.size()];
		popupNames.toArray(mPopupNamesChars);
		
		mSwitchLayoutPopup = new AlertDialog.Builder(mActivity).setItems(mPopupNamesChars, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
				// The clicked position picks the stage through the shared index table rather than
				// through its place in flightStages, because pool items and bracket items are
				// mixed in one list.
				FlightStageBase flightStage = flightStages.get(StandingsPoolPlayFragment.indexes.get(which).result);
				
				mSelected = which;
				
				FragmentManager fm;
				String type = flightStage.getType();
				
				// Pool and free stages go back to the entry that StandingsFragment pushed under
				// KEY_FRAGMENT_TAG + "_POOL". Flag 0 keeps that entry and pops only what lies
				// above it.
				if(Consts.FLIGHT_STAGE_POOL.equals(type) || Consts.FLIGHT_STAGE_FREE.equals(type))
				{
					fm = mActivity.getSupportFragmentManager();
					
					// clear the backstack of the bracket popup
					fm.popBackStackImmediate(Consts.KEY_FRAGMENT_TAG + "_POOL", 0);
				}
				else if("single_elim".equals(type) || "double_elim".equals(type))
				{
					List<Bracket> brackets = ((FlightStageSingleElimination)flightStage).getBrackets();
					
					Bracket bracket = brackets.get(StandingsPoolPlayFragment.indexes.get(which).bracket);

					// The tag joins the dialog name and the bracket label, so each bracket of a
					// stage gets its own entry. The new instance receives the same FlightStages
					// and the clicked position, which are the two value types onCreate accepts.
					String fragmentTag = mPopupNamesChars[which].toString() + "_" + bracket.getLabel();
					
					mCurBracket = bracket;
					
					if(mActivity.startFragmentIfExists(StandingsBrackets.class, fragmentTag, mFlightStages, Integer.valueOf(which)))
					{
					}
				}

					dialog.dismiss();
				}
			}).create();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_standings_brackets, container, false);
		
		this.inflater = inflater;
		
		// Resolves which stage to show from the selected position. If the position lies past the
		// end of the table, only an error is logged, and results_index keeps its current value (0
		// for a new instance).
		List<StandingsPoolPlayFragment.Indexes> indexes = StandingsPoolPlayFragment.indexes;
		
		if(indexes != null && !indexes.isEmpty())
		{
			try
			{
				StandingsPoolPlayFragment.Indexes i = indexes.get(mSelected);
				
				if(i!=null)
					results_index = i.result;
			}
			catch (IndexOutOfBoundsException e)
			{
				Log.e(TAG, "selected index out of bounds");
			}
		}
		
		rootView.findViewById(R.id.iv_arrows).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				mSwitchLayoutPopup.show();
			}
		});
		
		mTvSubTitle = (TextView) rootView.findViewById(R.id.tv_subtitle);
		
		// The dialog names must exist before onStart, because setupFragment reads mPopupNamesChars
		// for the subtitle.
		createNavigationPopup(mFlightStages.getResult());
		
		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		setupFragment();
	}

	/**
	 * Runs on every start. The stage at results_index is cast to FlightStageSingleElimination, so
	 * the selection must point at an elimination stage. On the first start the bracket comes from
	 * the bracket index of the selected table entry; later starts reuse mCurBracket and rebuild
	 * its child fragment.
	 */
	private final void setupFragment()
	{
		FlightStageSingleElimination eliminationBracket = (FlightStageSingleElimination) mFlightStages.getResult().get(results_index) ;

		if(mCurBracket == null)
		{
			if(eliminationBracket.getBrackets() != null && eliminationBracket.getBrackets().size() > 0)
			{
				Bracket bracket = eliminationBracket.getBrackets().get(StandingsPoolPlayFragment.indexes.get(mSelected).bracket);
	
				if(bracket != null)
				{
					mCurBracket = bracket;
					setupNewBracket(bracket, eliminationBracket);
				}
			}
		}
		else
		{
			setupNewBracket(mCurBracket, eliminationBracket);
		}

		// determine the header title
		String title;
		
		if(mBracketLabelMap.containsKey(mCurBracket.getLabel()))
		{
			title = mBracketLabelMap.get(mCurBracket.getLabel());
		}
		else
		{
			title = eliminationBracket.getName();
		}
		
		// The subtitle is the dialog name at the selected position, so mSelected must fall within
		// the names built in onCreateView.
		String subTitle = mPopupNamesChars[mSelected.intValue()].toString();
		
		mTvSubTitle.setText(subTitle);
	}
	
	/**
	 * Creates a new BracketStandingsFragment on each call, adding it when the container is empty
	 * and replacing the current child otherwise. The bracket data is handed to the instance
	 * directly through setData rather than through arguments.
	 */
	private void setupNewBracket(Bracket bracket, FlightStageBase flightStage) {

		FragmentManager fm = getChildFragmentManager();
		Fragment curFrag = fm.findFragmentById(R.id.fl_bracket_fragment_container);
		
		mBracketFragment = new BracketStandingsFragment();

		if(curFrag == null)
		{
			fm.beginTransaction().add(R.id.fl_bracket_fragment_container, mBracketFragment).commit();
		}
		else
		{
			fm.beginTransaction().replace(R.id.fl_bracket_fragment_container, mBracketFragment).commit();
		}
		
		mBracketFragment.setData(bracket, flightStage);
	}
	
	/**
	 * Returns true as soon as any bracket is labelled "elimination"; an empty list returns false.
	 */
	private boolean hasElimination(List<Bracket> brackets) 
	{
		boolean ret = false;

		for(Bracket bracket: brackets)
		{
			String bracketLabel = bracket.getLabel();

			if ("elimination".equals(bracketLabel)) 
			{
				ret = true;
				break;
			}
		}

		return ret;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast requires the host to be a MainMenuActivity. onDetach clears the reference so
		// the fragment does not keep the activity after it detaches.
		mActivity = (MainMenuActivity) activity;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		mActivity = null;
	}
}
