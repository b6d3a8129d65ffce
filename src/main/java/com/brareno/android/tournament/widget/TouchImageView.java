package com.brareno.android.tournament.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, zooms it with a pinch (up to MAX_SCALE times the
 * fitted size) and pans a zoomed image with a drag, never leaving an empty edge beside it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted image; 1 means fitted.
     */
    private float mScale = 1f;
    /**
     * The previous pointer position in view coordinates, from which the next move pans.
     */
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type draws through the image matrix; any other would ignore
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1–MAX_SCALE. For example, at 3.5 a pinch factor of 1.5 gives 5.25,
                // held at 4, so the step applied is 4/3.5 ≈ 1.14.
                float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                float factor = scale / mScale;
                mScale = scale;
                // Changed on a copy and set back, so the view takes the new matrix and redraws.
                Matrix matrix = new Matrix(getImageMatrix());
                // Scaled about the pinch centre, so the point under the fingers stays put until
                // setKeptInView adjusts it.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setKeptInView(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new image starts fitted, with the zoom reset.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitting on a size change also resets the zoom.
        fitImage();
    }

    /**
     * Centres the whole image in the view and resets the zoom; waits until both an image and a
     * size exist.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before the first layout the size is 0, and there is nothing to fit into.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Fed every event first, so isInProgress below reflects this one.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A fitted image leaves horizontal drags to the pager around it.
                getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch, which the parent must not take even at the
                // fitted size.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue the drag from a finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning while pinching; the last point is still updated so the pan resumes
                // without a jump.
                if (!mScaleDetector.isInProgress()) {
                    Matrix matrix = new Matrix(getImageMatrix());
                    // getX() is the first pointer's position.
                    matrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setKeptInView(matrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // Always true, so the rest of the gesture keeps coming here.
        return true;
    }

    /**
     * Moves the image back so it covers the view where it is larger than the view and is centred
     * where it is smaller, then shows it.
     */
    private void setKeptInView(Matrix matrix) {
        Drawable drawable = getDrawable();
        // The image's rectangle mapped into view coordinates.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            // Centred. For example, with a size of 1000, an image from 100 to 700 moves by 200 −
            // 100 = 100, to 200–800.
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            // Larger than the view with its start inside it: the start moves to 0.
            return -start;
        } else if (end < size) {
            // Larger than the view with its end inside it: the end moves to the view's edge.
            return size - end;
        }
        // Already covers the view on both sides.
        return 0;
    }
}
