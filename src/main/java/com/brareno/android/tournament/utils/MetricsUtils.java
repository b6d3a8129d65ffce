/*
 * Converts density-independent pixels to physical pixels using the display metrics. The cast
 * truncates, so 3 dp at density 1.5 gives 4.5, returned as 4.
 */
package com.brareno.android.tournament.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class MetricsUtils {

    public static final int dpIntoPixels(Context context, int dpValue) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
    }
}
