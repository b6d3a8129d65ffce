/*
 * Lists the teams saved in TournamentPrefs, with a text filter above them. Tapping a team opens
 * MyTeamsDetailFragment for it. A long press opens a confirm dialog, and choosing yes removes the
 * team from the adapter's lists and from the saved preferences. The listeners are built in
 * onCreateView but attached only in onViewCreated, and only when at least one team is saved; with
 * no saved teams the list stays empty and the filter does nothing. While the fragment is attached,
 * the activity's navigation menu is turned off.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.MyTeamsAdapter;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.Teams;
import com.brareno.android.tournament.ui.MainMenuActivity;

public class MyTeamsFragment extends SherlockFragment {

    private MainMenuActivity mMainActivity;
    private ListView mListView;
    private EditText mFilter;
    /**
     * The saved teams loaded in onViewCreated; their result list feeds both the adapter's data and
     * its backing list.
     */
    private Teams myTeams;
    private MyTeamsAdapter<Team> mAdapter;
    private AlertDialog mAreYouSureDialog;


    private AdapterView.OnItemLongClickListener onDeleteClickedListener;
    private AdapterView.OnItemClickListener onDetailsClickListener;

    public MyTeamsFragment() {}

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mMainActivity = (MainMenuActivity) activity;
        // The menu is turned off here and back on in onDetach, so these two calls must stay
        // paired.
        mMainActivity.toggleNavMenu(false);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Restores the navigation menu that onAttach turned off.
        mMainActivity.toggleNavMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myteams, container, false);

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mFilter = (EditText) rootView.findViewById(R.id.clearable_edit);

        mFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // when the text changes, if the adapter exists then filter it.
                if(mAdapter != null) {
                    //reset list to original state & then re-filter
                    mAdapter.addAll(TournamentPrefs.getMyTeams(mMainActivity).getResult());
                    mAdapter.notifyDataSetChanged();
                    mAdapter.getFilter().filter(s);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void afterTextChanged(Editable s){}
        });

        onDeleteClickedListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Delete mode is turned on here and each dialog button, or cancelling the dialog,
                // turns it off again, so the calls must stay paired.
                mAdapter.toggleDeleteMode();
                // The position refers to the list as currently shown, which may be filtered; t is
                // final so the dialog callbacks act on this same team.
                final Team t = mAdapter.getItem(position);
                mAreYouSureDialog = new AlertDialog.Builder(mMainActivity)
                        .setTitle(mMainActivity.getString(R.string.delete_team_dialog_title))
                        .setMessage(String.format(mMainActivity.getString(R.string.delete_team_dialog_message), t.getName()))
                        .setPositiveButton(mMainActivity.getString(R.string.camel_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The saved team is removed by its place in the adapter's
                                // unfiltered list, which keeps the saved order.
                                mAdapter.getBackingList().remove(t);
                                mAdapter.notifyDataSetChanged();
                                // The index is read before the next line removes t from the
                                // original list; in the reverse order, indexOf would return -1.
                                TournamentPrefs.removeTeamFromMyTeams(mMainActivity, mAdapter.getOriginalList().indexOf(t));
                                mAdapter.getOriginalList().remove(t);
                                Toast.makeText(mMainActivity, 
                                		String.format(mMainActivity.getString(R.string.team_removed_toast_text), t.getName()), 
                                		Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                mAdapter.toggleDeleteMode();
                            }
                        })
                        .setNegativeButton(mMainActivity.getString(R.string.camel_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mAdapter.toggleDeleteMode();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mAdapter.toggleDeleteMode();
                            }
                        }).create();
                // Returning true consumes the long press, so the item click listener does not also
                // open the details.
                mAreYouSureDialog.show();
                return true;
            }
        };

        onDetailsClickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Team team = mAdapter.getItem(position);
                // The chosen Team is passed to the detail fragment through startFragment.
                mMainActivity.startFragment(MyTeamsDetailFragment.class, team);
            }
        };

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myTeams = TournamentPrefs.getMyTeams(mMainActivity);
        // With no saved teams, mAdapter stays null (which the filter watcher checks for) and
        // neither click listener is attached.
        if (myTeams!=null && myTeams.getResult().size() > 0){
            mAdapter = new MyTeamsAdapter<Team>(mMainActivity, R.layout.list_item_my_teams, R.id.tv_team_name, myTeams.getResult());
            // Gives the adapter the saved result list as its backing list, which the delete
            // handler edits through getBackingList.
            mAdapter.setBackingList(myTeams.getResult());
            mListView.setAdapter(mAdapter);
            // taps will reveal team details
            mListView.setOnItemClickListener(onDetailsClickListener);
            // holding down will switch to a 'delete' mode so you can remove teams
            mListView.setOnItemLongClickListener(onDeleteClickedListener);
            mAdapter.notifyDataSetChanged();
        }
    }
}
