/*
 * Shows a photo stream as square thumbnails in three columns. Each cell shows the medium thumbnail
 * from an in-memory bitmap cache if it is there. Otherwise it shows a placeholder and asks the
 * download queue, which shares the same cache, to fetch the image into the view.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.utils.BitmapLruCache;
import com.brareno.android.tournament.utils.ImageDownloadQueue;

import java.lang.ref.WeakReference;
import java.util.List;

public class GalleryAdapter extends CustomArrayAdapter<PhotoStreamItem> {

    private final static int NUM_COLUMS = 3;

    /**
     * Set to one fifth of the maximum heap; for example, a 256 MiB heap gives 53687091.
     */
    private final int MEMORY_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 5);
    private BitmapLruCache memoryCache;
    private ImageDownloadQueue downloadQueue;

    public GalleryAdapter(Context context, List<PhotoStreamItem> itemsList) {
        super(context, itemsList);
        memoryCache = new BitmapLruCache(MEMORY_CACHE_SIZE);
        downloadQueue = new ImageDownloadQueue(memoryCache);
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is created for every call, and convertView is not reused.
        ImageView imageView = new ImageView(getContext());

        // The cell is square, with the column width used for both height and width.
        int px = getColumnWidth();

        imageView.setLayoutParams(new AbsListView.LayoutParams(px, px));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String imageName = getItem(position).getThumbnails().medium;

        if (memoryCache.get(imageName) != null) {
            imageView.setImageBitmap(memoryCache.get(imageName));
        } else {
            imageView.setImageResource(R.drawable.image_placeholder);
            // The view is tagged with the image name, and the queue gets only a weak reference, so
            // a view that is dropped can be collected before its download finishes.
            imageView.setTag(imageName);
            downloadQueue.requestImage(imageName, new WeakReference<ImageView>(imageView));
        }

        return imageView;
    }

    /**
     * For example, on a 1080 px display at density 3, 20 dp is 60 px, so (1080 - 60) / 3 = 340 px
     * per cell.
     */
    private int getColumnWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Subtract space around grid
        int screenWidth = display.getWidth() - convertToPx(20);

        return screenWidth / GalleryAdapter.NUM_COLUMS;
    }

    private int convertToPx(int dp) {
        Resources r = getContext().getResources();
        // The result is truncated to an int, so fractional pixels are dropped.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

}
