/*
 * Lists the flights of the selected tournament, optionally narrowed to one team's flights, with a
 * text box that filters the list; tapping a flight opens StandingsPoolPlayFragment. onViewCreated
 * starts the flights request, whose task factory raises isTaskRunning. It also fetches the
 * standings module into a static field, but only while that field is still null. The callbacks
 * fill the adapter and lower the flag, and the filter box does nothing until an adapter exists and
 * the flag is down.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Flight;
import com.brareno.android.tournament.gson.Flights;
import com.brareno.android.tournament.gson.StandingsModule;
import com.brareno.android.tournament.gson.StandingsModules;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.util.List;

public class StandingsFragment extends BaseListFragment {

    protected static final String TAG = StandingsFragment.class.getSimpleName();
    /**
     * Raised when the flights task is created and lowered by its callback; while it is raised,
     * typing in the filter box has no effect.
     */
    private boolean isTaskRunning;

    public final static String ARG_ITEM_ID = "item_id";
    public static String FLIGHT_NAME = "FLIGHT_NAME";
    public static String FLIGHT_ID = "FLIGHT_ID";

    private MainMenuActivity mActivity;
    private BaseMenuItem mItem;
    private ListView mListView;
    private EditText mSearchFilter;
    private CustomArrayAdapter<Flight> mFlightsAdapter;
    private List<Flight> flightsList = null;

    private Request mFlightsRequest;
    private Request mStandingsModuleRequest;
    WebServiceTask<Request, ?> mStandingsModuleTask;

    /* results from web service */
    public static StandingsModule sStandingsModule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A key containing KEY_FRAGMENT_DATA_OBJECT carries the Team that restricts the list. Any
        // other key causes the menu item to be looked up by the ARG_ITEM_ID int, which
        // Bundle.getInt reads as 0 when that key is absent.
        for (String key : getArguments().keySet()) {
            if (key.contains(Consts.KEY_FRAGMENT_DATA_OBJECT)) {
                mTeam = (Team) getArguments().getSerializable(key);
            } else {
                mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainMenuActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_standings, container, false);

        // The title is set only when a menu item was found, and it is upper-cased with the app
        // locale.
        if (mItem != null)
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));

        mListView = (ListView) rootView.findViewById(android.R.id.list);

        mSearchFilter = (EditText) rootView.findViewById(R.id.clearable_edit);
        mSearchFilter.setHint(R.string.type_to_filter);
        mSearchFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignored until the flights callback has built the adapter and cleared
                // isTaskRunning. Each change passes flightsList to the adapter's addAll and then
                // filters on the full current text.
                if (mFlightsAdapter != null && !isTaskRunning) {
                    mFlightsAdapter.addAll(flightsList);
                    mFlightsAdapter.notifyDataSetChanged();
                    mFlightsAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Both branches push under KEY_FRAGMENT_TAG + "_POOL", the back stack entry that
                // StandingsBrackets pops back to. The team is forwarded only when the list is
                // restricted to a team.
                Flight flight = mFlightsAdapter.getItem(position);
                // launch the sub flight fragment with the appropriate key
                if (mTeam != null)
                    mCallbacks.onFragmentListItemSelected(Consts.KEY_FRAGMENT_TAG + "_POOL", StandingsPoolPlayFragment.class, flight, mTeam);
                else
                    mCallbacks.onFragmentListItemSelected(Consts.KEY_FRAGMENT_TAG + "_POOL", StandingsPoolPlayFragment.class, flight);
            }
        });

        return rootView;
    }

    /**
     * Data from web service operation
     */
    private Callback<StandingsModules> mStandingsModulesCallback = new Callback<StandingsModules>() {
        @Override
        public void onServiceSuccess(StandingsModules... response) {

            // Only the first response element is kept. An empty response leaves sStandingsModule
            // null, so the next onViewCreated requests the module again.
            if (response != null && response.length > 0) {
                sStandingsModule = response[0].result;
            }
        }

        @Override
        public void onServiceError(String errorMessage) {
            Log.e(TAG, errorMessage);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Tournament selectedTourney = TournamentApp.getCurrentlySelectedTournament();

        // The request carries the tournament id in its tournamentId field, or "0" when no
        // tournament is selected; no code here reads that field, hence the warning suppression.
        mFlightsRequest = new Request() {
            private static final long serialVersionUID = 2420137213562850756L;
            @SuppressWarnings("unused")
            private String tournamentId = (selectedTourney == null) ? "0" : selectedTourney.getId();
        };

        // task that gets flights
        mWebServiceTask = newServiceTask();
        // newServiceTask has already raised isTaskRunning, so filtering stays off until
        // mFlightsCallback responds.
        mWebServiceTask.executeQuickly(mFlightsRequest);

        mActivity.showLoadingIndicator();

        // The sport id is -1 when no tournament is selected, and it is sent as text in the sportId
        // field.
        final Integer sportid = (selectedTourney == null) ? -1 : selectedTourney.getSport_id().intValue();


        mStandingsModuleRequest = new Request() {
            private static final long serialVersionUID = 2420137293512450756L;
            @SuppressWarnings("unused")
            private String sportId = sportid.toString();
        };

        // sStandingsModule is static, so once one instance stores a result, later instances skip
        // this request.
        if (sStandingsModule == null) {
            // fetch the standings module only once
            mStandingsModuleTask = newStandingsModuleTask();
            mStandingsModuleTask.executeQuickly(mStandingsModuleRequest);
        }

    }

    // team query only
    private Team mTeam = null;

    /**
     * Data from web service operation
     */
    private Callback<Flights> mFlightsCallback = new Callback<Flights>() {
        @Override
        public void onServiceSuccess(Flights... response) {
            mActivity.hideLoadingIndicator();
            // Only the first element is read; if it is null, a warning is logged and the loading
            // indicator has already been hidden.
            Flights flights = response[0];

            if (flights == null) {
                Log.w(TAG, "Flights is null");
            } else {
                // With a team, the flights are narrowed by filterFlightsByTeamId; otherwise the
                // whole result list is shown.
                if (mTeam != null)
                    flightsList = response[0].filterFlightsByTeamId(mTeam);
                else
                    flightsList = flights.result;

                // Each successful response builds a new adapter that shows each flight's row text
                // in row_title.
                mFlightsAdapter = new CustomArrayAdapter<Flight>(mActivity, R.layout.list_item_mainmenu, R.id.row_title,
                        flightsList);

                mListView.setAdapter(mFlightsAdapter);
                // task done running
                isTaskRunning = false;
            }
        }

        @Override
        public void onServiceError(String errorMessage) {
            Log.e(TAG, errorMessage);
            // Errors are shown as a short toast as well as logged.
            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
            mActivity.hideLoadingIndicator();
            // task done running
            isTaskRunning = false;
        }
    };

    /**
     * Overrides the base factory. Raising the flag here means any task created through this method
     * counts as running until a flights callback lowers it.
     */
    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // task started
        isTaskRunning = true;
        return new WebServiceTask<Request, Flights>(Operation.TOURNAMENT_FLIGHTS, Flights[].class, mFlightsCallback);
    }

    /**
     * A separate task for the standings module, sent with the unauthenticated headers from
     * WebServiceUtils. Its callback stores only the module and leaves the loading indicator and
     * isTaskRunning alone.
     */
    protected WebServiceTask<Request, ?> newStandingsModuleTask() {
        return new WebServiceTask<Request, StandingsModules>(Operation.TOURNAMENT_STANDINGS_MODULE, StandingsModules[].class,
                mStandingsModulesCallback, WebServiceUtils.prepareUnAuthStatNginHeaders());
    }
}
