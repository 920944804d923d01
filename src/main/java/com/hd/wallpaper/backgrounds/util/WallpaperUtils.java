/*
 * Wallpaper file locations and per-item flags. Unlock and like marks are booleans in the private
 * "wallpaper_state" preferences, keyed by prefix and map id. Reads are wrapped in
 * Single.fromCallable so that they run when subscribed, on whatever scheduler the caller picks.
 * Writes use apply. Saved files are named from the map id and go in the public Downloads
 * directory, with .mp4 or .jpg picked by getFileName.
 */
package com.hd.wallpaper.backgrounds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.bean.ContentInfoBean;

import java.io.File;

import io.reactivex.Single;

/**
 * Where wallpapers are saved, and the like and unlock marks kept per map id.
 */
public class WallpaperUtils {

    /**
     * All flags share this one preferences file, so the prefixes keep the key sets apart.
     */
    private static final String PREFS = "wallpaper_state";

    public static boolean isLiveWallpaperSupported() {
        // API 16 (Jelly Bean) and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static Single<Boolean> isUnlocked(Context context, int mapId) {
        // Key example: map id 42 reads "unlock_42". A map id with no key gives false.
        return Single.fromCallable(() -> prefs(context).getBoolean("unlock_" + mapId, false));
    }

    public static void setUnlocked(Context context, int mapId) {
        // Only ever sets true; nothing here removes an unlock.
        prefs(context).edit().putBoolean("unlock_" + mapId, true).apply();
    }

    public static Single<Boolean> isLiked(Context context, int mapId) {
        // Same scheme with the "like_" prefix, for example "like_42".
        return Single.fromCallable(() -> prefs(context).getBoolean("like_" + mapId, false));
    }

    public static void setLiked(Context context, int mapId, boolean liked) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs(context).edit().putBoolean("like_" + mapId, liked).apply();
    }

    public static boolean isDownloaded(Context context, ContentInfoBean bean) {
        // True only for the file type getFileName picks now, so a saved .jpg is not found when the
        // .mp4 name is chosen.
        return fileExists(context, getFileName(context, bean));
    }

    /**
     * The file an item is saved as: its video where live wallpapers are supported, else its image.
     */
    public static String getFileName(Context context, ContentInfoBean bean) {
        // The .mp4 is picked only when live wallpapers are supported and the bean has a non-empty
        // video URL.
        return getFileName(bean, isLiveWallpaperSupported() && !TextUtils.isEmpty(bean.getVideoUrl()));
    }

    public static String getFileName(ContentInfoBean bean, boolean video) {
        // For example, map id 7 gives "wallpaper_7.mp4" for a video or "wallpaper_7.jpg" for an
        // image.
        return "wallpaper_" + bean.getMapid() + (video ? ".mp4" : ".jpg");
    }

    public static boolean fileExists(Context context, String fileName) {
        return getFile(fileName).exists();
    }

    public static File getFile(String fileName) {
        // The same file name always maps to the same path, so a second save of an item overwrites
        // the first.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
