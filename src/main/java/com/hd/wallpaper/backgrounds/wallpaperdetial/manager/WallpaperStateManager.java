package com.hd.wallpaper.backgrounds.wallpaperdetial.manager;

import android.content.Context;

/**
 * Whether the detail page takes wallpaper actions yet: enabled once its first data has settled,
 * and back to disabled when the page is gone.
 */
public class WallpaperStateManager {

    private static WallpaperStateManager instance;

    private boolean enabled;

    public static synchronized WallpaperStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperStateManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void release() {
        synchronized (WallpaperStateManager.class) {
            enabled = false;
            instance = null;
        }
    }
}
