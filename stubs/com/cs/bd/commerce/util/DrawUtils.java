// Stand-in for the closed com.cs.bd commerce SDK's DrawUtils: pixel/dip conversion.
package com.cs.bd.commerce.util;

import android.content.Context;

public class DrawUtils {

    private static float density = 1f;

    /**
     * Reads the display density used by the conversions.
     */
    public static void resetDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int px2dip(float px) {
        return (int) (px / density + 0.5f);
    }
}
