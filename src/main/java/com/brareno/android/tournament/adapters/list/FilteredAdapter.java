/*
 * Draws search results, each with a highlighted name and an icon chosen by the result type: team,
 * flight or field. It does not filter here. It only highlights the text given to setConstraint,
 * and rows are recycled through a ViewHolder stored in each row's tag.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.TournamentSchedule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilteredAdapter extends CustomArrayAdapter<TournamentSchedule.FilterResult> {

    /**
     * The text highlighted in every row's name. setConstraint sets it and redraws the list.
     */
    private String mConstraint;

    public FilteredAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder, so only new rows are inflated and have
        // their views looked up.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.list_item_filtered, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.filteredName = (TextView) rowView.findViewById(R.id.tv_filtered_name);
            viewHolder.filteredTypeIcon = (ImageView) rowView.findViewById(R.id.iv_filtered_type);
            rowView.setTag(viewHolder);
        }
        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        TournamentSchedule.FilterResult resultItem = getItem(position);
        // The constraint is passed straight into the regex pattern and is matched
        // case-insensitively against the result name.
        Spanned highlightedPart = highlightSearchablePart(resultItem.name, mConstraint);
        holder.filteredName.setText(highlightedPart, TextView.BufferType.SPANNABLE);
        // Result types that have no case here keep whatever icon the view showed before.
        switch (resultItem.type) {
            case TEAM:
                holder.filteredTypeIcon.setImageResource(R.drawable.icon_team);
                break;
            case FLIGHT:
                holder.filteredTypeIcon.setImageResource(R.drawable.icon_locations);
                break;
            case FIELD:
            	holder.filteredTypeIcon.setImageResource(R.drawable.icon_cal);
            	break;
        }

        return rowView;
    }

    /**
     * The same pattern and wrapping as the base class; the name is also parsed as HTML.
     */
    @Override
    public Spanned highlightSearchablePart(String fullText, String searchableText) {
        // Same logic as the base class: every match is wrapped in its own spelling, and with no
        // match the name is shown as it is.
        Pattern pattern = Pattern.compile(Pattern.quote(searchableText), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(fullText);
        String name = matcher.replaceAll("<font color='#13749a'><b><big>$0</big></b></font>");
        return Html.fromHtml(name);
    }

    public void setConstraint(String constraint) {
        mConstraint = constraint;
        // Rows already on screen are redrawn with the new highlight.
        notifyDataSetChanged();
    }

    /**
     * Caches the row's two child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView filteredName;
        ImageView filteredTypeIcon;
    }
}
