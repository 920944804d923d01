/*
 * Saves and reads the live wallpaper's source Uri, stored as a string under one fixed key in a
 * preference store named "simplelivewallpaper".
 */
package com.hd.wallpaper.backgrounds.livewallpaper;

import android.content.Context;
import android.net.Uri;

import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

public class LiveWallpaperPrefs extends BaseSpModel {

    public LiveWallpaperPrefs(Context context) {
        super(context, "simplelivewallpaper", 666);
    }

    public void setWallpaperUri(Uri entry) {
        // Stores the Uri's string form, so entry must not be null.
        putString("SimpleLiveWallpaperModel_Wallpaper_uri", entry.toString());
    }

    public Uri getWallpaperUri() {
        // When nothing has been saved, the empty default string is parsed instead of null being
        // returned.
        return Uri.parse(getString("SimpleLiveWallpaperModel_Wallpaper_uri", ""));
    }
}
