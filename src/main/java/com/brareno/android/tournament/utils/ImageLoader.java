/*
 * Downloads one image on a background thread and shows it in the given ImageView once done. The
 * URL is the first execute argument. doInBackground opens an HttpURLConnection, decodes the stream
 * into a Bitmap and disconnects in finally. onPostExecute then runs the optional callback and sets
 * the view's image. The constructors differ only in which of the destination bitmap and callback
 * they set.
 */
package com.brareno.android.tournament.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

	private URL url;
	private Bitmap bitmap;
	private ImageView view;
	private Bitmap bitmapDest;
	private BasicCallback callback;

	public ImageLoader(ImageView view) {
		this.view = view;
	}

    public ImageLoader(ImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmapDest = bitmap;
    }

    public ImageLoader(ImageView view, Bitmap bitmap, BasicCallback callback) {
        this(view, bitmap);
        this.callback = callback;
    }

	public ImageLoader(ImageView view, BasicCallback callback) {
		this(view);
		this.callback = callback;
	}


	@Override
	protected Bitmap doInBackground(String... params) {
        HttpURLConnection conn = null;
		try {
			url = new URL(params[0]);
		    conn = (HttpURLConnection) url.openConnection();
			url = new URL(params[0]);
			// decodeStream returns null when the bytes are not an image, and an IOException also
			// leaves the field null, so the view then gets a null bitmap, which clears it.
			bitmap = BitmapFactory.decodeStream(conn.getInputStream());
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
        // Only this task's field changes; a caller that keeps the image overrides this method.
        if (bitmapDest != null) {
            bitmapDest = result;
        }
        if (callback != null) {
            callback.onCallback();
        }
		// The callback runs before this line, so it cannot read the new image from the view.
		view.setImageBitmap(result);
	}
}
