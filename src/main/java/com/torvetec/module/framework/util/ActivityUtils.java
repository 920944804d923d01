package com.torvetec.module.framework.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Page window set-up.
 */
public class ActivityUtils {

    /**
     * Lets the page draw under a translucent status bar.
     */
    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
