/*
 * Renders each game as a schedule row with venue, flight, both teams, and either a start time or a
 * status with scores. getView first clears every field of the possibly recycled row and puts the
 * home team in the second slot. It then takes one of two branches: a start time in the tournament
 * time zone with its short zone name, or a localized status with scores aligned to team order, a
 * winner flag and colors. ViewHolder caches child views in the row's tag, and updateGame swaps in
 * a refreshed game and redraws.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Game;
import com.brareno.android.tournament.gson.GameStatusMapper;
import com.brareno.android.tournament.gson.Score;
import com.brareno.android.tournament.gson.Scores;
import com.brareno.android.tournament.gson.Team;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScheduleAdapter extends CustomArrayAdapter<Game>{
    private static final String TAG = ScheduleAdapter.class.getCanonicalName();

    /**
     * Both formats are static and shared, and formatStartTime resets their time zone to the
     * tournament's on every call.
     */
    private static SimpleDateFormat jsonDateFormat = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
    private static SimpleDateFormat bracketDateFormat = new SimpleDateFormat("MMM dd @ h:mm a", Consts.LOCALE);

    private final Context mContext;
    /**
     * Both colors are read once in the constructor. The win color also serves as the neutral color
     * before a result is known and for a tie.
     */
    private int mWinColor;
    private int mLoseColor;

    public ScheduleAdapter(Context context) {
        super(context, 0);
        mContext = context;

        Resources resources = context.getResources();
        mWinColor = resources.getColor(R.color.gameslotbox_win_text);
        mLoseColor = resources.getColor(R.color.gameslotbox_lose_text);
    }

    /**
     * Parses the API timestamp in the tournament time zone and renders it in that same zone, for
     * example as "Jun 05 @ 3:30 PM", not in the device's zone. It throws ParseException when the
     * string does not match the API format.
     */
    private static String formatStartTime(String startTime) throws ParseException {

        Calendar c = Calendar.getInstance(TournamentApp.getTimeZone(), Consts.LOCALE);
        c.setLenient(true);

        jsonDateFormat.setTimeZone(TournamentApp.getTimeZone());
        c.setTimeZone(TournamentApp.getTimeZone());

        c.setTimeInMillis(jsonDateFormat.parse(startTime).getTime());

        bracketDateFormat.setTimeZone(TournamentApp.getTimeZone());

        return bracketDateFormat.format(c.getTime());

    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.list_item_schedule, null);
        }

        // Direct row children come through the ViewHolder cache. The team name, score and flag
        // views are looked up inside each team container, because both containers use the same
        // ids.
        View teamViewOne = ViewHolder.get(convertView, R.id.team_1);
        View teamViewTwo = ViewHolder.get(convertView, R.id.team_2);

        TextView tv_left = (TextView) ViewHolder.get(convertView, R.id.tv_left);
        TextView tv_right = (TextView) ViewHolder.get(convertView, R.id.tv_right);
        TextView tv_flight = (TextView) ViewHolder.get(convertView, R.id.tv_flight);

        TextView tv_team_nameOne = (TextView) teamViewOne.findViewById(R.id.tv_team_name);
        TextView tv_team_nameTwo = (TextView) teamViewTwo.findViewById(R.id.tv_team_name);

        TextView tv_team_scoreOne = (TextView) teamViewOne.findViewById(R.id.tv_team_score);
        TextView tv_team_scoreTwo = (TextView) teamViewTwo.findViewById(R.id.tv_team_score);

        ImageView iv_first_flag =  (ImageView) teamViewOne.findViewById(R.id.iv_winning_indicator);
        ImageView iv_second_flag =  (ImageView) teamViewTwo.findViewById(R.id.iv_winning_indicator);

        final Game game = getItem(position);

        // Every field is cleared and both flags hidden first, because a recycled row still shows
        // the previous game; any field the branches below do not set stays blank.
        tv_left.setText("");
        tv_right.setText("");
        tv_flight.setText("");
        tv_team_nameOne.setText("");
        tv_team_nameTwo.setText("");
        tv_team_scoreOne.setText("");
        tv_team_scoreTwo.setText("");
        iv_first_flag.setVisibility(View.GONE);
        iv_second_flag.setVisibility(View.GONE);

        //set venue name
        tv_left.setText(game.getSubvenue_name());

        if(game.getTeams() != null) {
            // With fewer than two teams, only the venue is shown.
            if(game.getTeams().size() >= 2) {

                Team team1 = game.getTeams().get(0);
                Team team2 = game.getTeams().get(1);
                Team teamOne;
                Team teamTwo;

                //home game indicator -- put the home team second
                if (game.getHome_team_id().equals(team1.getTeam_id())) {
                    teamOne = team2; teamTwo = team1;
                }
                else {
                    teamOne = team1; teamTwo = team2;
                }

                tv_team_nameOne.setText(teamOne.getName());
                // Both names start in the win color; only a decided score below turns one of them
                // to the lose color.
                tv_team_nameOne.setTextColor(mWinColor);
                tv_team_nameTwo.setText(teamTwo.getName());
                tv_team_nameTwo.setTextColor(mWinColor);

                tv_flight.setText(game.getFlight_name());

                // Defaults to whether daylight time applies now. It is replaced by the value at
                // the game's start when parsing succeeds, so the zone label matches the game date.
                boolean inDaylightSavings = TournamentApp.getTimeZone().inDaylightTime(new Date());
                //set game status
                if (GameStatusMapper.isScheduled(game.getStatus().toLowerCase())
                        && !TextUtils.isEmpty(game.getStarts_at())) {
                    String formattedDateTime = "";
                    try {
                        formattedDateTime = formatStartTime(game.getStarts_at());
                        inDaylightSavings = TournamentApp.getTimeZone().inDaylightTime(jsonDateFormat.parse(game.getStarts_at()));
                    } catch (ParseException e) {
                        Log.e(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                    // If parsing failed, formattedDateTime stays empty and only the short zone
                    // name is shown.
                    tv_right.setText(String.format("%s %s", formattedDateTime, TournamentApp.getTimeZone().getDisplayName(inDaylightSavings, TimeZone.SHORT)));
                    tv_flight.setText(game.getFlight_name());


                } else {
                    // Any other status shows localized text built from the status together with
                    // the overtime and shootout flags.
                    tv_right.setText(GameStatusMapper.getLocalizedStatus(game.getStatus(), mContext, game.getOvertime(), game.getShootout()));

                    if (game.getScores() != null) {
                        Scores scores = game.getScores();
                        if(scores != null && scores.getScores() != null && scores.getScores().size() >= 2) {
                            Score teamOneScore = scores.getScores().get(0);
                            Score teamTwoScore = scores.getScores().get(1);

                            //swap scores to match team
                            if ((teamOne.getTeam_id().toString().compareTo(teamTwoScore.getTeam_id().toString()) == 0)
                                &&
                                (teamTwo.getTeam_id().toString().compareTo(teamOneScore.getTeam_id().toString()) == 0)) {
                                    teamOneScore = scores.getScores().get(1);
                                    teamTwoScore = scores.getScores().get(0);
                            }

                            //Check which one was the winner by score
                            try {
                                Integer team_one_win_score = Integer.parseInt(teamOneScore.getScore());
                                Integer team_two_win_score = Integer.parseInt(teamTwoScore.getScore());
                                if(team_one_win_score != null
                                        && team_two_win_score != null) {

                                    tv_team_scoreOne.setText(String.valueOf(team_one_win_score));
                                    tv_team_scoreTwo.setText(String.valueOf(team_two_win_score));
                                    tv_flight.setText(game.getFlight_name());
                                    // A tie marks neither team as the winner.
                                    if (team_one_win_score > team_two_win_score) {
                                        iv_first_flag.setVisibility(View.VISIBLE);
                                        iv_second_flag.setVisibility(View.INVISIBLE);

                                        tv_team_scoreOne.setTextColor(mWinColor);
                                        tv_team_nameOne.setTextColor(mWinColor);

                                        tv_team_scoreTwo.setTextColor(mLoseColor);
                                        tv_team_nameTwo.setTextColor(mLoseColor);

                                        tv_flight.setText(game.getFlight_name());
                                    } else if (team_two_win_score > team_one_win_score) {
                                        iv_first_flag.setVisibility(View.INVISIBLE);
                                        iv_second_flag.setVisibility(View.VISIBLE);

                                        tv_team_scoreTwo.setTextColor(mWinColor);
                                        tv_team_nameTwo.setTextColor(mWinColor);

                                        tv_team_scoreOne.setTextColor(mLoseColor);
                                        tv_team_nameOne.setTextColor(mLoseColor);

                                        tv_flight.setText(game.getFlight_name());
                                    } else {
                                        // On a tie, both flags stay GONE from the reset above and
                                        // both scores use the win color.
                                        tv_team_scoreOne.setTextColor(mWinColor);
                                        tv_team_scoreTwo.setTextColor(mWinColor);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // A missing or non-numeric score leaves both score fields blank
                                // rather than showing half a result.
                                tv_team_scoreOne.setText("");
                                tv_team_scoreTwo.setText("");
                            }
                        }

                    }
                }
            }

        }

        return convertView;
    }

    /**
     * Helper class for optimizing ListView performance.
     * Prevents from calling findViewById for each inner view.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            // The row's tag holds a SparseArray from child id to view, so nothing else may use
            // that tag. The first call for a row creates the array and attaches it.
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();

            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }

            View childView = viewHolder.get(id);

            // After the first findViewById the view is stored, so later binds of a recycled row
            // reuse it. A stored null still leads to a fresh search on the next call.
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }

            return (T) childView;
        }
    }


    /**
     * Replaces the game that has the same game_id in the list from getBackingList and in the one
     * from getOriginalList, then redraws; a null game is ignored.
     */
    public void updateGame(Game g){
        if(g!=null){
            List<Game> backingList = getBackingList();
            List<Game> originalList = getOriginalList();

            for(int i=0; i<backingList.size(); i++){
                // Only the first match in each list is replaced. A game with no match leaves that
                // list unchanged, but the list is still redrawn.
                if(backingList.get(i).getGame_id().equals(g.getGame_id())){
                    backingList.set(i, g);
                    break;
                }
            }

            for(int i=0; i<originalList.size(); i++){
                if(originalList.get(i).getGame_id().equals(g.getGame_id())){
                    originalList.set(i, g);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

}
