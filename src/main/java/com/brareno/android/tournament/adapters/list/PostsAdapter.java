/*
 * Binds user posts to list rows that show the author name, message, time, a share button and an
 * overflow menu for reporting or sharing. Rows are recycled, so every view and click listener is
 * reset on each bind. The listeners capture the post and content of the position being bound. The
 * report action starts ReportUserContentActivity with the post's id and a content type of "Post".
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Post;
import com.brareno.android.tournament.ui.ReportUserContentActivity;
import com.brareno.android.tournament.utils.ShareUtility;

import java.text.ParseException;
import java.util.List;

public class PostsAdapter extends CustomArrayAdapter<Post>{

    /**
     * Kept for the popup menu and the time formatting, which use this context rather than
     * getContext.
     */
    private final Context mContext;

    public PostsAdapter(Context context, int listItemResourceId, List<Post> itemsList) {
        super(context, listItemResourceId, itemsList);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getListItemResourceId(), null);
        }

        final Post post = getItem(position);

        TextView row_title = (TextView) convertView.findViewById(R.id.row_title);
        row_title.setText(post.getUserName());


        final String content = post.getContent();
        TextView rowMessage = (TextView) convertView.findViewById(R.id.row_message);

        // An empty or null message hides the text view, and a non-empty one makes it visible
        // again. This matters when a recycled row was hidden for an earlier post.
        if (TextUtils.isEmpty(content)) {
            rowMessage.setVisibility(View.GONE);
        } else {
            rowMessage.setVisibility(View.VISIBLE);
            rowMessage.setText(content);
        }

        View shareBtn = convertView.findViewById(R.id.tv_share);

        // The listener is replaced on each bind, so a recycled row shares its current post rather
        // than the one it showed last.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareUtility.sharePost(getContext(), content);
            }
        });

        View overflowMenuBtn = convertView.findViewById(R.id.iv_menu_more);
        // Hidden while the current tournament grants write permission, and shown otherwise.
        overflowMenuBtn.setVisibility(TournamentApp.hasWritePermissionCurrentTournament() ? View.GONE : View.VISIBLE);

        overflowMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(mContext, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.stream_item_menu, popup.getMenu());
                    // The menu is shown before its click listener is attached; the listener is
                    // still in place before any user tap can reach it.
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_report:

                                    Intent intent = new Intent(getContext(), ReportUserContentActivity.class);
                                    // These extra keys and the "Post" type are what the report
                                    // screen receives to identify the content.
                                    intent.putExtra("USER_GENERATED_CONTENT_ID", post.getId());
                                    intent.putExtra("USER_GENERATED_CONTENT_TYPE", "Post");

                                    getContext().startActivity(intent);

                                    break;
                                case R.id.menu_share:
                                    ShareUtility.sharePost(getContext(), content);
                                    break;
                            }
                            // Returning false reports the menu item click as not consumed.
                            return false;
                        }
                    });


            }
        });

        try {
            TextView row_time = (TextView) convertView.findViewById(R.id.row_time);
            row_time.setText(post.getParsedTime(mContext));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return convertView;
    }

}
