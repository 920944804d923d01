/*
 * Display sizes in pixels, read from the context's resources. Sizes of the system navigation bar
 * come from framework resources looked up by name.
 */
package com.hd.wallpaper.backgrounds.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen and system bar sizes in pixels.
 */
public class DisplayUtils {

    /**
     * The current display metrics, so the width changes with orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, so the check below
        // treats that as "no bar".
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the dimension resource is missing. For example, a value of 48dp at
        // density 3 gives 144 pixels.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
