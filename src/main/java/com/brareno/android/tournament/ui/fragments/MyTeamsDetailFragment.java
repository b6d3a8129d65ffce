/*
 * Shows a saved team's name over a list of the team detail menu items that TournamentApp built for
 * the selected tournament. onCreate takes the Team out of the fragment arguments; onCreateView
 * uses it for the title and passes it, together with the tapped item's fragment class, to
 * MainMenuActivity.startFragment.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.SlidingMenuAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.util.List;

/**
 * One saved team: a menu of the tournament's team views (schedule, standings); a tap opens the
 * chosen view filtered to this team.
 */
public class MyTeamsDetailFragment extends SherlockFragment {

    private MainMenuActivity mMainActivity;
    private Team mTeam;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity.
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one argument is the team tapped in My teams.
        for (String key : getArguments().keySet()) {
            // With several entries mTeam ends as the last one iterated, and a value that is not a
            // Team throws ClassCastException; an empty bundle leaves mTeam null, which
            // onCreateView does not handle when it reads the name.
            mTeam = (Team) getArguments().get(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_teams_detail, container, false);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(mTeam.getName().toUpperCase(Consts.LOCALE));

        // Final so the click listener can read it; a list position is used directly as an index
        // into this same list, so adapter and listener must stay on one list.
        final List<BaseMenuItem> items = TournamentApp.getMyTeamsContent().getItems();
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        // The adapter gets the same list instance the listener reads, so rows and targets line up.
        listView.setAdapter(new SlidingMenuAdapter(mMainActivity, R.layout.list_item_mainmenu, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The team goes along so the schedule and standings show only its games.
                mMainActivity.startFragment(items.get(position).fragmentClass, mTeam);
            }
        });
        return rootView;
    }
}
