/*
 * Shows one Event taken from the arguments. The title is upper-cased with Consts.LOCALE, then come
 * the location and a description parsed as HTML with clickable links, and finally the date and the
 * start and end times. The map-not-available note is hidden whenever the location URL is not the
 * empty string. onCreate reads the event, and onCreateView fills the fields; a ParseException from
 * the date and time fields is only printed.
 */
package com.brareno.android.tournament.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Event;

import java.text.ParseException;

public class EventDetailsFragment extends SherlockFragment {

    public static final String ARG_ITEM_ID = "item_id";
    private Event mEvent;

    /**
     * Fragments are re-created through a public no-argument constructor, so the event must come
     * from the arguments.
     */
    public EventDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every argument value is cast to Event, and the last one visited wins; a value of any
        // other type throws ClassCastException.
        for (String key : getArguments().keySet()) {
            mEvent = (Event) getArguments().get(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_details,
                container, false);
        try {
            populateFields(rootView);
        } catch (ParseException e) {
            // A parse failure is only logged, and the date and times from the failing one on stay
            // unset.
            e.printStackTrace();
        }
        return rootView;
    }

    private void populateFields(View root) throws ParseException {
        ((TextView) root.findViewById(R.id.tv_title)).setText(mEvent.getTitle()
                .toUpperCase(Consts.LOCALE));

        ((TextView) root.findViewById(R.id.tv_event_location))
                .setText(mEvent.getLocation());
        ((TextView) root.findViewById(R.id.tv_event_details))
                .setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) root.findViewById(R.id.tv_event_details))
                .setText(Html.fromHtml(mEvent.getDescription()));

        // "".equals(null) is false, so a null location URL also hides the note.
        if (!"".equals(mEvent.getLocationUrl())) {
            root.findViewById(R.id.tv_map_not_available).setVisibility(View.INVISIBLE);
        }

        // The date and times are set last, so one that cannot be parsed leaves only those empty.
        ((TextView) root.findViewById(R.id.tv_event_date))
                .setText(mEvent.getFormattedDate());
        ((TextView) root.findViewById(R.id.tv_event_start_time))
                .setText(mEvent.getFormattedTime(true));
        ((TextView) root.findViewById(R.id.tv_event_end_time))
                .setText(mEvent.getFormattedTime(false));
    }
}
