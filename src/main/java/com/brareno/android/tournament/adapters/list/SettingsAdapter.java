package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.content.BaseMenuItem;

import java.util.List;

/**
 * Adapter for the settings menu. Each row shows the item's name with its icon to the left, as in
 * the sliding menu.
 */
public class SettingsAdapter extends CustomArrayAdapter<BaseMenuItem> {

    public SettingsAdapter(Context context, List<BaseMenuItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = layoutInflater.inflate(R.layout.list_item_mainmenu, parent, false);
        TextView tv = (TextView) itemView.findViewById(R.id.row_title);
        tv.setText(getItem(position).name);

        // resId must be a drawable resource id, or getDrawable throws Resources.NotFoundException.
        Drawable icon = context.getResources().getDrawable(getItem(position).resId);
        // Padding is in raw pixels, the same as the sliding menu rows.
        tv.setCompoundDrawablePadding(11);
        // Only the left drawable is set; passing null for the other sides clears any the layout
        // may have defined.
        tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        return itemView;
    }
}
