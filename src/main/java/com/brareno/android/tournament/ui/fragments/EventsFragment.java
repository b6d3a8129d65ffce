/*
 * Fetches the event page's events from the web service and shows them in a list grouped into day
 * sections. onViewCreated shows the activity's loading indicator and starts the request.
 * mEventsCallback hides the indicator on success or error and, on success, builds the rows,
 * creates mEventsAdapter and scrolls the list. mListView and mEventsAdapter are shared between the
 * view code and the callback; the request starts only after onCreateView has set mListView, so the
 * list exists when the response arrives.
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

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.EventsAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Event;
import com.brareno.android.tournament.gson.Events;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.requests.EventsRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the events of the event page by day, each day under a separator row, scrolled to today;
 * a tap opens the event in an {@link EventDetailsFragment}.
 */
public class EventsFragment extends BaseListFragment {

    /**
     * Id that EventsAdapter shows as a separator row.
     */
    private static final String SEPARATOR_ID = "-1";

    private MainMenuActivity mMainActivity;
    private BaseMenuItem mItem;
    private ListView mListView;
    private EventsAdapter mEventsAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity.
        mMainActivity = (MainMenuActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the ARG_ITEM_ID argument mItem stays null and the title keeps whatever the
        // layout sets.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);

        // Uppercased with the fixed Consts.LOCALE rather than the device's default locale.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(mItem.name.toUpperCase(Consts.LOCALE));
        }

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Separator rows are disabled in the adapter, so only events arrive here.
                mCallbacks.onFragmentListItemSelected(EventDetailsFragment.class, mEventsAdapter.getItem(position));
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMainActivity.showLoadingIndicator();
        // EventsRequest takes strings, so the numeric constants are converted by concatenation;
        // "0" is passed as given.
        mWebServiceTask.executeQuickly(new EventsRequest("" + Consts.EVENT_PAGE_NODE_ID, "0",
                "" + Consts.EVENT_QUERY_ITEM_COUNT));
    }

    @Override
    protected WebServiceTask<Request, ?> newServiceTask() {
        // Responses are parsed as Events[] and delivered to mEventsCallback with OAuth headers
        // prepared when the task is built; the callback reads only the first element.
        return new WebServiceTask<Request, Events>(Operation.TOURNAMENT_EVENTS, Events[].class,
                mEventsCallback, WebServiceUtils.prepareOauthHeaders());
    }

    private Callback<Events> mEventsCallback = new Callback<Events>() {
        @Override
        public void onServiceSuccess(Events... response) {
            // Pairs with the showLoadingIndicator call in onViewCreated.
            mMainActivity.hideLoadingIndicator();

            // The events come sorted by time; a separator with the day goes before the first
            // event of each day.
            List<Event> rows = new ArrayList<Event>();
            // Holds the day of the last separator added; starting at null means the first event
            // with a readable date always gets a separator.
            String day = null;
            for (Event event : response[0].getEventsAsArray()) {
                try {
                    String eventDay = event.getFormattedDate();
                    // Example: events on days A, A, B give the rows separator A, event, event,
                    // separator B, event.
                    if (!eventDay.equals(day)) {
                        // A separator is an Event carrying SEPARATOR_ID and the day text in place
                        // of real event data.
                        rows.add(new Event(SEPARATOR_ID, eventDay));
                        day = eventDay;
                    }
                } catch (ParseException e) {
                    // An event without a readable date stays under the previous day.
                    e.printStackTrace();
                }
                // Each event is added whether or not its date parsed, so rows holds every event
                // plus one separator wherever the day changes.
                rows.add(event);
            }

            mEventsAdapter = new EventsAdapter(mMainActivity, R.layout.list_item_events, rows);
            mListView.setAdapter(mEventsAdapter);
            // Runs after setAdapter so the position refers to the newly built rows, separators
            // included.
            mListView.setSelection(mEventsAdapter.getCurrentDateScrollPosition());
        }

        @Override
        public void onServiceError(String errorMessage) {
            // Only the indicator is cleared; the list keeps whatever it showed before.
            mMainActivity.hideLoadingIndicator();
        }
    };
}
