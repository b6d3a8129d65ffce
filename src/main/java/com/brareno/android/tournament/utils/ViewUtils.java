/*
 * Small drawable and background helpers: load a drawable sized to its intrinsic bounds, tint a
 * private copy of a drawable, and set a background with the call the running platform offers.
 */
package com.brareno.android.tournament.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

public class ViewUtils {

    public static Drawable loadDrawable(@NonNull Context context, int id) {
        Drawable d = context.getResources().getDrawable(id);
        // Bounds let the drawable be drawn where no view sizes it; a drawable without an intrinsic
        // size reports -1 for it.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    /**
     * This returns a drawable instance mutated and colored to the spec'd color using PorterDuff.Mode.SRC_ATOP.
     */
    public static Drawable getColoredDrawable(@NonNull Context context, int sourceDrawableId, int color) {
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(sourceDrawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Helper to manage the pre/post Jellybean background setter.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if(isSdkBelow(Build.VERSION_CODES.JELLY_BEAN)) {
            view.setBackgroundDrawable(drawable);
        }
        else {
            view.setBackground(drawable);
        }
    }

    /**
     * Strictly lower: on API 16 with JELLY_BEAN (16) this is false, so setBackground uses
     * view.setBackground.
     */
    public static boolean isSdkBelow(int sdkInteger) {
        return (Build.VERSION.SDK_INT < sdkInteger);
    }
}
