/*
 * Lays out a tournament bracket as one flat list of game cards for a RecyclerView grid whose
 * columns are consecutive rounds. setModel indexes the rounds by number and works out, for each
 * pair of adjacent rounds, how many games feed one game of the next round. setupItemList walks the
 * games of the first visible round and, after every so many of them, inserts the next game of each
 * later visible round, so the list reads row by row across up to four columns. onBindViewData
 * makes each card taller by the product of those ratios, fills in teams, scores, seeds, status,
 * venue and time, and shows or hides the connector lines. incrementFirstVisibleRound moves the
 * window of rounds and rebuilds the list from the stored bracket, so a model must be set before it
 * is called.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.gson.BracketNode;
import com.brareno.android.tournament.gson.BracketRound;
import com.brareno.android.tournament.gson.FlightStageBase;
import com.brareno.android.tournament.gson.Game;
import com.brareno.android.tournament.gson.GameStatusMapper;
import com.brareno.android.tournament.gson.Score;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.ui.fragments.StandingsBrackets;
import com.brareno.android.tournament.utils.PlatformKeyMaps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BracketAdapter extends BaseAdapter<BracketListItem, BracketAdapter.ViewHolder> {

    private static final String TAG = BracketAdapter.class.getSimpleName();
    private static final String GAME_DATE_FORMAT = "MMM d @ h:mma z";

    private final Context mContext;
    /**
     * Grid column count; setupItemList emits items for up to four columns, and a column with no
     * round behind it gets empty placeholder items.
     */
    private final int mNumCols;
    private Bracket mBracket;
    private FlightStageBase mFlightStage;

    private final Map<String, String> mGameStatusMap;
    private final Map<String, String> mBracketRoundsMap;
    private String mByeText;
    private String mTeam;
    private String mTbd;
    private DateTimeFormatter mDateTimeFormatter;
    /**
     * Rounds keyed by their round number. setupBracketHash looks up keys 1 through the round
     * count, so every one of those numbers must be present.
     */
    private SparseArray<BracketRound> mBracketRounds = new SparseArray<>();
    private int mNumRounds;
    private int mNumVisCols;
    /**
     * Index r holds the node count of round r divided by that of round r + 1, and index 0 is fixed
     * at 1; rounds of 8, 4, 2 and 1 nodes give {1, 2, 2, 2}.
     */
    private int[] mMultipliers;
    /**
     * 1-based number of the round in the leftmost column.
     */
    private int mFirstVisibleRound = 1;

    /**
     * Base card height in pixels for one game of the leftmost round. It is static, so each
     * constructor call overwrites it for all instances.
     */
    private static int sBracketViewHeight;

    public BracketAdapter(Context context, int numCols) {
        mContext = context;
        mNumCols = numCols;
        // Used only to clamp scrolling in incrementFirstVisibleRound; with four grid columns it is
        // 2.
        mNumVisCols = mNumCols - 2;

        sBracketViewHeight = context.getResources().getDimensionPixelSize(R.dimen.game_bracket_height);

        mTeam = context.getString(R.string.team);
        mDateTimeFormatter = DateTimeFormat.forPattern(GAME_DATE_FORMAT).withLocale(Consts.LOCALE);

        mGameStatusMap = PlatformKeyMaps.getGameStatus(mContext);
        mBracketRoundsMap = PlatformKeyMaps.getBracketRoundLabels(mContext);

        mByeText = context.getString(R.string.bye);
        mTbd = context.getString(R.string.tbd);
    }

    public void setModel(Bracket bracket, FlightStageBase flightStage) {
        mFlightStage = flightStage;
        // Each new model starts back at the first round.
        mFirstVisibleRound = 1;

        if (bracket == null) {
            mNumRounds = 0;
            // A null bracket empties the list, but mBracket keeps the previous bracket.
            setItems(new ArrayList<BracketListItem>());
        } else {
            mBracket = bracket;

            if (bracket.getBracket_rounds() == null) {
                mNumRounds = 0;
            } else {
                mNumRounds = mBracket.getBracket_rounds().size();

                if (mNumRounds != 0) {
                    // Only reached when there is at least one round, so mMultipliers gets at least
                    // one slot.
                    setupBracketHash();
                    Log.v(TAG, "Successfully setup bracket model");
                }
            }
        }
    }

    /**
     * Set or reset the internal hash of bracket rounds
     */
    private void setupBracketHash() {
        // Cleared first because this runs again on every change of the first visible round.
        mBracketRounds.clear();
        for (BracketRound br : mBracket.getBracket_rounds()) {
            mBracketRounds.put(br.getRound(), br);
        }

        // Create list of multipliers for how many nodes to the next
        if (mBracketRounds.size() != 0) {
            // Integer division: a round of 3 nodes feeding 2 gives a ratio of 1.
            mMultipliers = new int[mBracketRounds.size()];
            mMultipliers[0] = 1;
            for (int i = 2; i <= mBracketRounds.size(); i++) {
                mMultipliers[i - 1] = mBracketRounds.get(i - 1).getBracket_nodes().size()
                        / mBracketRounds.get(i).getBracket_nodes().size();
            }

            // Needs the hash and multipliers built above, so it runs last.
            setupItemList();
        }
    }

    /**
     * Fills the adapter with the games of up to four rounds starting at mFirstVisibleRound. A game
     * of a later column is emitted only on rows whose index in the first column is a multiple of
     * that column's accumulated ratio.
     */
    private void setupItemList() {
        BracketRound col1;
        if (mBracketRounds.indexOfKey(mFirstVisibleRound) >= 0) {
            col1 = mBracketRounds.get(mFirstVisibleRound);
        } else {
            col1 = null;
        }
        // If the first visible round is missing, the adapter list is left as it was.
        if (col1 == null) {
            return;
        }

        BracketRound col2;
        if (mBracketRounds.indexOfKey(mFirstVisibleRound + 1) >= 0) {
            col2 = mBracketRounds.get(mFirstVisibleRound + 1);
        } else {
            col2 = null;
        }

        BracketRound col3;
        if (mBracketRounds.indexOfKey(mFirstVisibleRound + 2) >= 0) {
            col3 = mBracketRounds.get(mFirstVisibleRound + 2);
        } else {
            col3 = null;
        }

        BracketRound col4;
        if (mBracketRounds.indexOfKey(mFirstVisibleRound + 3) >= 0) {
            col4 = mBracketRounds.get(mFirstVisibleRound + 3);
        } else {
            col4 = null;
        }

        ArrayList<BracketListItem> list = new ArrayList<>();

        int col2index = 0;
        int col3index = 0;
        int col4index = 0;
        int mult2;
        // mMultipliers[mFirstVisibleRound] is the ratio from the first visible round to the next
        // one. Past the last round the ratio stays 1, so a placeholder column gets one item per
        // row.
        if (mFirstVisibleRound < mNumRounds) {
            mult2 = mMultipliers[mFirstVisibleRound];
        } else {
            mult2 = 1;
        }

        int mult3;
        if (mFirstVisibleRound + 1 < mNumRounds) {
            mult3 = mult2 * mMultipliers[mFirstVisibleRound + 1];
        } else {
            mult3 = mult2;
        }

        int mult4;
        if (mFirstVisibleRound + 2 < mNumRounds) {
            mult4 = mult3 * mMultipliers[mFirstVisibleRound + 2];
        } else {
            mult4 = mult3;
        }

        // With rounds of 8, 4, 2 and 1 nodes and round 1 first, mult2 = 2, mult3 = 4 and mult4 =
        // 8. Row 0 emits one game from each column, row 2 adds col2's second game, row 4 adds col2
        // and col3, and so on, for 15 items in all.
        for (int i = 0; i < col1.getBracket_nodes().size(); i++) {
            list.add(getColXBracketNode(col1, i, 0));

            // When col2 is null this still adds an item, an empty placeholder, which keeps the
            // column slot filled.
            if (mNumCols >= 2 && i % mult2 == 0) {
                list.add(getColXBracketNode(col2, col2index, 1));
                col2index++;
            }
            if (mNumCols >= 3 && i % mult3 == 0) {
                list.add(getColXBracketNode(col3, col3index, 2));
                col3index++;
            }
            if (mNumCols >= 4 && i % mult4 == 0) {
                list.add(getColXBracketNode(col4, col4index, 3));
                col4index++;
            }
        }

        setItems(list);
    }

    /**
     * Construct BracketListItem from BracketRound, index, and xOffset or empty node
     *
     * @param col      BracketRound information for rendering node
     * @param colIndex Index of where BracketNode is in BracketRound
     * @param fromCol1 X Location of column relative to column one (first to start) of node
     * @return BracketListItem of either data or an empty node
     */
    private BracketListItem getColXBracketNode(BracketRound col, int colIndex, int fromCol1) {
        BracketListItem ret;
        if (col != null) {
            BracketNode bn = col.getBracket_nodes().get(colIndex);

            ret = new BracketListItem();
            ret.model = bn;
            ret.round = col.getRound();
            // Game numbers are 1-based positions within the round.
            ret.game = colIndex + 1;
        } else {
            ret = new BracketListItem();
            ret.empty = true;
            // A placeholder has no round object, so its round is taken from the column offset.
            ret.round = mFirstVisibleRound + fromCol1;
            ret.game = colIndex + 1;
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same bracket layout.
        return 0;
    }

    @Override
    public void onBindViewData(BracketAdapter.ViewHolder viewHolder, int position, BracketListItem data) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        // Product of the ratios from the first visible round up to this item's round. With
        // multipliers {1, 2, 2, 2} and round 1 first, a round 3 card takes mMultipliers[1] *
        // mMultipliers[2] = 4, which makes it four base heights tall, level with the four games
        // that feed it.
        int multiplier = 1;

        if (data.round > mFirstVisibleRound) {
            for (int i = mFirstVisibleRound + 1; i <= mMultipliers.length; i++) {
                multiplier *= mMultipliers[i - 1];
                if (data.round == i) {
                    break;
                }
            }
        }

        lp.height = sBracketViewHeight * multiplier;

        int height = lp.height;
        viewHolder.itemView.setLayoutParams(lp);
        bindData(viewHolder, data);
        // Gets the height computed here because its vertical lines are half the card height.
        drawBracketLines(viewHolder, data, height);
    }

    private void bindData(ViewHolder viewHolder, BracketListItem data) {
        // Empty placeholders skip this, so their text is not cleared; drawBracketLines hides their
        // card instead.
        if (!data.empty) {
            // Holders are recycled, so the text and typefaces are cleared first. Line visibility
            // is not cleared here.
            viewHolder.resetContentViews();
            Game game = data.model.getGame();

            if (game != null) {
                if (game.getTeams() != null) {
                    // Fallback labels built from the localized word for team, used when a team
                    // entry is missing.
                    String t1 = mTeam + " 1";
                    String t2 = mTeam + " 2";
                    Team team1 = null;
                    Team team2 = null;

                    if (game.getTeams().size() >= 1) {
                        team1 = game.getTeams().get(0);
                        t1 = game.getTeams().get(0).getName();
                    }
                    if (game.getTeams().size() > 1) {
                        team2 = game.getTeams().get(1);
                        t2 = game.getTeams().get(1).getName();
                    } else if (game.getBye()) {
                        t2 = mByeText;
                    }

                    viewHolder.mTeam1.setText(t1);
                    viewHolder.mTeam2.setText(t2);

                    String team1score = "0";
                    String team2score = "0";
                    boolean have1Scores = false;
                    boolean have2Scores = false;
                    Score score1 = null;
                    Score score2 = null;

                    // No score entries: both scores are shown blank.
                    if (game.getScores().getScores() == null || game.getScores().getScores().size() == 0) {
                        team1score = "";
                        team2score = "";
                    } else {
                        // A list with one entry leaves score2 null.
                        score1 = game.getScores().getScores().get(0);
                        // A list with one entry leaves score2 null.
                        score2 = game.getScores().getScores().size() > 1 ? game.getScores().getScores().get(1) : null;
                    }

                    Score score;
                    if (team1 != null) {
                        if (mFlightStage != null) {
                            final int seed = mFlightStage.getSeed(team1.getTeam_id());
                            // A seed is shown only when it is positive.
                            if (seed > 0) {
                                viewHolder.mTeam1Seed.setText(String.format(Locale.getDefault(), "%d", seed));
                            }
                        }
                        if (game.getScores().getScores() == null || game.getScores().getScores().size() == 0) {
                            team1score = "";
                        } else {
                            // The score entry whose team id matches team 1 is used; any other case
                            // falls back to the second entry.
                            if (score1 != null && team1.getTeam_id().contentEquals(score1.getTeam_id())) {
                                score = score1;
                            } else {
                                score = score2;
                            }

                            if (score != null) {
                                team1score = score.getScore();
                                have1Scores = true;
                            }
                        }
                        viewHolder.mTeam1Score.setText(team1score);
                    }
                    if (team2 != null) {
                        if (mFlightStage != null) {
                            final int seed = mFlightStage.getSeed(team2.getTeam_id());
                            if (seed > 0) {
                                viewHolder.mTeam2Seed.setText(String.format(Locale.getDefault(), "%d", seed));
                            }
                        }
                        // With an empty score list both entries are null, so team 2 keeps the
                        // blank set above.
                        if (score1 != null && team2.getTeam_id().contentEquals(score1.getTeam_id())) {
                            score = score1;
                        } else {
                            score = score2;
                        }

                        if (score != null) {
                            team2score = score.getScore();
                            have2Scores = true;
                        }
                        viewHolder.mTeam2Score.setText(team2score);
                    }

                    String gameStatus = GameStatusMapper.getLocalizedStatus(
                            game.getStatus(),
                            mContext,
                            game.getOvertime(),
                            game.getShootout());
                    viewHolder.mGameStatus.setText(gameStatus);
                    viewHolder.mGameNumber.setText(String.format(mContext.getString(R.string.game_number), game.getGame_number()));

                    // The higher numeric score is bolded and a tie leaves both normal. Score text
                    // that is not an integer makes Integer.valueOf throw NumberFormatException.
                    if (have1Scores && have2Scores) {
                        if (Integer.valueOf(team1score) > Integer.valueOf(team2score)) {
                            viewHolder.mTeam1Seed.setTypeface(null, Typeface.BOLD);
                            viewHolder.mTeam1.setTypeface(null, Typeface.BOLD);
                            viewHolder.mTeam1Score.setTypeface(null, Typeface.BOLD);
                        } else {
                            viewHolder.mTeam1Seed.setTypeface(null, Typeface.NORMAL);
                            viewHolder.mTeam1.setTypeface(null, Typeface.NORMAL);
                            viewHolder.mTeam1Score.setTypeface(null, Typeface.NORMAL);
                        }

                        if (Integer.valueOf(team2score) > Integer.valueOf(team1score)) {
                            viewHolder.mTeam2Seed.setTypeface(null, Typeface.BOLD);
                            viewHolder.mTeam2.setTypeface(null, Typeface.BOLD);
                            viewHolder.mTeam2Score.setTypeface(null, Typeface.BOLD);
                        } else {
                            viewHolder.mTeam2Seed.setTypeface(null, Typeface.NORMAL);
                            viewHolder.mTeam2.setTypeface(null, Typeface.NORMAL);
                            viewHolder.mTeam2Score.setTypeface(null, Typeface.NORMAL);
                        }
                    }
                }

                // Cleared explicitly because recycled holders may carry another game's venue.
                viewHolder.mVenue.setText(game.getSubvenue_name() == null ? "" : game.getSubvenue_name());

                if (game.getTbd_time()) {
                    viewHolder.mTime.setText(mTbd);
                } else {
                    String gameStart = "";
                    if (game.getStarts_at() != null) {
                        try {
                            // A ParseException leaves the time blank.
                            gameStart = StandingsBrackets.formatStartTime(game.getStarts_at());
                        } catch (ParseException e) {
                            // default to blank
                        }
                    }
                    viewHolder.mTime.setText(gameStart);
                }
            }
        }
    }

    /**
     * Sets the connector lines for one card. The left line enters from the previous round, the
     * right line leads to the next one, and the up and down lines join a pair of cards feeding one
     * game of the next round.
     */
    private void drawBracketLines(ViewHolder viewHolder, BracketListItem data, int viewHeight) {
        if (data.round == 1) {
            viewHolder.mLeftLine.setVisibility(View.GONE);
        } else {
            viewHolder.mLeftLine.setVisibility(View.VISIBLE);
        }

        // mMultipliers[data.round] is the ratio from this round to the next. When two games feed
        // one, odd game numbers draw a half-height line down and even ones a half-height line up,
        // so games 1 and 2 meet between them.
        if (data.round < mMultipliers.length && mMultipliers[data.round] == 2) {
            if (data.game % 2 == 0) {
                viewHolder.mDownLine.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams vlp = viewHolder.mDownLine.getLayoutParams();
                vlp.height = viewHeight / 2;
                viewHolder.mDownLine.setLayoutParams(vlp);
                viewHolder.mDownLine.setVisibility(View.VISIBLE);
            }

            if (data.game % 2 != 0) {
                viewHolder.mUpLine.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams vlp = viewHolder.mUpLine.getLayoutParams();
                vlp.height = viewHeight / 2;
                viewHolder.mUpLine.setLayoutParams(vlp);
                viewHolder.mUpLine.setVisibility(View.VISIBLE);
            }
        }

        // A ratio of 1 means one game feeds one game, so no vertical joins are drawn.
        if (data.round < mMultipliers.length && mMultipliers[data.round] == 1) {
            viewHolder.mDownLine.setVisibility(View.GONE);
            viewHolder.mUpLine.setVisibility(View.GONE);
        }

        // The final round leads nowhere, so every outgoing line is hidden.
        if (data.round == mNumRounds) {
            viewHolder.mRightLine.setVisibility(View.GONE);
            viewHolder.mUpLine.setVisibility(View.GONE);
            viewHolder.mDownLine.setVisibility(View.GONE);
        } else {
            viewHolder.mRightLine.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the placeholder's space, so the grid cells stay
        // aligned.
        if (data.empty) {
            viewHolder.mCard.setVisibility(View.INVISIBLE);
            viewHolder.mUpLine.setVisibility(View.INVISIBLE);
            viewHolder.mDownLine.setVisibility(View.INVISIBLE);
            viewHolder.mLeftLine.setVisibility(View.INVISIBLE);
            viewHolder.mRightLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.row_game_bracket;
    }

    @Override
    public BracketAdapter.ViewHolder getViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    /**
     * Moves the leftmost round by increment and clamps it between 1 and mNumRounds - mNumVisCols +
     * 1. With 6 rounds and 2 visible columns, first can be at most 5. When all rounds fit in the
     * visible columns, it stays at 1.
     */
    public void incrementFirstVisibleRound(int increment) {
        int oldVisRound = mFirstVisibleRound;
        mFirstVisibleRound += increment;
        mFirstVisibleRound = Math.max(mFirstVisibleRound, 1);
        if (mNumRounds > mNumVisCols) {
            mFirstVisibleRound = Math.min(mFirstVisibleRound, mNumRounds - mNumVisCols + 1);
        } else {
            mFirstVisibleRound = 1;
        }
        if (mFirstVisibleRound != oldVisRound) {
            // The list is emptied first because setupItemList returns early without setting items
            // when the first round is missing.
            setItems(new ArrayList<BracketListItem>());
            setupBracketHash();
        }
    }

    public int getFirstVisibleRound() {
        return mFirstVisibleRound;
    }

    /**
     * Holds the card's text views plus the four connector line views, looked up once per inflated
     * row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mLeftLine;
        View mRightLine;
        View mUpLine;
        View mDownLine;

        CardView mCard;
        TextView mTeam1;
        TextView mTeam2;
        TextView mVenue;
        TextView mTime;
        TextView mGameNumber;
        TextView mGameStatus;
        TextView mTeam1Seed;
        TextView mTeam2Seed;
        TextView mTeam1Score;
        TextView mTeam2Score;

        public ViewHolder(View itemView) {
            super(itemView);

            mLeftLine = itemView.findViewById(R.id.v_left_line);
            mRightLine = itemView.findViewById(R.id.v_right_line);
            mUpLine = itemView.findViewById(R.id.v_up_line);
            mDownLine = itemView.findViewById(R.id.v_down_line);

            mCard = (CardView) itemView.findViewById(R.id.cv_game_bracket);
            mTeam1 = (TextView) itemView.findViewById(R.id.tv_bracket_team1);
            mTeam2 = (TextView) itemView.findViewById(R.id.tv_bracket_team2);
            mVenue = (TextView) itemView.findViewById(R.id.tv_bracket_venue);
            mTime = (TextView) itemView.findViewById(R.id.tv_bracket_game_time);
            mGameNumber = (TextView) itemView.findViewById(R.id.tv_bracket_game_number);
            mGameStatus = (TextView) itemView.findViewById(R.id.tv_bracket_game_status);
            mTeam1Seed = (TextView) itemView.findViewById(R.id.tv_bracket_team1_seed);
            mTeam2Seed = (TextView) itemView.findViewById(R.id.tv_bracket_team2_seed);
            mTeam1Score = (TextView) itemView.findViewById(R.id.tv_bracket_team1_score);
            mTeam2Score = (TextView) itemView.findViewById(R.id.tv_bracket_team2_score);
        }

        /**
         * Clears text and typefaces left by a previous binding. Line visibility is handled by
         * drawBracketLines.
         */
        void resetContentViews() {
            mTeam1.setText("");
            mTeam2.setText("");
            mVenue.setText("");
            mTime.setText("");
            mGameNumber.setText("");
            mGameStatus.setText("");
            mTeam1Seed.setText("");
            mTeam2Seed.setText("");
            mTeam1Score.setText("");
            mTeam2Score.setText("");
            mTeam1Seed.setTypeface(null, Typeface.NORMAL);
            mTeam1.setTypeface(null, Typeface.NORMAL);
            mTeam1Score.setTypeface(null, Typeface.NORMAL);
            mTeam2Seed.setTypeface(null, Typeface.NORMAL);
            mTeam2.setTypeface(null, Typeface.NORMAL);
            mTeam2Score.setTypeface(null, Typeface.NORMAL);
        }
    }

}
