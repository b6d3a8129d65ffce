/*
 * Binds news items to list rows showing the title and a formatted date. It reuses a recycled row
 * when one is given and otherwise inflates the layout from getListItemResourceId.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.NewsItem;

import java.text.ParseException;
import java.util.List;

public class NewsAdapter extends CustomArrayAdapter<NewsItem>{

    public NewsAdapter(Context context, int listItemNews, List<NewsItem> itemsList) {
        super(context, listItemNews, itemsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView triggers inflation; in every other case the fields below
        // overwrite the recycled row's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getListItemResourceId(), null);
        }

        TextView row_title = (TextView) convertView.findViewById(R.id.row_title);
        // Set on every bind, since a recycled row still holds the previous item's title.
        row_title.setText(getItem(position).getTitle());

        // If the date fails to parse, the time view is emptied, so a recycled row shows no
        // other item's date.
        try {
            TextView row_time = (TextView) convertView.findViewById(R.id.row_time);
            row_time.setText(getItem(position).getFormattedNewsDate());
        } catch (ParseException e) {
            ((TextView) convertView.findViewById(R.id.row_time)).setText("");
            e.printStackTrace();
        }


        return convertView;
    }
}
