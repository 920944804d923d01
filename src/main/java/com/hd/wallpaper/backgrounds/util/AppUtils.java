package com.hd.wallpaper.backgrounds.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed package facts.
 */
public class AppUtils {

    /**
     * The version code of an installed package, 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
