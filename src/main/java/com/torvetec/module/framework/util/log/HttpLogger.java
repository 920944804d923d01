/*
 * Wraps android.util.Log debug, warning and error output behind one static flag; every call is
 * dropped while the flag is off.
 */
package com.torvetec.module.framework.util.log;

import android.util.Log;

/**
 * The app's switchable log. Off until setEnabled(true).
 */
public class HttpLogger {

    /**
     * volatile, so a switch made on one thread is seen by logging on others.
     */
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
