/*
 * Shows the teams of the currently selected tournament that are not already in the user's saved
 * teams. The user can narrow the list by typing, and tapping a team moves it into the saved teams.
 * onViewCreated shows the loading indicator and sends a tournament request through the inherited
 * task. The response arrives in OnTournamentTeamsRecieved, which prunes saved teams, builds the
 * adapter and hides the indicator. The filter bar and item clicks both act only on that adapter,
 * so they have nothing to work on until a response has built it. isTaskRunning is shared by task
 * creation, the callback and the text watcher, and holds off filtering while a request is in
 * flight.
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
import android.widget.Toast;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.Teams;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.requests.TournamentRequest;

public class SearchTeamsFragment extends BaseListFragment {

    protected static final String TAG = SearchTeamsFragment.class.getSimpleName();

    private MainMenuActivity mMainActivity;
    private EditText mFilterbar;
    private ListView mListView;
    protected Teams mTeams;
    private Request mRequest;
    private CustomArrayAdapter<Team> mTeamsAdapter;
    /**
     * True from the moment newServiceTask builds a task until the callback reports success or
     * error; the text watcher ignores typing while it is set.
     */
    private boolean isTaskRunning;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainMenuActivity, or this cast throws ClassCastException; the nav
        // menu stays disabled while this screen is attached and is re-enabled in onDetach.
        mMainActivity = (MainMenuActivity) activity;
        mMainActivity.toggleNavMenu(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMainActivity.toggleNavMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mFilterbar = (EditText) rootView.findViewById(R.id.clearable_edit);
        mListView.setOnItemClickListener(onSearchItemClicked);
        mFilterbar.setHint(mMainActivity.getString(R.string.team_search_hint));
        mFilterbar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips filtering before the first response has built the adapter, and while a
                // request is still running.
                if (mTeamsAdapter != null && !isTaskRunning) {
                    // Re-adds the fetched list from mTeams before filtering by the current text s.
                    mTeamsAdapter.addAll(mTeams.getResult());
                    mTeamsAdapter.notifyDataSetChanged();
                    mTeamsAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMainActivity.showLoadingIndicator();
        Tournament t = TournamentApp.getCurrentlySelectedTournament();
        // With no tournament selected, no request is sent.
        if (t != null) {
            mRequest = new TournamentRequest(t.getId(), null);
            mWebServiceTask.executeQuickly(mRequest);
        }
    }

    private Callback<Teams> OnTournamentTeamsRecieved = new Callback<Teams>() {

        @Override
        public void onServiceError(String errorMessage) {
            Log.e(TAG, errorMessage);
            Toast.makeText(mMainActivity, errorMessage, Toast.LENGTH_SHORT).show();
            mMainActivity.hideLoadingIndicator();
            isTaskRunning = false;
        }

        @Override
        public void onServiceSuccess(Teams... response) {
            // Prune teams returned from the server for those already saved in "my teams"
            mTeams = TournamentPrefs.getTeamsWithoutMyTeams(mMainActivity, response[0]);
            isTaskRunning = false;
            // A null result from the pruning step is reported to the user as a server error;
            // isTaskRunning has already been cleared in both branches.
            if ( mTeams == null ) {
                String error = "Couldn't get teams from server";
                Log.e(TAG, error);
                Toast.makeText(mMainActivity, mMainActivity.getString(R.string.no_teams_server_error), Toast.LENGTH_SHORT).show();
                mMainActivity.hideLoadingIndicator();
            } else {
                // The adapter wraps the result list of mTeams, and both the filter bar and item
                // clicks go through it.
                mTeamsAdapter = new CustomArrayAdapter<Team>(mMainActivity, R.layout.list_item_search, R.id.tv_team_name, mTeams.getResult());
                mListView.setAdapter(mTeamsAdapter);
                mMainActivity.hideLoadingIndicator();
            }
        }
    };

    private AdapterView.OnItemClickListener onSearchItemClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's current, possibly filtered, items, so the team is
            // looked up through the adapter rather than through mTeams.
            Team t = mTeamsAdapter.getItem(position);
            TournamentPrefs.addTeamToMyTeams(mMainActivity, t);
            Toast.makeText(mMainActivity, String.format(mMainActivity.getString(R.string.team_added_myteam), t.getName()), Toast.LENGTH_SHORT).show();
            // Removing the team from the backing list and notifying drops it from the visible list
            // without refetching.
            mTeamsAdapter.getBackingList().remove(t);
            mTeamsAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // Marks a request as in flight as soon as a task is built; either callback branch clears
        // it again.
        isTaskRunning = true;
        // The task runs TOURNAMENT_TEAMS, expects a Teams array and delivers it to
        // OnTournamentTeamsRecieved.
        return new WebServiceTask<Request, Teams>(Operation.TOURNAMENT_TEAMS, Teams[].class,
                OnTournamentTeamsRecieved);
    }
}
