/*
 * Shows venue fields by name and filters them by a case-insensitive substring of the field name.
 * Items are cast to SubVenue in both getView and the filter. The filter works from its own copy of
 * originalList, which it takes on the first pass, and each result replaces the contents of
 * backingList.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.SubVenue;

import java.util.ArrayList;
import java.util.Collection;

public class FieldSearchAdapter<T> extends CustomArrayAdapter<T> implements Filterable {

	
	/**
	 * textViewResourceId stays 0 here, so getView skips its -1 branch and always inflates the
	 * fields layout.
	 */
	public FieldSearchAdapter(Context context) {
        super(context);
    }
	
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (textViewResourceId == -1) {
            rootView = null;
        } else {
            rootView = layoutInflater.inflate(R.layout.list_item_fields, parent, false);
            // Every item must be a SubVenue, or this cast throws ClassCastException.
            SubVenue item = (SubVenue) backingList.get(position);

			((TextView) rootView.findViewById(R.id.tv_field_name)).setText(item.name);
        }
        return rootView;
    }
	
	/**
	 * The snapshot taken on the first filter pass is reused by every later pass. Items added to
	 * originalList afterwards are not seen by the filter.
	 */
	private ArrayList<T> mItemsUnfiltered;
	
    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                backingList.clear();

                    // A filter that returned early has no values, and the list stays empty.
                    if (results.values != null) {
                        backingList.addAll((Collection<T>) results.values);
                    }
                
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<T> filteredArrList = new ArrayList<T>();

                // With no snapshot yet and a null originalList, the result carries no values, and
                // publishResults then leaves the list empty.
                if (mItemsUnfiltered == null) {
                    if(originalList==null){
                    	return filterResults;
                    }else{
                        mItemsUnfiltered = new ArrayList<T>(originalList);
                    }
                }
                for (T item : mItemsUnfiltered) {
                	SubVenue data = (SubVenue) item;
	                // Lowercasing uses the default locale. An empty query is contained in every
	                // name, so it returns all items.
	                if (data.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
	                    filteredArrList.add(item);
	                }
                }
	            // set the Filtered result to return
	            filterResults.count = filteredArrList.size();
	            filterResults.values = filteredArrList;

                return filterResults;
            }
        };
    }
}
