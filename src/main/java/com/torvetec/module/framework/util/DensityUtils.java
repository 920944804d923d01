package com.torvetec.module.framework.util;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the system display density.
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
