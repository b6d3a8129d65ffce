package com.brareno.android.tournament.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scrolling, drags, flings, finger-up and edge clamping to a
 * listener. A listener returning true from onHorizScroll or onHorizFling consumes that gesture, so
 * the view itself does not move or fling.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface ObservableHorizontalScrollViewListener {
        void onHorizScrollChanged(int x, int y);

        /**
         * distanceX is the step since the previous scroll event, positive when the finger moves
         * left; returning true consumes it.
         */
        boolean onHorizScroll(MotionEvent e, float distanceX);

        /**
         * Called on every finger-up, after any fling of that gesture.
         */
        void onHorizScrollUp(int scrollX);

        /**
         * velocityX is in pixels per second; returning true consumes the fling.
         */
        boolean onHorizFling(MotionEvent e, float velocityX);

        /**
         * clampedX is true when the scroll stopped at the left or right edge.
         */
        void onHorizOverScrolled(int scrollX, boolean clampedX);
    }

    private ObservableHorizontalScrollViewListener mScrollListener;
    private GestureDetector mGestureDetector;
    /**
     * Whether the listener consumed the event being dispatched.
     */
    private boolean mConsumed;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Without a listener nothing is consumed, and the view scrolls as usual.
                return mScrollListener != null && mScrollListener.onHorizScroll(e2, distanceX);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return mScrollListener != null && mScrollListener.onHorizFling(e2, velocityX);
            }
        });
    }

    public void setScrollListener(ObservableHorizontalScrollViewListener listener) {
        mScrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fed here rather than in onTouchEvent so the detector also sees the down event that a
        // child takes before this view starts dragging.
        mConsumed = mGestureDetector.onTouchEvent(ev);
        // Reported after a fling on the same event, so the listener sees the fling first.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mScrollListener != null) {
            mScrollListener.onHorizScrollUp(getScrollX());
        }
        // super always runs, so children still get the event; consuming only keeps this view from
        // scrolling.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A consumed event is still reported as handled, so the rest of the gesture keeps arriving
        // here.
        return mConsumed || super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            // Also called for scrolls set in code, such as scrollTo, not only for drags.
            mScrollListener.onHorizScrollChanged(l, t);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (mScrollListener != null) {
            mScrollListener.onHorizOverScrolled(scrollX, clampedX);
        }
    }
}
