/*
 * Reacts to close-system-dialogs broadcasts according to their reason extra. A home-key reason
 * reports an analytics event and notifies AppManager; a recent-apps reason is only timestamped.
 * Each reason is debounced separately: a repeat within 500 ms of the previous one is dropped, but
 * it still moves that reason's timestamp forward.
 */
package com.hd.wallpaper.backgrounds;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hd.wallpaper.backgrounds.app.AppManager;
import com.torvetec.module.common.analytics.AnalyticsReporter;

public class HomeMenuBtnListener extends BroadcastReceiver {
    private String activityName;
    private long lastHomeKeyTime;
    private long lastRecentAppsTime;
    private static HomeMenuBtnListener instance;

    public HomeMenuBtnListener() {
        HomeMenuBtnListener.instance = this;
    }

    public void setCurrentActivity(Activity activity) {
        if (activity == null) {
            activityName = null;
        } else {
            // Only the class name is kept, not the Activity itself.
            activityName = activity.getClass().getName();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long time = System.currentTimeMillis();
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if (reason != null) {
                if ("homekey".equals(reason)) {
                    //              home键
                    if (Math.abs(time - lastHomeKeyTime) <= 500) {
                        // Updating the time on a dropped repeat means a steady stream of presses
                        // never passes the check. For presses at 0, 400 and 800 ms after the
                        // first, only the first is reported, because each gap is under 500.
                        lastHomeKeyTime = time;
                        return;
                    }
                    AnalyticsReporter.reportMainHome();
                    // The previous press time is passed, not the current one; on the first press
                    // it is 0, since the field starts at 0.
                    AppManager.onHomeKeyPressed(lastHomeKeyTime);
                    lastHomeKeyTime = time;
                } else if ("recentapps".equals(reason)) {
                    //多任务键
                    if (Math.abs(time - lastRecentAppsTime) <= 500) {
                        lastRecentAppsTime = time;
                        return;
                    }
                    // Nothing beyond the timestamp happens for recent apps.
                    lastRecentAppsTime = time;
                }
            }
        }
    }
}
