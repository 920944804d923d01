package com.hd.wallpaper.backgrounds.version.dialog;

import android.app.Activity;

import com.hd.wallpaper.backgrounds.version.VersionInfo;

/**
 * What the update dialog shows, where, and which check ("1" automatic, otherwise manual) asked for it.
 */
public class UpdateDialogSource {
    final Activity activity;
    final VersionInfo versionInfo;
    final String from;

    public UpdateDialogSource(Activity activity, VersionInfo versionInfo, String from) {
        this.activity = activity;
        this.versionInfo = versionInfo;
        this.from = from;
    }
}
