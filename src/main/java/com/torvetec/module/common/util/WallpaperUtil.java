/*
 * Each public method picks the wallpaper to replace with WallpaperManager flags and shares one
 * Single that does the blocking set off the main thread. Errors such as IOException reach the
 * subscriber through onError, not as false.
 */
package com.torvetec.module.common.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets a picture as the home screen and/or lock screen wallpaper on the io scheduler; true
 * arrives on the main thread once it is set.
 */
public class WallpaperUtil {

    public static Single<Boolean> setWallpaper(Context context, Bitmap bitmap) {
        return set(context, bitmap, WallpaperManager.FLAG_SYSTEM);
    }

    public static Single<Boolean> setLockScreen(Context context, Bitmap bitmap) {
        return set(context, bitmap, WallpaperManager.FLAG_LOCK);
    }

    public static Single<Boolean> setBoth(Context context, Bitmap bitmap) {
        return set(context, bitmap, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    private static Single<Boolean> set(Context context, Bitmap bitmap, int which) {
        // The application context is captured, so the pending Single holds no activity.
        final Context appContext = context.getApplicationContext();
        return Single.fromCallable(() -> {
            WallpaperManager manager = WallpaperManager.getInstance(appContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the flag chooses home, lock or both; the null crop rect means the
                // whole bitmap, and true allows the wallpaper to be backed up.
                manager.setBitmap(bitmap, null, true, which);
            } else {
                // Below API 24 the manager takes no flags, so the home screen wallpaper is set
                // whatever which says.
                manager.setBitmap(bitmap);
            }
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
