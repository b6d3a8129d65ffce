/*
 * Lists events with title rows and time rows, where items whose id is "-1" are drawn as disabled
 * separator headings. getCurrentDateScrollPosition scans the shown list, skipping separators, and
 * finds where a list should scroll so that the first event dated today or later comes into view.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Event;

import java.text.ParseException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class EventsAdapter extends CustomArrayAdapter<Event> {

    public EventsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public EventsAdapter(Context context, int listItemResourceId, List<Event> itemsList) {
        super(context, listItemResourceId, itemsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	// convertView is ignored. Each call inflates a fresh row without a parent, choosing
    	// between the separator layout and the event layout.
    	LayoutInflater inflater = LayoutInflater.from(getContext());

    	View rootView;
    	// An id of "-1" marks a separator row
    	if(getItem(position).getId().equals("-1")){
    		rootView = inflater.inflate(R.layout.list_item_events_separator, null);
    		TextView tvRowTitle = (TextView) rootView.findViewById(R.id.row_title);
    		tvRowTitle.setText(getItem(position).getTitle());
    	}
    	else{
    		rootView = inflater.inflate(R.layout.list_item_events, null);
    		TextView tvRowTitle = (TextView) rootView.findViewById(R.id.row_title);
    		tvRowTitle.setText(getItem(position).getTitle());
    		
    		TextView tvRowTime = (TextView) rootView.findViewById(R.id.row_time);

    		// If parsing fails, the time text keeps whatever the layout sets and the stack trace
    		// is printed.
    		try {
				tvRowTime.setText(getItem(position).getFormattedTime(true));
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
    	
        return rootView;
    
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows report themselves as disabled, so the list does not treat them as
        // clickable.
        return !(getItem(position).getId().equals("-1"));
    }
    
    /**
     * Compares dates only and ignores the time of day. Each past event moves the result to its own
     * index. For example, with [separator 0, past 1, separator 2, today 3], the scan stops at
     * index 3 and returns 2, which is the separator above it.
     */
    public int getCurrentDateScrollPosition(){
    	List<Event> events = getBackingList();
    	DateTime now = DateTime.now();
    	int returnValue = 0;
    	
    	for(int i=0;i<events.size();i++){
    		Event event = events.get(i);
    		if("-1".equals(event.getId())) continue;
    		
    		try {
    			long eventTimeInMillis = event.getCalendar(true).getTimeInMillis();
    			DateTime eventDate = new DateTime(eventTimeInMillis);
    			// Stop at the first event that is today or later
    			int comparisonValue = DateTimeComparator.getDateOnlyInstance().compare(now, eventDate);
    			if(comparisonValue == 0 || comparisonValue < 0){
    				returnValue = Math.max(i-1, 0);
    				break;
    			}
    			else{
    				returnValue = i;
    			}
			} catch (ParseException e) {
				// An event whose date can't be parsed leaves the result unchanged.
				continue;
			}
    	}
    	
    	// Results from the loop stay below size. For an empty list the result is 0, and 0 >= 0
    	// clamps to max(-1, 0), which is still 0.
    	if(returnValue >= events.size()){
    		returnValue = Math.max(events.size()-1, 0);
    	}
    	
    	return returnValue;
    }
}
