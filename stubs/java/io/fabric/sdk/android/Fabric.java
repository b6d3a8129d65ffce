/*
 * Stand-in for Fabric (io.fabric.sdk.android), which is not served by any registry. Written from
 * the app's call only; it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
