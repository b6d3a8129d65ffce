package com.brareno.android.tournament.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class BitmapUtility {

    /**
     * Side of the square the drawable is scaled into before its pixels are averaged.
     */
    private static final int SAMPLE_SIZE = 16;

    /**
     * Whether the drawable is bright on average: the mean perceived luminance of its pixels
     * (0.299 R + 0.587 G + 0.114 B) is above the middle of the 0–255 range.
     */
    public static boolean isBright(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // A fixed 16×16 sample keeps the loop at 256 pixels whatever the drawable's size.
        Bitmap bitmap = Bitmap.createBitmap(SAMPLE_SIZE, SAMPLE_SIZE, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        drawable.draw(new Canvas(bitmap));

        int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
        bitmap.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        // Recycled as soon as the pixels are copied; only the array is read after this.
        bitmap.recycle();

        double luminance = 0;
        for (int pixel : pixels) {
            // Alpha is ignored, so areas the drawable leaves transparent keep the new bitmap's
            // zero pixels and count as black.
            luminance += 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
        }
        // For example, an all-white sample averages 255 and is bright; an average of exactly 127.5
        // is not.
        return luminance / pixels.length > 127.5;
    }
}
