/*
 * Runs background tasks through one process-wide instance and counts how many are in flight, so
 * callers can refuse new work while one is running. execute subscribes on the io scheduler,
 * delivers on the main thread and keeps each subscription in a shared CompositeDisposable; cancel
 * disposes them all and resets the count.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.manager;

import android.content.Context;
import android.widget.Toast;

import com.magicwallpaper.camera.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the detail page's save/share/set tasks one at a time, off the main thread, with results
 * back on it.
 */
public class WallpaperTaskManager {

    private static WallpaperTaskManager instance;

    private final Context appContext;
    private final CompositeDisposable tasks = new CompositeDisposable();
    /**
     * Raised when a task starts and lowered by doFinally on the main thread after the task's
     * callback has run, so inside onSuccess or onError the finishing task still counts as running.
     */
    private int running;

    private WallpaperTaskManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized WallpaperTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperTaskManager(context);
        }
        return instance;
    }

    public <T> void execute(Single<T> task, Consumer<T> onSuccess, Consumer<Throwable> onError) {
        running++;
        tasks.add(task.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> running--)
                .subscribe(onSuccess, onError));
    }

    /**
     * @param showTip tells the user to wait when a task is running
     */
    public boolean hasRunningTask(boolean showTip) {
        if (running > 0 && showTip) {
            Toast.makeText(appContext, R.string.wallpaper_task_running, Toast.LENGTH_SHORT).show();
        }
        return running > 0;
    }

    public void cancel() {
        tasks.clear();
        // Reset after clear so that no disposed task is left counted.
        running = 0;
    }
}
