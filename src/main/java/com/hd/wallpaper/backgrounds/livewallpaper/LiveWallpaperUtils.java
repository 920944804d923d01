package com.hd.wallpaper.backgrounds.livewallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

/**
 * Tells whether this app's live wallpaper service is the one the system shows.
 */
public class LiveWallpaperUtils {

    private static final LiveWallpaperUtils INSTANCE = new LiveWallpaperUtils();

    public static LiveWallpaperUtils getInstance() {
        return INSTANCE;
    }

    /**
     * True when the current wallpaper is a live wallpaper of this app.
     */
    public boolean isLiveWallpaperSet(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && context.getPackageName().equals(info.getPackageName());
    }

    /**
     * True when the current wallpaper is SimpleLiveWallpaperService.
     */
    public boolean isCurrentWallpaper(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && SimpleLiveWallpaperService.class.getName().equals(info.getServiceName())
                && context.getPackageName().equals(info.getPackageName());
    }
}
