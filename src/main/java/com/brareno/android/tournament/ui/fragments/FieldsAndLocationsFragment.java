/*
 * Loads the fields of the currently selected tournament, stores them in TournamentApp and lists
 * them in a filterable adapter. onCreateView creates mFieldsAdapter empty and wires both the tap
 * handler and the filter box to it. onViewCreated then shows the loading indicator and sends a
 * SubVenueRequest, and mSubVenuesCallback hides the indicator and, on success, fills that same
 * adapter. The adapter therefore has to exist before the response arrives, which the onCreateView
 * then onViewCreated order ensures.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.FieldSearchAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.SubVenue;
import com.brareno.android.tournament.gson.SubVenueResponse;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.SubVenueRequest;

/**
 * Lists the fields (sub-venues) of the current tournament with a name filter; a tap shows that
 * field's games in a {@link ScheduleAndResultsFragment}.
 */
public class FieldsAndLocationsFragment extends BaseListFragment {

    private MainMenuActivity mMainActivity;
    private BaseMenuItem mItem;
    private ListView mListView;
    private FieldSearchAdapter<SubVenue> mFieldsAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity.
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the ARG_ITEM_ID argument mItem stays null and the title keeps the layout's text.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fields, container, false);

        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));
        }

        // Starts with no rows; items arrive only through mSubVenuesCallback.
        mFieldsAdapter = new FieldSearchAdapter<SubVenue>(mMainActivity);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setAdapter(mFieldsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter by position, so it is the item the adapter
                // currently presents at the tapped row.
                SubVenue field = mFieldsAdapter.getItem(position);
                // The SubVenue object itself is handed on as the new fragment's data.
                mMainActivity.startFragment(ScheduleAndResultsFragment.class, field);
            }
        });

        EditText filter = (EditText) rootView.findViewById(R.id.clearable_edit);
        filter.setHint(R.string.type_to_filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each change with the whole current text, not just the changed part.
                mFieldsAdapter.getFilter().filter(s);
            }

            // This and afterTextChanged are required by TextWatcher but unused; only onTextChanged
            // drives the filter.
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

        SubVenueRequest request = new SubVenueRequest();
        // A tournament must already be selected in TournamentApp when this view is created.
        request.tournament_id = TournamentApp.getCurrentlySelectedTournament().getId();
        // Each of the two callback methods hides the indicator again.
        mMainActivity.showLoadingIndicator();
        mWebServiceTask.executeQuickly(request);
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // Parsed as SubVenueResponse[]; the callback reads only the result of the first element.
        return new WebServiceTask<Request, SubVenueResponse>(Operation.SUB_VENUE, SubVenueResponse[].class,
                mSubVenuesCallback, WebServiceUtils.prepareOauthHeaders());
    }

    private Callback<SubVenueResponse> mSubVenuesCallback = new Callback<SubVenueResponse>() {
        @Override
        public void onServiceSuccess(SubVenueResponse... response) {
            mMainActivity.hideLoadingIndicator();
            // Stored app-wide first, then read back, so the adapter gets the list TournamentApp
            // now holds.
            TournamentApp.setSubVenues(response[0].result);
            mFieldsAdapter.addAll(TournamentApp.getSubVenues());
        }

        @Override
        public void onServiceError(String errorMessage) {
            // Nothing is added to the adapter on error.
            mMainActivity.hideLoadingIndicator();
        }
    };
}
