package com.hd.wallpaper.backgrounds.livewallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * The host's wallpaper service for tests: Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class
 * (WallpaperDescription), so WallpaperManager cannot load at sdk 35 with it. Keeps what was set on which screen and
 * the live wallpaper the "system" shows.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    public static Bitmap home;
    public static Bitmap lock;
    public static WallpaperInfo liveWallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        Bitmap bitmap = BitmapFactory.decodeStream(data);
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            home = bitmap;
        }
        if ((which & WallpaperManager.FLAG_LOCK) != 0) {
            lock = bitmap;
        }
        return 1;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return liveWallpaper;
    }


    public static void reset() {
        home = null;
        lock = null;
        liveWallpaper = null;
    }
}
