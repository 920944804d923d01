// Stand-in for the closed com.cs.bd commerce SDK's LogUtils: writes to android.util.Log.
package com.cs.bd.commerce.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    /**
     * Follows the platform's loggable setting for the "LogUtils" tag.
     */
    public static boolean isShowLog() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String... msg) {
        Log.d(tag, String.join("", msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String... msg) {
        Log.w(tag, String.join("", msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
