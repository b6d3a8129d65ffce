/*
 * Shows video thumbnails as square cells in a three-column grid. Each getView call builds a new
 * ImageView sized to one column width. It fills the cell from a bitmap memory cache or, on a miss,
 * shows a placeholder and queues a download keyed by the first PNG link.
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
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.utils.BitmapLruCache;
import com.brareno.android.tournament.utils.ImageDownloadQueue;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoGalleryAdapter extends CustomArrayAdapter<VideoStreamItem> {

    /**
     * One fifth of the maximum heap in bytes, owned by this adapter alone.
     */
    private final int MEMORY_CACHE_SIZE = (int)(Runtime.getRuntime().maxMemory()/5);
    private BitmapLruCache memoryCache;
    private ImageDownloadQueue downloadQueue;
    private static final int NUM_COLUMS = 3;

    public VideoGalleryAdapter(Context context, List<VideoStreamItem> itemsList) {
        super(context, itemsList);
        memoryCache = new BitmapLruCache(MEMORY_CACHE_SIZE);
        downloadQueue = new ImageDownloadQueue(memoryCache);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// convertView is ignored, so every call creates a fresh view.
    	ImageView imageView = new ImageView(getContext());
    	
		// Width and height are both the column width, so each cell is square.
		int px = getColumnWidth();
        imageView.setLayoutParams(new AbsListView.LayoutParams(px, px));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	
    	// When no PNG link exists, null is used as both the cache key and the download request.
    	String imageName = getImageLink(getItem(position).getLinks());
    	if (memoryCache.get(imageName) != null) {
            imageView.setImageBitmap(memoryCache.get(imageName));
        } else {
            imageView.setImageResource(R.drawable.image_placeholder);
            imageView.setTag(imageName);  // add tag to combat view recycle
            downloadQueue.requestImage(imageName, new WeakReference<ImageView>(imageView));
        }
    	
    	return imageView;
    }
    
    /** Returns the first PNG image in the link list.
     * @param links Strings of links to video files and the thumbnail
     * @return just the first .png in the list, null if no PNG in list 
     */
    private String getImageLink(String[] links) {
        for (String link : links)
            if (link.contains(".png"))
                return link;
        return null;
    }

    @SuppressWarnings("deprecation")
	private int getColumnWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return (display.getWidth() - convertToPx(20)) / NUM_COLUMS;
    }
    
    /**
     * Converts dp to pixels with the display density; for example 20dp at density 2 gives 40.
     */
    private int convertToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
