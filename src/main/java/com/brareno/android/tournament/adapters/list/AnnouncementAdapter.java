/*
 * Shows announcements in a list with one row per item: a title, a time and, for users with write
 * permission on the current tournament, a dot whose color tells whether the announcement is
 * published. Each row is inflated once and reused through a ViewHolder kept in the view's tag.
 * Both dots are colored once in the constructor and shared by all rows.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Announcement;
import com.brareno.android.tournament.utils.ViewUtils;

import java.text.ParseException;
import java.util.List;

public class AnnouncementAdapter extends CustomArrayAdapter<Announcement> {
    Context mContext;
    Drawable mDotGreen, mDotYellow;
    boolean mHasWritePerms;

    public AnnouncementAdapter(Context context, List<Announcement> objects) {
        super(context, 0, objects);
        mContext = context;
        // The permission is read once here, so a later permission change only shows in adapters
        // created after it.
        mHasWritePerms = TournamentApp.hasWritePermissionCurrentTournament();

        // The same indicator drawable is tinted twice: green marks published announcements and
        // yellow marks unpublished ones.
        mDotGreen = ViewUtils.getColoredDrawable(context, R.drawable.announcment_publish_indicator,
                context.getResources().getColor(R.color.published));

        mDotYellow = ViewUtils.getColoredDrawable(context, R.drawable.announcment_publish_indicator,
                context.getResources().getColor(R.color.unpublished));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row has its views looked up once and stored as the tag, and a recycled row
        // reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_announcement, null);

            viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.row_title);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.row_time);
            viewHolder.mPublishIndicator = (ImageView) convertView.findViewById(R.id.iv_publish_indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Announcement announcement = getItem(position);

        viewHolder.mTitle.setText(announcement.getTitle());
        // On a ParseException the stack trace is printed and the time view keeps whatever text it
        // already had.
        try {
            viewHolder.mTime.setText(announcement.getParsedTime(mContext));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Visibility is set in both branches because a recycled row may come from either state.
        if (mHasWritePerms) {
            viewHolder.mPublishIndicator.setVisibility(View.VISIBLE);
            // A null or empty publish time counts as unpublished.
            if (TextUtils.isEmpty(announcement.getPublishedAt())) {
                // show unpublished color
                ViewUtils.setBackground(viewHolder.mPublishIndicator, mDotYellow);
            } else {
                // show published color
                ViewUtils.setBackground(viewHolder.mPublishIndicator, mDotGreen);
            }
        } else {
            viewHolder.mPublishIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView mTitle;
        TextView mTime;
        ImageView mPublishIndicator;
    }
}
