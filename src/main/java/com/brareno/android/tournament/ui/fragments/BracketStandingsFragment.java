/*
 * Draws one bracket as a three-column vertical staggered grid inside a horizontal scroll view,
 * with up to four round labels above it. setData stores the bracket, and populateBrackets draws
 * it, both then and on every onStart. The adapter tracks the first visible round, and horizontal
 * gestures move it: a release past half a column or a hard left fling moves forward, and a clamped
 * over-scroll at the left edge moves back. Each change goes through the throttled onRoundChanged,
 * which rewrites the labels. A delayed runnable then snaps the scroll view into place.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.list.BracketAdapter;
import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.gson.FlightStageBase;
import com.brareno.android.tournament.utils.DeltaT;
import com.brareno.android.tournament.utils.PlatformKeyMaps;
import com.brareno.android.tournament.widget.ObservableHorizontalScrollView;

import java.util.Map;

/**
 * Displays the rounds of a {@link Bracket}.
 */
public class BracketStandingsFragment extends SherlockFragment implements
        ObservableHorizontalScrollView.ObservableHorizontalScrollViewListener {

    private static final String KEY_BRACKET = "KEY_BRACKET";
    private static final String KEY_BRACKET_NUM = "KEY_BRACKET_NUM";
    private static final String SCREEN_NAME = "Bracket Standings";
    private static final String TAG = BracketStandingsFragment.class.getSimpleName();
    /**
     * Columns in the grid; with a column width of 200 px the scroll content would be 600 px wide.
     */
    private static final int NUM_COLUMNS = 3;
    private FlightStageBase mFlightStage;
    /**
     * Created with the fragment, so posted scrolls run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private Activity mActivity;
    private BracketAdapter mAdapter;
    private Bracket mCurBracket;
    private int mBracketWidth;
    RecyclerView mBracketRecyclerView;
    TextView mRound1;
    TextView mRound2;
    TextView mRound3;
    TextView mRound4;
    ObservableHorizontalScrollView mHorizScrollView;
    /**
     * Lets a scroll that was posted earlier do nothing once the fragment has detached.
     */
    private boolean mIsAttached;
    private StaggeredGridLayoutManager mLayoutManager;
    private int mNumCols;
    /**
     * Round count of the current bracket, set in populateBrackets; label visibility and the
     * last-round checks compare against it.
     */
    private int mNumRounds;
    private int mScrollViewWidth;
    /**
     * Time of the last round change; onRoundChanged ignores changes for which isWithin(100) holds.
     */
    private DeltaT mRoundChangedTime;
    /**
     * Records that a left-edge clamp has already stepped back, so further over-scroll events do
     * not step again until onHorizScrollUp clears the flag.
     */
    private boolean mHorizClampedX;
    /**
     * Maps a round's title to its display label, built from mActivity, which onAttach has already
     * set.
     */
    private Map<String, String> mRoundLabelMap;
    private TextView[] mRoundLabels;
    private String mRound;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mIsAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mIsAttached = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bracket_standings, container, false);
        mBracketRecyclerView = (RecyclerView) view.findViewById(R.id.rv_bracket);
        mRound1 = (TextView) view.findViewById(R.id.tv_bracket_round1);
        mRound2 = (TextView) view.findViewById(R.id.tv_bracket_round2);
        mRound3 = (TextView) view.findViewById(R.id.tv_bracket_round3);
        mRound4 = (TextView) view.findViewById(R.id.tv_bracket_round4);
        mHorizScrollView = (ObservableHorizontalScrollView) view.findViewById(
                R.id.hsv_bracket);

        // Four label slots exist, but at most NUM_COLUMNS of them can be visible; setRoundLabels
        // always hides the fourth with GONE.
        mRoundLabels = new TextView[4];
        mRoundLabels[0] = mRound1;
        mRoundLabels[1] = mRound2;
        mRoundLabels[2] = mRound3;
        mRoundLabels[3] = mRound4;
        mRoundLabelMap = PlatformKeyMaps.getBracketRoundLabels(mActivity);
        mRound = getString(R.string.round);
        setupRecyclerView();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupRecyclerView needs the views found in onCreateView, which always runs before
        // onStart.
        if (mAdapter == null) {
            setupRecyclerView();
        }
        // Redraws from mCurBracket on every start; if no bracket has been set yet, it only logs an
        // error.
        populateBrackets();
    }

    /**
     * Each call creates a new layout manager and adapter, registers this fragment as the scroll
     * listener, and reads the column width from resources.
     */
    private void setupRecyclerView() {
        mNumCols = NUM_COLUMNS;
        mLayoutManager = new StaggeredGridLayoutManager(mNumCols, StaggeredGridLayoutManager.VERTICAL);
        mBracketRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new BracketAdapter(mActivity, mNumCols);
        mBracketRecyclerView.setAdapter(mAdapter);
        mHorizScrollView.setScrollListener(this);

        mBracketWidth = getResources().getDimensionPixelOffset(R.dimen.game_bracket_width);
        mScrollViewWidth = mBracketWidth * mNumCols;
    }

    /**
     * Call this method whenever there's fresh data to display.
     */
    public void setData(Object data, FlightStageBase flightStageBase) {
        if (data instanceof Bracket) {
            mFlightStage = flightStageBase;
            mCurBracket = (Bracket) data;
            if (mCurBracket.getBracket_rounds() == null
                    || mCurBracket.getBracket_rounds().size() == 0) {
                Log.w(TAG, "No brackets rounds in data");
            } else {
                Log.v(TAG, "We have a bracket");
                populateBrackets();
            }
        }
    }

    /**
     * Label i names round startRound + i. A round with that number whose title is in
     * mRoundLabelMap gets the mapped text; otherwise the default format is used only when i
     * exceeds the round count, and the label is left empty in other cases. Visibility: slots below
     * both the column count and mNumRounds are visible, other slots below the column count are
     * invisible, and the rest are gone. With 2 rounds, slots 0 and 1 show, slot 2 is invisible,
     * and slot 3 is gone.
     */
    private void setRoundLabels() {
        if (mAdapter != null) {
            int startRound = mAdapter.getFirstVisibleRound();
            for (int i = 0; i < mRoundLabels.length; i++) {
                String label = "";
                if (mCurBracket != null && mCurBracket.getBracket_rounds() != null
                        && i > mCurBracket.getBracket_rounds().size()) {
                    label = String.format(getString(R.string.default_bracket_round_format), mRound,
                            startRound + i);
                }

                if (mCurBracket != null && mCurBracket.getBracket_rounds() != null) {
                    for (int j = 0; j < mCurBracket.getBracket_rounds().size(); j++) {
                        if (mCurBracket.getBracket_rounds().get(j).getRound() == (startRound + i)) {
                            if (mRoundLabelMap.containsKey(
                                    mCurBracket.getBracket_rounds().get(j).title)) {
                                label = mRoundLabelMap.get(
                                        mCurBracket.getBracket_rounds().get(j).title);
                            }
                            break;
                        }
                    }
                }

                mRoundLabels[i].setText(label);
                if (i < mNumCols) {
                    if (i < mNumRounds) {
                        mRoundLabels[i].setVisibility(View.VISIBLE);
                    } else {
                        mRoundLabels[i].setVisibility(View.INVISIBLE);
                    }
                } else {
                    mRoundLabels[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears before checking the rounds, so a bracket with null rounds leaves the grid empty.
     * Labels are set before the adapter gets the new model, and the grid then returns to its top.
     */
    private void populateBrackets() {
        if (mCurBracket == null) {
            Log.e(TAG, "No bracket data set!");
        } else {
            clearBrackets();
            if (mCurBracket.getBracket_rounds() == null) {
                Log.e(TAG, "currently selected bracket has no round");
            } else {
                // setup rounds
                mNumRounds = mCurBracket.getBracket_rounds().size();
                if (mAdapter == null) {
                    Log.w(TAG, "bracket adapter is null");
                } else {
                    setRoundLabels();
                    mAdapter.setModel(mCurBracket, mFlightStage);
                    mLayoutManager.scrollToPosition(0);
                }
            }
        }
    }

    public void clearBrackets() {
        if (mAdapter != null) {
            mAdapter.setModel(null, null);
        }
    }

    /**
     * If a change came in too recently by isWithin(100), it is dropped. Otherwise the time is
     * stamped, the adapter's first round moves by delta, the grid scrolls to its top, and the
     * labels are redrawn.
     */
    private void onRoundChanged(int delta) {
        if (mRoundChangedTime == null) {
            mRoundChangedTime = new DeltaT();
        }
        if (!mRoundChangedTime.isWithin(100)) {
            mRoundChangedTime.setNow();
            mAdapter.incrementFirstVisibleRound(delta);
            mLayoutManager.scrollToPosition(0);
            setRoundLabels();
        }
    }

    @Override
    public void onHorizScrollChanged(int x, int y) {

    }

    @Override
    public boolean onHorizScroll(MotionEvent e, float distanceX) {
        // True only when the last round is first visible and distanceX is positive; with 4 rounds,
        // that means round 4 is showing.
        return mAdapter.getFirstVisibleRound() == mNumRounds && distanceX > 0;
    }

    @Override
    public void onHorizScrollUp(int scrollX) {
        // Advances only when the release point is past half a column and a later round exists;
        // with 200 px columns, a scrollX of 120 advances. Every branch snaps back to 0.
        if (scrollX > mBracketWidth / 2) {
            if (mAdapter.getFirstVisibleRound() < mNumRounds) {
                onRoundChanged(1);
                mScrollToRunnable.scrollTo(0, 0);
            } else {
                mScrollToRunnable.scrollTo(0, 0);
            }
        } else {
            mScrollToRunnable.scrollTo(0, 0);
        }
        mHorizClampedX = false;
    }

    @Override
    public boolean onHorizFling(MotionEvent e, float velocityX) {
        // Only a fling faster than 2500 leftward (negative velocityX) counts; on the last round a
        // snap to 0 is also scheduled. The method always returns true.
        if (velocityX < -2500) {
            if (mAdapter.getFirstVisibleRound() == mNumRounds) {
                mScrollToRunnable.scrollTo(0, 0);
            }
            onRoundChanged(1);
        }
        return true;
    }

    @Override
    public void onHorizOverScrolled(int scrollX, boolean clampedX) {
        // Acts only on the first clamped event at scrollX 0 while a round before the current one
        // exists; it steps back one round and scrolls to one column width.
        if (clampedX != mHorizClampedX && scrollX == 0 && clampedX) {
            if (mAdapter.getFirstVisibleRound() > 1) {
                mHorizClampedX = clampedX;
                onRoundChanged(-1);
                mScrollToRunnable.scrollTo(mBracketWidth, 0);
            }
        }
    }

    private ScrollToRunnable mScrollToRunnable = new ScrollToRunnable();

    /**
     * One shared instance holds a single target: a second scrollTo before the first runs replaces
     * x and y, and both queued posts then scroll to the newer target.
     */
    private class ScrollToRunnable implements Runnable {

        int x;
        int y;

        @Override
        public void run() {
            if (mIsAttached) {
                mHorizScrollView.scrollTo(x, y);
            }
        }

        public void scrollTo(int x, int y) {
            // Uses a delay of 100 passed to postDelayed.
            this.scrollTo(x, y, 100);
        }

        public void scrollTo(int x, int y, long dt) {
            this.x = x;
            this.y = y;
            mHandler.postDelayed(this, dt);
        }
    }
}
