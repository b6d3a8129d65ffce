package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.MenuAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.callbacks.CanWriteCallback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.CanWriteRequest;

/**
 * The first pager page: the main menu of the selected tournament, below a header that shows the
 * tournament and lets the user switch to another one.
 */
public class MainMenuFragment extends SherlockListFragment {

    private MainMenuActivity mMainActivity;
    private MenuAdapter mMenuAdapter;

    /**
     * A tournament chosen in the header's dialog is set up as at start-up; the menu and the stream
     * page are rebuilt for it.
     */
    private DialogInterface.OnClickListener mTournamentSelected = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismiss first, so the dialog is gone before the menu and stream are rebuilt.
            dialog.dismiss();
            // which is an index into getResult(), so the dialog must list the tournaments in that
            // order.
            Tournament tournament = TournamentApp.getTournaments().getResult().get(which);
            // Set before setup, so everything that reads the current tournament sees the new one.
            TournamentApp.setCurrentlySelectedTournament(tournament);
            setupSelectedTourney(tournament);

            // Runs after setupSelectedTourney, since populateMainMenu has to build the new menu
            // items first.
            mMenuAdapter.addAll(TournamentApp.getMainMenuContent().getItems());
            mMenuAdapter.selectTournament();
            mMainActivity.reloadStream();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onCreate because it needs mMainActivity, which is set in
        // onAttach.
        mMenuAdapter = new MenuAdapter(mMainActivity, R.layout.list_item_mainmenu, true,
                TournamentApp.getTournaments(), mTournamentSelected);
        mMenuAdapter.addAll(TournamentApp.getMainMenuContent().getItems());
        setListAdapter(mMenuAdapter);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        BaseMenuItem item = mMenuAdapter.getItem(position);
        mMainActivity.startFragment(item.fragmentClass, item.id);
    }

    /**
     * The same steps as SplashFragment takes for the tournament picked at start-up: the write
     * permission, the main menu, the team detail menu and the brackets flag.
     */
    private void setupSelectedTourney(Tournament tournament) {
        // When logged in the permission is fetched and handled later by CanWriteCallback; when
        // logged out it is stored as false right away.
        if (TournamentPrefs.isLoggedIn()) {
            CanWriteRequest canWriteRequest = new CanWriteRequest();
            canWriteRequest.tournament_id = tournament.getId();
            new WebServiceTask<Request, CanWrite>(Operation.CAN_WRITE, CanWrite[].class,
                    new CanWriteCallback(mMainActivity), WebServiceUtils.prepareOauthHeaders())
                    .executeQuickly(canWriteRequest);
        } else {
            TournamentPrefs.setTourneyWritePermission(mMainActivity, tournament.getId(), false);
        }

        TournamentApp.getMainMenuContent().populateMainMenu(tournament);

        TournamentApp.getMyTeamsContent().populateDetailContent(tournament);

        // Taken from the tournament's microsite settings.
        TournamentApp.setShouldDisplayBrackets(tournament.getMicrositeSettings().getBrackets());
    }
}
