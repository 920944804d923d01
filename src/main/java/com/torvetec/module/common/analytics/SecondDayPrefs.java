/*
 * Keeps one boolean in a private preference file named after this class, so
 * AnalyticsReporter.reportNextDayMain can remember across restarts that the next-day event was
 * already sent.
 */
package com.torvetec.module.common.analytics;

import android.content.Context;

import com.torvetec.module.common.CommonApplication;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

public class SecondDayPrefs extends BaseSpModel {
    /**
     * volatile makes sure the double-checked lock in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SecondDayPrefs instance = null;

    private static final String KEY_HAS_UPLOAD_SECOND_DAY_ENTER = "key_has_upload_second_day_enter_app";

    public static SecondDayPrefs getInstance() {
        if (instance == null) {
            synchronized (SecondDayPrefs.class) {
                if (instance == null) {
                    // Built from the application context, so the singleton holds no shorter-lived
                    // context.
                    instance = new SecondDayPrefs(CommonApplication.getApplication());
                }
            }
        }
        return instance;
    }

    private SecondDayPrefs(Context context) {
        super(context, SecondDayPrefs.class.getSimpleName(), Context.MODE_PRIVATE);
    }


    public boolean hasUploadedSecondDay() {
        // Returns false until markSecondDayUploaded has stored true.
        return getBoolean(KEY_HAS_UPLOAD_SECOND_DAY_ENTER, false);
    }

    public void markSecondDayUploaded() {
        putBoolean(KEY_HAS_UPLOAD_SECOND_DAY_ENTER, true);
    }
}
