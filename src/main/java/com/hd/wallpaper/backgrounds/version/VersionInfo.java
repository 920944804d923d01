/*
 * Fixed snapshot of a VersionResponse, taken when the object is built. fetchTime is stamped at
 * construction, and isValid measures age from it, so a cached copy expires after 8 hours. The
 * popup type and the show limit are copied into a DialogConfig that is made with the object and
 * never replaced.
 */
package com.hd.wallpaper.backgrounds.version;

import android.text.format.DateUtils;

import com.base.update.version.VersionResponse;

/**
 * The server's answer to a version check, valid for 8 hours after it was fetched.
 */
public class VersionInfo {

    public final int versionCode;
    public final String versionName;
    public final String description;
    private final boolean forceUpgrade;
    private final String replaceUrl;
    /**
     * The reference is final, but its fields are public and can still be changed.
     */
    private final DialogConfig dialogConfig = new DialogConfig();
    /**
     * Stamped when the object is built, not when the server answered.
     */
    private final long fetchTime = System.currentTimeMillis();

    public VersionInfo(VersionResponse response) {
        versionCode = response.getVersionCode();
        versionName = response.getVersionName();
        description = response.getDescription();
        forceUpgrade = response.isForceUpgrade();
        replaceUrl = response.getReplaceUrl();
        dialogConfig.popupType = response.getPopupType();
        dialogConfig.maxShowCount = response.getMaxShowCount();
    }

    public boolean isValid() {
        // DAY_IN_MILLIS / 3 = 86,400,000 / 3 = 28,800,000 ms, which is 8 hours. An object exactly
        // 8 hours old is no longer valid.
        return System.currentTimeMillis() - fetchTime < DateUtils.DAY_IN_MILLIS / 3;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public String getReplaceUrl() {
        return replaceUrl;
    }

    public DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    /**
     * popupType 0 allows the automatic prompt, at most maxShowCount times.
     */
    public static class DialogConfig {
        /**
         * Copied from the response without checks.
         */
        public int popupType;
        public int maxShowCount;
    }
}
