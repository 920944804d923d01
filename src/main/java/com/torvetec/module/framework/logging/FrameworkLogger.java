/*
 * Keeps one process-wide on/off flag for framework logging, set through setEnabled.
 */
package com.torvetec.module.framework.logging;

/**
 * The framework's log switch.
 */
public class FrameworkLogger {

    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
