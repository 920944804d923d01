package com.torvetec.module.framework.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background pool (execute) or on the main thread (post, postDelayed,
 * runOnMainThread).
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    /**
     * The name is given to the thread while it runs the task.
     */
    public void execute(Runnable task, String name) {
        pool.execute(() -> {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            thread.setName(name);
            try {
                task.run();
            } finally {
                thread.setName(oldName);
            }
        });
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts.
     */
    public void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }
}
