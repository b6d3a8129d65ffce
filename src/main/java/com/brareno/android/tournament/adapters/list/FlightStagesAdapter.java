/*
 * Draws one row per pool or stage. Each row has a title and one nested row per team record, and
 * the first nested row also carries the column headers. Which columns appear comes from a
 * standings module, filtered by an optional standings preference; with no module, default keys and
 * header names from resources are used. The module is loaded lazily from StandingsFragment when
 * the first header is drawn, and the value loop for every team relies on that having run. The team
 * passed to the constructor, if any, has its name fully highlighted.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.FlightStageStanding;
import com.brareno.android.tournament.gson.StandingsModule;
import com.brareno.android.tournament.gson.StandingsPreference;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.TeamRecords;
import com.brareno.android.tournament.ui.fragments.StandingsFragment;
import com.brareno.android.tournament.utils.Format;
import com.brareno.android.tournament.utils.PlatformKeyMaps;

import java.util.List;
import java.util.Map;

public class FlightStagesAdapter extends CustomArrayAdapter<FlightStageStanding> {
    /**
     * Only a title that starts with this text is localized, and only its first occurrence is
     * replaced.
     */
    private static final String POOL_PLAY_STUB = "Pool";

    private static final String TAG = FlightStagesAdapter.class.getSimpleName();

    /**
     * The value shown when a record has no entry for a column.
     */
    private static final String DEFAULT_STANDINGS_VALUE = "0";

    private LayoutInflater mInflater;
    private Team mTeamFilter;

    private String[] mDefaultHeaderKeys;
    private String[] mDefaultHeaderNames;
	private Context context;
	private StandingsModule mStandingsModule;
	private StandingsPreference mStandingsPreference;
	private Map<String, String> mStandingsHeaders;
    /**
     * The check j > 13 runs before writing, so up to 14 columns, indices 0 through 13, can be
     * filled.
     */
    private final static int MAX_NUM_STANDINGS_COLUMNS = 13;
    
    public FlightStagesAdapter(Context context, List<FlightStageStanding> itemsList, Team team) {
        // A layout id of 0 leaves textViewResourceId at -1, but getView is overridden here, so
        // that setting does not apply.
        super(context, 0, itemsList);
        this.context = context;
        mInflater = LayoutInflater.from(getContext());
        mTeamFilter = team;
        mDefaultHeaderKeys = context.getResources().getStringArray(R.array.default_pool_standings_headers_keys);
        mDefaultHeaderNames = context.getResources().getStringArray(R.array.default_pool_standings_headers);
        mStandingsHeaders = PlatformKeyMaps.getStandingsHeaders(context);
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and team rows are added to it fresh, so nothing is
        // reused from convertView.
        View rootView = getLayoutInflater().inflate(R.layout.list_item_poolplay_ios, parent, false);
        
        FlightStageStanding item = getItem(position);
        
        List<TeamRecords> teamRecords = item.getTeamRecords();

        ViewGroup teamsHolder = (ViewGroup) rootView.findViewById(R.id.holder_teams);
        
		//get pool name
		String title = item.getStandings_node_name();
		
		//localize Pool if string contains English stub word
		if(title!=null){
			// For example, "Pool A" becomes the localized pool string followed by " A".
			if (title.startsWith(POOL_PLAY_STUB)) {
				String localizedPoolPlay = context.getString(R.string.pool_play_pool);
				title = title.replaceFirst(POOL_PLAY_STUB, localizedPoolPlay);
			}
		}
		
		//no team records yet: append the awaiting game results notice
		if(teamRecords.size() == 0){
    		// With no name the notice stands alone.
    		title = (title == null ? "" : title) + context.getString(R.string.awaiting_game_results);
    	}
		
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(title);

		//inflate standings
		for(int i=0;i<teamRecords.size();i++) {

            TeamRecords teamRecord = teamRecords.get(i);
			View teamLayout;
			
			// The first record uses the header layout, which holds both the column headers and
			// that team's values.
			if (i==0) {	
	        		teamLayout = mInflater.inflate(R.layout.list_item_poolplay_header, null, false);
			} else {
	        		teamLayout = mInflater.inflate(R.layout.list_item_poolplay, null, false);
			}

            // Passing the team name as both the text and the query highlights the entire name.
            if (mTeamFilter != null && teamRecord.getTeam_id().equals(mTeamFilter.getId())) {
                Spanned highlightedTeamName = highlightSearchablePart(teamRecord.getTeam_name(), teamRecord.getTeam_name());
                ((TextView) teamLayout.findViewById(R.id.tv_team_name)).setText(highlightedTeamName);
            } else {
                ((TextView) teamLayout.findViewById(R.id.tv_team_name)).setText(teamRecord.getTeam_name());
            }
            
            // This runs before the values loop below because it may load mStandingsModule, which
            // that loop reads.
            if (i==0) {
            		ViewGroup holderValuesHeader = (LinearLayout) teamLayout.findViewById(R.id.ll_values_header);
            		setStandingsHeader(holderValuesHeader);
            }

		   /* VALUES */
           Map<String, String> values = teamRecord.getValues();
           ViewGroup holderValues = (LinearLayout) teamLayout.findViewById(R.id.ll_values);

           if (mStandingsModule != null && mStandingsModule.standings_elements != null) {
	           	int j=0;
	           	for (StandingsModule.StandingsElement se : mStandingsModule.standings_elements) {
	           		if (!isNotInStandingsPrefs(se)) {
		          		String s;
		            	// A missing or empty value shows "0".
		            	if (TextUtils.isEmpty(values.get(se.key))){
		                   	s = DEFAULT_STANDINGS_VALUE;
		
		               	} else { s = values.get(se.key); }
		            	
		                   if (j>MAX_NUM_STANDINGS_COLUMNS) {
		                	   break;
		                   } 
		                   
		                // Values are written into child TextViews that already exist in ll_values
		                // and made visible. Children that get no value keep their layout state.
		                TextView val = (TextView) holderValues.getChildAt(j);
		                val.setText(Format.formatStandingsValue(se.format, s));
		                val.setVisibility(View.VISIBLE);
		                j++;
	           		}
	           	}
           } else {
        		   
	           // The fallback pairs the j-th default key with the j-th value slot. Only a null
	           // value becomes "0" here; an empty string is shown as it is.
	           Log.w(TAG, "We don't have standings modules, using defaults");
	
	           for (int j=0;j<mDefaultHeaderKeys.length;j++) {
	
	               String s;
	
	               if (values.get(mDefaultHeaderKeys[j])==null){
	                   	s = DEFAULT_STANDINGS_VALUE;
	               	} else { s = values.get(mDefaultHeaderKeys[j]); }
	
	               TextView val = (TextView) holderValues.getChildAt(j);
	               val.setText(s);
	               val.setVisibility(View.VISIBLE);
	
	           }
           }

           // Each team layout was inflated without a parent, so it is attached here.
           teamsHolder.addView(teamLayout);
        }
        return rootView;
    }

    /**
     * Fills header cells in the same order and with the same skip and limit rules as the value
     * loop, so headers line up with values. Module header texts come from mStandingsHeaders, keyed
     * by abbreviation.
     */
    private void setStandingsHeader(ViewGroup headerContainer) {
        if (mStandingsModule == null) {
            mStandingsModule = StandingsFragment.sStandingsModule;
        }

        if (mStandingsModule != null && mStandingsModule.standings_elements != null) {
            List<StandingsModule.StandingsElement> standingsElements = mStandingsModule.standings_elements;
            int i = 0;
            for (StandingsModule.StandingsElement se : standingsElements)	 {
            		if (!isNotInStandingsPrefs(se)) {
	                if (i>MAX_NUM_STANDINGS_COLUMNS) {
	                		return;
	                } 
	                TextView val = (TextView) headerContainer.getChildAt(i);
	                val.setText(mStandingsHeaders.get(se.abbrev));
	                val.setVisibility(View.VISIBLE);
	                i++;
            		}
            }
        } else {
            // Bounded by both the number of names and the number of cells, so neither array can be
            // overrun.
            for (int i = 0; i < Math.min(mDefaultHeaderNames.length, headerContainer.getChildCount()); i++) {
                TextView val = (TextView) headerContainer.getChildAt(i);
                val.setText(mDefaultHeaderNames[i]);
                val.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void setStandingsPreference(StandingsPreference standingsPreference) {
    		// This does not refresh the list; the change appears in rows drawn afterwards.
    		mStandingsPreference = standingsPreference;
    }
    
    private boolean isNotInStandingsPrefs(StandingsModule.StandingsElement se) {
	    // Returns true, meaning the column is skipped, for a null element or key. It also returns
	    // true when a preference with display_fields exists and lacks the key; with no preference,
	    // every keyed element is shown.
	    return (se==null || se.key==null || mStandingsPreference!=null && mStandingsPreference.display_fields != null && !mStandingsPreference.display_fields.contains(se.key));
    }
}
