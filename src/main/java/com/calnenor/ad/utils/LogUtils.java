package com.calnenor.ad.utils;

/**
 * Log calls of the app's modules, passed to the commerce SDK's log (one switch for all).
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        com.cs.bd.commerce.util.LogUtils.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        com.cs.bd.commerce.util.LogUtils.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        com.cs.bd.commerce.util.LogUtils.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.cs.bd.commerce.util.LogUtils.e(tag, msg);
    }
}
