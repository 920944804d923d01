package com.calnenor.ad.utils;

/**
 * The same log as {@link LogUtils}, under the names some modules use.
 */
public final class LogUtils2 {
    private LogUtils2() {
    }

    public static void debug(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        LogUtils.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtils.e(tag, msg);
    }
}
