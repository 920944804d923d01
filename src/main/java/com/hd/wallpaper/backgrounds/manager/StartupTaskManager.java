package com.hd.wallpaper.backgrounds.manager;

import android.content.Context;
import android.text.format.DateUtils;

import com.torvetec.module.common.storage.StoragePaths;
import com.torvetec.module.figureedit.ui.other.CacheCleaner;
import com.torvetec.module.framework.task.TaskExecutor;

import java.io.File;

/**
 * Start-up work that waits until the app is up: removes temporary pictures older than a day.
 */
public class StartupTaskManager {

    public static void runDelayedTasks(Context context) {
        TaskExecutor.getInstance().execute(() -> {
            try {
                CacheCleaner.clearExpired(StoragePaths.obbDir + File.separator + StoragePaths.tmpDirName, DateUtils.DAY_IN_MILLIS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
