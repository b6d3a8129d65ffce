/*
 * Renders a mixed activity feed as list rows. Each row has a shared header (name, relative time,
 * overflow button) and a body inflated into a content container. The body depends on the item's
 * class name: event, gallery photo, post, game or uploaded video. getView inflates or reuses the
 * row and stores its content container in a field; setUpItem then clears that container and fills
 * it, so it depends on getView having set the field first. Photo and video thumbnails come from a
 * bitmap memory cache or, on a miss, from a download queue that fills the same cache and a weakly
 * held ImageView. Photos, posts and videos get a popup menu whose resource is picked once at
 * construction.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.EventStreamItem;
import com.brareno.android.tournament.gson.GameStreamItem;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.gson.PostStreamItem;
import com.brareno.android.tournament.gson.Score;
import com.brareno.android.tournament.gson.Scores;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.ui.ReportUserContentActivity;
import com.brareno.android.tournament.utils.BitmapLruCache;
import com.brareno.android.tournament.utils.ImageDownloadQueue;
import com.brareno.android.tournament.utils.ShareUtility;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class StreamAdapter extends CustomArrayAdapter<BaseStreamItem> {

    /**
     * Content container of the row currently being bound; getView reassigns it on every call and
     * setUpItem reads it, so the two must run in that order.
     */
    private RelativeLayout holder;

    private final Context mContext;
    /**
     * Menu resource inflated into every popup; fixed in the constructor and never changed
     * afterwards.
     */
    int mStreamItemMenuResource;

    /**
     * One fifth of the maximum heap, which Runtime.maxMemory() reports in bytes; for example a
     * 268435456-byte heap gives 53687091.
     */
    private final int MEMORY_CACHE_SIZE = (int)(Runtime.getRuntime().maxMemory()/5);
    private BitmapLruCache memoryCache;
    private ImageDownloadQueue downloadQueue;
    /**
     * Static formatters are shared by every adapter instance; formatStartTime resets their time
     * zone on each call before using them.
     */
    private static SimpleDateFormat jsonDateFormat = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
    private static SimpleDateFormat bracketDateFormat = new SimpleDateFormat("MMM dd @ h:mm a", Consts.LOCALE);

    /**
     * Parses a start time in the general JSON format and reformats it as short month, day and
     * 12-hour clock time in the tournament time zone. Throws ParseException when the text does not
     * match; the game branch catches it and shows an empty time.
     */
    private static String formatStartTime(String startTime) throws ParseException {

        Calendar c = Calendar.getInstance(
                TournamentApp.getTimeZone(),
                Consts.LOCALE);

        // Set before parsing so text without an explicit offset is read in the tournament zone,
        // the same zone used for the output.
        jsonDateFormat.setTimeZone(TournamentApp.getTimeZone());

        c.setTimeInMillis(jsonDateFormat.parse(startTime).getTime());
        c.setTimeZone(TournamentApp.getTimeZone());
        bracketDateFormat.setTimeZone(TournamentApp.getTimeZone());
        return bracketDateFormat.format(c.getTime());
    }

    /**
     * Each adapter owns its own cache and queue, and the queue writes downloaded bitmaps into
     * exactly this cache.
     */
    public StreamAdapter(final Context context,  final List<BaseStreamItem> itemsList) {
        super(context, 0, itemsList );
        mContext = context;
        memoryCache = new BitmapLruCache(MEMORY_CACHE_SIZE);
        downloadQueue = new ImageDownloadQueue(memoryCache);

        // Write permission on the current tournament selects the share menu, otherwise the plain
        // menu; it is checked only here, so a later permission change does not affect an existing
        // adapter.
        mStreamItemMenuResource = TournamentApp.hasWritePermissionCurrentTournament() ?
                R.menu.stream_item_share_menu : R.menu.stream_item_menu;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A reused row keeps the previous item's header views, and setUpItem overwrites or hides
        // them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_stream, null);
        }

        // Must be assigned before setUpItem, which clears and refills this container.
        holder = ((RelativeLayout) convertView.findViewById(R.id.holder_content));

        // If parsing fails the row is still returned, possibly only partly bound.
        try {
            convertView = setUpItem(convertView, position);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Variant without extra data, used for posts and videos.
     */
    private void setupOverflowMenu(View overflowMenu, BaseStreamItem item, String type) {
        setupOverflowMenu(overflowMenu, item, type, null);
    }

    /**
     * Reveals the overflow button that setUpItem hides by default. Each click builds a new
     * PopupMenu from mStreamItemMenuResource. For "GalleryPhoto" the extraData argument must be
     * the row's ImageView, which the share action receives.
     */
    private void setupOverflowMenu(View overflowMenu, final BaseStreamItem item, final String type, @Nullable final Object extraData) {
        overflowMenu.setVisibility(View.VISIBLE);

        overflowMenu.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(mStreamItemMenuResource, popup.getMenu());
                popup.show();

                // Set listener of menu item
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Report hands the item id and the type string to
                        // ReportUserContentActivity.
                        if (menuItem.getItemId() == R.id.menu_report) {
                            Intent reportIntent = new Intent(getContext(), ReportUserContentActivity.class);
                            reportIntent.putExtra("USER_GENERATED_CONTENT_ID", item.getId());
                            reportIntent.putExtra("USER_GENERATED_CONTENT_TYPE", type);
                            getContext().startActivity(reportIntent);
                        } else if (menuItem.getItemId() == R.id.menu_share) {
                            try {
                                // The type string picks the cast, so it must match the string
                                // setUpItem passed for that item's class.
                                if ("GalleryPhoto".equals(type)) {
                                    PhotoStreamItem photo = (PhotoStreamItem) item;
                                    ImageView imageView = (ImageView) extraData;
                                    // Falls back to the poster's user name when the photo has no
                                    // description.
                                    String s = TextUtils.isEmpty(photo.getDescription()) ? photo.getUserName() : photo.getDescription();
                                    ShareUtility.sharePhoto(mContext, imageView, photo.getThumbnails().large, s);
                                } else if ("UploadedVideo".equals(type)) {
                                    VideoStreamItem video = (VideoStreamItem) item;
                                    ShareUtility.shareVideo(mContext, video.getDescription(), video.getLinks());
                                } else if ("Post".equals(type)) {
                                    ShareUtility.sharePost(mContext, ((PostStreamItem) item).getContent());
                                }
                            } catch (ClassCastException e) {
                               // This should not happen
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }


    /**
     * Chooses a branch by comparing getClassName() with the Consts stream-type constants; an
     * unmatched class name leaves only the header filled and the body empty. Each branch sets
     * iv_post_image visibility, inflates its own body layout into holder and fills it.
     */
    private View setUpItem(View convertView, int position) throws ParseException {
        final BaseStreamItem streamItem = getItem(position);


        // Recycled rows still hold the previous item's body, so it is removed before a new one is
        // added.
        holder.removeAllViews();

        ((TextView) convertView.findViewById(R.id.row_title)).setText(streamItem.getUserName());
        ((TextView) convertView.findViewById(R.id.row_time)).setText(streamItem.getParsedTime(mContext));

        View overflowMenu = convertView.findViewById(R.id.iv_menu_more);
        // Hidden by default; only the photo, post and video branches reveal it through
        // setupOverflowMenu.
        overflowMenu.setVisibility(View.GONE);

        if (streamItem.getClassName().equals(Consts.STREAM_TYPE_EVENT)) {

            // Events replace the user name title with a fixed string and render the description as
            // HTML; empty rendered text hides the message view.
            final EventStreamItem castedStreamItem = (EventStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.VISIBLE);
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.stream_item_event, null);
            // Inflated without a parent, so width-filling, height-wrapping params are set
            // explicitly before adding.
            viewGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.addView(viewGroup);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(mContext.getString(R.string.events_manager));
            Spanned text = Html.fromHtml(castedStreamItem.getDescription());
            TextView messageView = (TextView) convertView.findViewById(R.id.row_message);

            if (TextUtils.isEmpty(text)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(text);
            }

            String title = castedStreamItem.getTitle();
            TextView titleView = (TextView) convertView.findViewById(R.id.row_description);

            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText( title );
            }

            ((TextView) convertView.findViewById(R.id.row_event_time)).setText(castedStreamItem.getParsedTimestamp());
            ((TextView) convertView.findViewById(R.id.row_location)).setText(castedStreamItem.getLocation());

        }  else if (streamItem.getClassName().equals(Consts.STREAM_TYPE_GALLERY_PHOTO)) {

            // Photos show the description as the message and load the medium thumbnail into
            // row_image.
            final PhotoStreamItem castedStreamItem = (PhotoStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.GONE);
            holder.addView(LayoutInflater.from(getContext()).inflate(R.layout.stream_item_photo, null));
            if (TextUtils.isEmpty(castedStreamItem.getDescription())) {
                convertView.findViewById(R.id.row_message).setVisibility(View.GONE);
            } else {
                ((TextView) convertView.findViewById(R.id.row_message)).setText(castedStreamItem.getDescription());
            }
            ImageView imageView = ((ImageView) convertView.findViewById(R.id.row_image));
            // On a cache hit the bitmap is shown at once. On a miss the placeholder is shown, the
            // view is tagged with the medium URL it is waiting for, and the queue gets only a weak
            // reference to the view.
            if (memoryCache.get(castedStreamItem.getThumbnails().medium) != null) {
                imageView.setImageBitmap(memoryCache.get(castedStreamItem.getThumbnails().medium));
            } else {
                imageView.setImageResource(R.drawable.image_placeholder);
                imageView.setTag(castedStreamItem.getThumbnails().medium);
                downloadQueue.requestImage(castedStreamItem.getThumbnails().medium, new WeakReference<ImageView>(imageView));
            }

            // Tapping the image opens the large thumbnail URL with ACTION_VIEW and an image MIME
            // type.
            holder.findViewById(R.id.row_image).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);
                    intentToPlayVideo.setDataAndType(Uri.parse(castedStreamItem.getThumbnails().large), "image/*");
                    getContext().startActivity(intentToPlayVideo);
                }
            });

            // Passes the ImageView so the share action receives the view showing this photo.
            setupOverflowMenu(overflowMenu, streamItem, "GalleryPhoto", imageView);

        } else if (streamItem.getClassName().equals(Consts.STREAM_TYPE_POST)) {

            PostStreamItem castedStreamItem = (PostStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.GONE);
            holder.addView(LayoutInflater.from(getContext()).inflate(R.layout.stream_item_post, null));
            ((TextView) convertView.findViewById(R.id.row_message)).setText(castedStreamItem.getContent());

            setupOverflowMenu(overflowMenu, streamItem, "Post");
        } else if (streamItem.getClassName().equals(Consts.STREAM_TYPE_GAME)) {

            // Games reuse the schedule list item layout, which contains the team_1 and team_2
            // views.
            GameStreamItem castedStreamItem = (GameStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.VISIBLE);
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.list_item_schedule, null);
            viewGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.addView(viewGroup);

            Team team1 = null;
            Team team2 = null;


            // With null or empty teams the name views stay as inflated, and team1 and team2 stay
            // null, which disables the score swap below.
            if( castedStreamItem.getTeams() != null &&
                    castedStreamItem.getTeams().length > 0 ) {

                team1 = castedStreamItem.getTeams()[0];
                // A game with one team so far leaves team two blank.
                team2 = castedStreamItem.getTeams().length > 1 ? castedStreamItem.getTeams()[1] : null;

                View teamOne = holder.findViewById(R.id.team_1);
                ((TextView)teamOne.findViewById(R.id.tv_team_name)).setText(
                        castedStreamItem.getTeams()[0].getName()
                );


                View teamTwo = holder.findViewById(R.id.team_2);
                ((TextView)teamTwo.findViewById(R.id.tv_team_name)).setText(
                        team2 == null ? "" : team2.getName()
                );
            }


            // Looked up outside the team check so scores and win indicators are reset even when no
            // teams are present.
            View teamViewOne = holder.findViewById(R.id.team_1);
            View teamViewTwo = holder.findViewById(R.id.team_2);

            TextView time =  (TextView)holder.findViewById(R.id.tv_right);

            TextView teamScoreOne = (  TextView ) teamViewOne.findViewById(R.id.tv_team_score);
            TextView teamScoreTwo = (  TextView ) teamViewTwo.findViewById(R.id.tv_team_score);

            ImageView teamWinIndicatorOne = (ImageView)teamViewOne.findViewById(R.id.iv_winning_indicator);
            ImageView teamWinIndicatorTwo = (ImageView)teamViewTwo.findViewById(R.id.iv_winning_indicator);


            // Cleared first so any path that fills nothing below leaves empty time, empty scores
            // and hidden indicators.
            time.setText("");
            teamScoreOne.setText("");
            teamScoreTwo.setText("");

            teamWinIndicatorOne.setVisibility(View.GONE);
            teamWinIndicatorTwo.setVisibility(View.GONE);

            // Scheduled games show the formatted start time instead of scores.
            if("scheduled".equals(castedStreamItem.getStatus())) {
                String formattedDateTime;
                try {
                    formattedDateTime = formatStartTime(castedStreamItem.getStartsAt());
                } catch (ParseException e) {
                    e.printStackTrace();
                    formattedDateTime = "";
                }
                time.setText(formattedDateTime);

            } else {
                // Scores are shown only when there are at least two entries; otherwise the score
                // views stay blank.
                if (castedStreamItem.getScores() != null) {

                    Scores scores = castedStreamItem.getScores();

                    if (scores != null &&
                            scores.getScores() != null &&
                            scores.getScores().size() >= 2) {

                        // Scores start in list order. For example, teams [A, B] with scores [B 3,
                        // A 5] are swapped so team one shows 5 and team two 3; any other id
                        // mismatch keeps list order.
                        Score scoreOne = scores.getScores().get(0);
                        Score scoreTwo = scores.getScores().get(1);

                        // Swap the scores when they are listed in the opposite order of the teams
                        if (team1 != null && team2 != null &&
                                team1.getTeam_id().toString().compareTo(scoreTwo.getTeam_id().toString()) == 0 &&
                                team2.getTeam_id().toString().compareTo(scoreOne.getTeam_id().toString()) == 0) {
                            scoreOne = scores.getScores().get(1);
                            scoreTwo = scores.getScores().get(0);
                        }

                        // Score text that is not an integer blanks both scores.
                        try {
                            Integer scoreOneValue = Integer.parseInt(scoreOne.getScore());
                            Integer scoreTwoValue = Integer.parseInt(scoreTwo.getScore());

                            if (scoreOneValue != null && scoreTwoValue != null) {

                                teamScoreOne.setText(String.valueOf(scoreOneValue));
                                teamScoreTwo.setText(String.valueOf(scoreTwoValue));

                                // A tie marks neither team as the winner.
                                if (scoreOneValue > scoreTwoValue) {
                                    teamWinIndicatorOne.setVisibility(View.VISIBLE);
                                    teamWinIndicatorTwo.setVisibility(View.INVISIBLE);

                                    teamScoreOne.setTextColor(getContext().getResources().getColor(R.color.gameslotbox_win_text));
                                    teamScoreTwo.setTextColor(getContext().getResources().getColor(R.color.gameslotbox_lose_text));
                                } else if (scoreTwoValue > scoreOneValue) {
                                    teamWinIndicatorOne.setVisibility(View.INVISIBLE);
                                    teamWinIndicatorTwo.setVisibility(View.VISIBLE);

                                    teamScoreTwo.setTextColor(getContext().getResources().getColor(R.color.gameslotbox_win_text));
                                    teamScoreOne.setTextColor(getContext().getResources().getColor(R.color.gameslotbox_lose_text));
                                }
                            }

                        } catch (NumberFormatException e) {
                            teamScoreOne.setText("");
                            teamScoreTwo.setText("");
                        }
                    }
                }
            }

            ((TextView)convertView.findViewById(R.id.tv_left)).setText(castedStreamItem.getSubvenueName());

            ((TextView) convertView.findViewById(R.id.row_time)).setText(castedStreamItem.getParsedTime(mContext));
            ((TextView) convertView.findViewById(R.id.row_title)).setText(mContext.getString(R.string.game_update));

        } else if (streamItem.getClassName().equals(Consts.STREAM_TYPE_VIDEO)) {
            // Videos reuse the photo layout, reveal its play icon and use a PNG link as the
            // thumbnail.
            final VideoStreamItem castedStreamItem = (VideoStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.GONE);
            holder.addView(LayoutInflater.from(getContext()).inflate(R.layout.stream_item_photo, null));

            // Description
            if(castedStreamItem.getDescription() != null && !"".equals(castedStreamItem.getDescription())) {
                ((TextView) convertView.findViewById(R.id.row_message)).setText(castedStreamItem.getDescription());
            } else {
                convertView.findViewById(R.id.row_message).setVisibility(View.GONE);
            }

            // Image
            holder.findViewById(R.id.iv_videoplay).setVisibility(View.VISIBLE);

            String imageName = null;

            // The first link containing ".png" becomes the thumbnail; if none matches, imageName
            // stays null and is still passed to the cache and queue.
            for (String link : castedStreamItem.getLinks()) {
                if (link.contains(".png")) {
                    imageName = link;
                    break;
                }
            }

            ImageView imageView = ((ImageView) convertView.findViewById(R.id.row_image));
            if (memoryCache.get(imageName) != null) {
                imageView.setImageBitmap(memoryCache.get(imageName));
            } else {
                imageView.setImageResource(R.drawable.image_placeholder);
                imageView.setTag(imageName);  // add tag to combat view recycle
                downloadQueue.requestImage(imageName, new WeakReference<ImageView>(imageView));
            }

            // Tapping the play icon opens the video with ACTION_VIEW and a video MIME type.
            holder.findViewById(R.id.iv_videoplay).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);
                    // Plays the last entry of the links array, the highest encoding.
                    intentToPlayVideo.setDataAndType(Uri.parse(castedStreamItem.getLinks()[castedStreamItem.getLinks().length - 1]), "video/*");
                    getContext().startActivity(intentToPlayVideo);
                }
            });

            // Video rows get the overflow menu with the "UploadedVideo" type.
            setupOverflowMenu(overflowMenu, streamItem, "UploadedVideo");
        }


        // Returns the same view it received, with its content rebuilt.
        return convertView;
    }
}
