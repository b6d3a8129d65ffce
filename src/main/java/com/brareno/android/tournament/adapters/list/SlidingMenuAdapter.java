/*
 * Shows menu items as rows, each with the item's name and icon, inflating the given layout for
 * every row.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.content.BaseMenuItem;

import java.util.List;

public class SlidingMenuAdapter extends CustomArrayAdapter<BaseMenuItem>{
	
	private Context mContext;
	private int mLayoutId;
	
	public SlidingMenuAdapter(Context context, int layoutId, List<BaseMenuItem> items) {
		super(context, 0, items);
		mContext = context;
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    // A new row is inflated on every call and convertView is ignored, so no previous item's
	    // state can carry over.
	    View itemView = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
		TextView tv = (TextView) itemView.findViewById(R.id.row_title);
		tv.setText( getItem(position).name );
		
		Drawable icon = mContext.getResources().getDrawable(getItem(position).resId);
		// Sets the gap in pixels between the text and the icon, which is drawn at its own size to
		// the left of the title.
		tv.setCompoundDrawablePadding(11);
		tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		
		return itemView;
	}
	
	
}
