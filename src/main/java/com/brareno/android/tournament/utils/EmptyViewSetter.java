package com.brareno.android.tournament.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brareno.android.tournament.R;

/**
 * Sets an empty view for list views by adding it to the list's parent.
 * TODO: replace the empty view properly using setEmptyView in the listview xml layout.
 *
 */
@Deprecated
public class EmptyViewSetter {

    /**
     * Assumes the list already has a ViewGroup parent; the empty view is added next to the list in
     * that parent.
     */
    public static final synchronized void setEmptyView(Context context, AbsListView listview) {
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        ((ViewGroup)listview.getParent()).addView(tv);
        listview.setEmptyView(tv);
    }
}
