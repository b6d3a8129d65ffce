/*
 * Lists teams, taking each row's text from the item's toString and showing a delete icon whose
 * visibility follows a delete-mode flag. While the inherited filter state is active with a
 * constraint, the text is passed with that constraint to highlightSearchablePart and set as
 * spannable text. toggleDeleteMode flips the flag and redraws the list.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;

import java.util.List;

public class MyTeamsAdapter<T> extends CustomArrayAdapter<T> {

	/**
	 * Starts false, so delete icons begin hidden.
	 */
	private boolean mDeleteMode = false;
	
	public MyTeamsAdapter(Context context) {
		super(context);
	}

	public MyTeamsAdapter(Context context, int listItemTeams) {
		super(context, listItemTeams);
	}

	public MyTeamsAdapter(Context context, int listItemTeams, int textViewId, List<T> itemList) {
		super(context, listItemTeams, textViewId, itemList);
	}

	public MyTeamsAdapter(Context context, int listItemTeams, List<T> itemList) {
		super(context, listItemTeams, itemList);
	}

	public MyTeamsAdapter(Context context, List<T> itemList) {
		super(context, itemList);
	}
	
	public boolean isDeleteMode() {
		return mDeleteMode;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
        
		if ( textViewResourceId == -1) {
			view = null;
	    }
        else
        {
	    	    // A new row is inflated on each call and convertView is not reused.
	    	    view = layoutInflater.inflate(R.layout.list_item_my_teams, parent, false);
                
                T item = backingList.get(position);
                
                if ( isListFiltered && filterConstraint != null) {
                        Spanned spannable = highlightSearchablePart(item.toString(), filterConstraint);
                        TextView tv = (TextView) view.findViewById( textViewResourceId );
                        tv.setText(spannable, TextView.BufferType.SPANNABLE);
                }
                else
                {
                	TextView tv = (TextView) view.findViewById( textViewResourceId );
                	tv.setText( item.toString() );
                }
            	
            	View ivDeleteTeam = view.findViewById(R.id.iv_delete_team);
            	// INVISIBLE rather than GONE keeps the icon's space, so the row text does not
            	// shift when delete mode toggles.
            	ivDeleteTeam.setVisibility(mDeleteMode ? View.VISIBLE : View.INVISIBLE);
        }
        
        return view;
	}
	
	public void toggleDeleteMode() {
		mDeleteMode = !mDeleteMode;
		// Redraws the rows so each one shows or hides its icon for the new mode.
		notifyDataSetChanged();
	}
	
}
