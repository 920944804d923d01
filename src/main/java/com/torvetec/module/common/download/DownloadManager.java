/*
 * Hands out increasing ids starting at 1 and registers each task in a concurrent map. Each task
 * then runs on a pool of three threads, so at most three downloads run at once and later ones wait
 * in the queue. Tasks stay in the map after they end.
 */
package com.torvetec.module.common.download;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Starts downloads on a small thread pool and keeps their tasks by id.
 */
public class DownloadManager {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Map<Long, DownloadTask> TASKS = new ConcurrentHashMap<>();

    public static long startDownload(Context context, String url, String path) {
        long id = NEXT_ID.getAndIncrement();
        DownloadTask task = new DownloadTask(id, url, path);
        TASKS.put(id, task);
        EXECUTOR.execute(task);
        return id;
    }

    /**
     * A listener set on a task that has already ended still gets its outcome; an unknown id is
     * ignored.
     */
    public static void setListener(long id, DownloadTask.DownloadListener listener) {
        DownloadTask task = TASKS.get(id);
        if (task != null) {
            task.setListener(listener);
        }
    }

    public static DownloadTask getTask(long id) {
        return TASKS.get(id);
    }
}
