/*
 * Loads one image URL into an ImageView held by weak reference. The view counts as the target only
 * while its tag equals the URL, so views reused for another image are left alone; callers must set
 * the tag before requesting. doInBackground checks the view, downloads through
 * DumbImageGetterTask.fetchFromWeb, decodes at half size and caches the bitmap under the URL.
 * onPostExecute frees the queue slot, then sets the bitmap, requeues after an HTTP status failure,
 * or hides the view once retries run out.
 */
package com.brareno.android.tournament.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brareno.android.tournament.webservices.UnexpectedStatusException;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Class to download images from their urls
 *
 */

public class ImageGetterTask extends AsyncTask<String, Integer, Bitmap> {

	/**
	 * Retries continue while retries is at most 10, so a URL that keeps failing gets 12 attempts,
	 * counted 0 through 11, before the view is hidden.
	 */
	private static final int MAX_RETRIES = 10;
    private static final long NOMINAL_TIME = 100L;
    private static final int LAYOUT_DELAY = 200;
	private WeakReference<ImageView> imageViewReference;
	private ImageDownloadQueue imageDownloadQueue;
	/**
	 * Set only for an unexpected HTTP status; other failures leave it false, so onPostExecute
	 * neither retries nor hides the view.
	 */
	boolean failed = false;
    private BitmapLruCache memoryCache;
	/**
	 * Shared by all tasks and only ever raised: the widest target view seen.
	 */
	private static int maxFoundWidth = 0;
	private int retries;
	private String imageName;
    private boolean viewsMustBeVisible;
    private long timeStarted;

    /**
     *
     * @param imageViewReference The WeakReference<ImageView> to the imageView
     * @param imageDownloadQueue queue notified when the task is done
     * @param memoryCache cache for downloaded bitmaps, may be null
     * @param viewsMustBeVisible whether the view must be visible for the download to happen
     */
	public ImageGetterTask(WeakReference<ImageView> imageViewReference,
                           ImageDownloadQueue imageDownloadQueue,
                           final BitmapLruCache memoryCache,
                           final boolean viewsMustBeVisible ) {
		this.imageViewReference = imageViewReference;
		this.imageDownloadQueue = imageDownloadQueue;
        this.memoryCache = memoryCache;
        this.viewsMustBeVisible = viewsMustBeVisible;
        // Taken at construction, so time spent waiting in the executor counts toward both
        // LAYOUT_DELAY and NOMINAL_TIME.
        this.timeStarted = System.currentTimeMillis();
	}

	/**
	 * MAIN METHOD that will download and return a bitmap
	 */
	@Override
	protected Bitmap doInBackground(String... params) {

		imageName = params[0];
		final ImageView targetImage = viewIfStillValid();
		Bitmap bitmap = null;
		if (targetImage != null) {
			byte[] data = null;
			try {
                if ( getFullViewValidity() ) {
                    data = DumbImageGetterTask.fetchFromWeb( imageName );
                }
			} catch (UnexpectedStatusException e) {
				Log.e("webgallery", "FAILED TO FETCH IMAGE", e);
				failed = true;
			} catch (Throwable e) {
				Log.e("webgallery", "this could happen", e);
			}
			if (data != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels, so an 800x600
                // image becomes 400x300.
                opts.inSampleSize = 2;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,opts);
                // Checked again because the view may have been reused during the download; the
                // bitmap is still returned, but it is cached only for a still-valid view.
                ImageView viewIfStillValid = viewIfStillValid();
                if ( bitmap != null && viewIfStillValid != null) {
                    int targetHeight = viewIfStillValid.getHeight();
                    int targetWidth = viewIfStillValid.getWidth();
                    if ( targetWidth > maxFoundWidth ){
                        maxFoundWidth = targetWidth;
                    }

                    if ( memoryCache != null ) {
                        memoryCache.put(imageName, bitmap);
                    }
                }
                sleepIfNeeded();
            }
        }
        return bitmap;
    }

    /**
     * Sleeps a random time when the task finished faster than the nominal time.
     */
    private void sleepIfNeeded() {
        long timeTaken = System.currentTimeMillis()-timeStarted;
        if ( timeTaken < NOMINAL_TIME ) {
            // A task done after 40 ms sleeps a random time from 0 up to 120 ms, that is (100 - 40)
            // * [0,1) * 2.
            long sleep = (long)( (NOMINAL_TIME-timeTaken) * new Random().nextFloat() * 2 );
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With visibility required, a view not on screen is still accepted for the first 200 ms after
     * construction, when it may not be laid out yet, and refused after that. A refusal leaves data
     * null without setting failed, so no retry follows.
     */
    private boolean getFullViewValidity() {
        boolean fullValidity= true;
        if ( this.viewsMustBeVisible ) {
            ImageView v = viewIfStillValid();
            if ( v == null )
                fullValidity = false;
            else if ( ! v.getGlobalVisibleRect(new Rect()) ) {
                if ( System.currentTimeMillis()- timeStarted > LAYOUT_DELAY ) {
                    fullValidity = false;
                }
            }
        } else {
            if ( viewIfStillValid() == null )
                fullValidity = false;
        }
        return fullValidity;
    }

    /**
     * Shrinks by dividing both sides by step on each pass until height or width reaches its
     * target, keeping the ratio. For example, 1000 wide by 800 high toward 100x100 with step 2
     * goes to 500x400, then 250x200, then 125x100. A source smaller than the target on either side
     * is then scaled to exactly the target. Height comes before width in the arguments.
     */
    public Bitmap scaleHiQuality( Bitmap src, int dstHeight, int dstWidth, float step ) {
        if ( step < 1.1 ) {
            throw new IllegalArgumentException("Using step of less than 1.1 will cause poor performance, lousy filtering, infinite recursion and death.");
        }
        Bitmap working = src;
        int nextHeight = working.getHeight();
        int nextWidth = working.getWidth();
        while ( nextHeight > dstHeight && nextWidth > dstWidth ) {
            nextHeight = (int) Math.max(dstHeight, nextHeight/step);
            nextWidth = (int) Math.max(dstWidth,nextWidth/step);
            working = Bitmap.createScaledBitmap(working, nextWidth, nextHeight, true);
        }
        if ( src.getWidth() < dstWidth || src.getHeight() < dstHeight ) {
            working = Bitmap.createScaledBitmap(working, dstWidth, dstHeight, true);
        }

        return working;
    }

    public Bitmap scaleHiQuality(Bitmap src, int dstheight, int dstwidth) {
        return scaleHiQuality(src, dstheight, dstwidth, 2.f);
    }

    @Override
	protected void onCancelled() {
		super.onCancelled();
        if ( imageDownloadQueue != null )
    		imageDownloadQueue.onTaskDone();
	}

    /**
     * Called when main method doInBackground is done and the Download is successful, or not.
     */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The queue slot is freed first, whatever the outcome, so the next waiting request can
		// start.
		super.onPostExecute(bitmap);
        if ( imageDownloadQueue != null )
    		imageDownloadQueue.onTaskDone();

		ImageView imageView = viewIfStillValid();

		if (imageView != null) {
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap);
                // Clearing the tag means no other task for this URL treats the view as its target.
                imageView.setTag(null);
			} else if ( failed ){
				if (retries > MAX_RETRIES) {
                    setImageError(imageView);
				} else {
                    imageDownloadQueue.requestImage(imageName, imageViewReference, retries+1);
                }
			}
		}
	}

	/**
	 * Seeks out the imageview
	 * @return The ImageView or null if it has been recycled
	 */
	private ImageView viewIfStillValid() {

		ImageView imageView = imageViewReference.get();
		//Avoid errors from reusing previous views, make sure to assign tag whenever requesting image
		if ( imageView == null || imageView.getTag() == null || !imageView.getTag().equals(imageName)) {
			imageView = null;
		}
		return imageView;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	private void setImageError(ImageView imageView) {
		Log.e("smartwebgallery","FAILED TO FETCH IMAGE: "+imageName);
		imageView.setVisibility(View.GONE);
	}

	public String getImageName() {
		return imageName;
	}


	public int getRetries() {
		return this.retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

}
