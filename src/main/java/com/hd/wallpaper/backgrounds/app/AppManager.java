package com.hd.wallpaper.backgrounds.app;

import android.content.Context;

import com.torvetec.module.common.analytics.AnalyticsReporter;

/**
 * Times the app's use: from the splash start to leaving by the Home key or by exiting.
 */
public class AppManager {

    private static long startDate;

    public static void setStartDate(long time) {
        startDate = time;
    }

    /**
     * Reports the use since the start, or since the previous Home press when that came later.
     */
    public static void onHomeKeyPressed(long lastPressTime) {
        if (startDate > 0) {
            AnalyticsReporter.reportAppUseDuration(System.currentTimeMillis() - Math.max(startDate, lastPressTime));
        }
    }

    /**
     * Reports the use since the start; the next start sets a new date.
     */
    public static void exitApp() {
        if (startDate > 0) {
            AnalyticsReporter.reportAppUseDuration(System.currentTimeMillis() - startDate);
            startDate = 0;
        }
    }

    /**
     * Long press on the home indicator: nothing is attached to it.
     */
    public static void handleLongClick(Context context) {
    }
}
