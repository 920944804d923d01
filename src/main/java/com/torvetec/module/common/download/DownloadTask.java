/*
 * Runs one HTTP GET on a pool thread. On a 200 answer it streams the body into path + ".tmp",
 * reports progress per chunk, then renames that file onto path. Any other status, a failed rename
 * or an exception ends the task as failed. The outcome and running are written under the task's
 * lock, which setListener also takes, so a listener either arrives while the task still runs or
 * sees the whole outcome replayed.
 */
package com.torvetec.module.common.download;

import com.torvetec.module.framework.base.model.remote.net.HostSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file download: fetches url into path (through a ".tmp" file) and reports to its listener on
 * the download thread.
 */
public class DownloadTask implements Runnable {

    public interface DownloadListener {
        void onProgress(long taskId, long current, long total);

        void onComplete(long taskId);

        void onFailed(long taskId, int statusCode, String reasonString);
    }

    private final long id;
    private final String url;
    private final String path;
    /**
     * volatile, so the download thread sees a listener set later from another thread without
     * locking on every chunk.
     */
    private volatile DownloadListener listener;
    private volatile boolean running = true;
    private boolean completed;
    private int failCode;
    private String failReason;

    DownloadTask(long id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    /**
     * A listener set after the task ended still hears how it ended.
     */
    public synchronized void setListener(DownloadListener listener) {
        this.listener = listener;
        if (listener != null && !running) {
            if (completed) {
                listener.onComplete(id);
            } else {
                listener.onFailed(id, failCode, failReason);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        File target = new File(path);
        File tmp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            conn = (HttpURLConnection) new URL(HostSettings.resolve(url)).openConnection();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(code, conn.getResponseMessage());
                return;
            }
            // This is -1 when the server gives no length; progress then reports total equal to
            // current, e.g. 8192 of 8192 after the first chunk.
            long total = conn.getContentLength();
            long current = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    current += n;
                    DownloadListener l = listener;
                    if (l != null) {
                        l.onProgress(id, current, total > 0 ? total : current);
                    }
                }
            }
            // Any old file at path is deleted before the temp file is renamed onto it; if the
            // rename still fails, the task fails with code -1.
            target.delete();
            if (!tmp.renameTo(target)) {
                fail(-1, "rename failed");
                return;
            }
            DownloadListener l;
            // A listener set before this block is read here, and one set after it finds running
            // false and is replayed by setListener.
            synchronized (this) {
                completed = true;
                running = false;
                l = listener;
            }
            if (l != null) {
                l.onComplete(id);
            }
        } catch (Exception e) {
            // The partial temp file is removed; a null exception message becomes the reason
            // "null".
            tmp.delete();
            fail(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The HTTP status, or -1 for a failed rename or an exception, is kept so setListener can
     * replay it.
     */
    private void fail(int code, String reason) {
        DownloadListener l;
        synchronized (this) {
            failCode = code;
            failReason = reason;
            running = false;
            l = listener;
        }
        if (l != null) {
            l.onFailed(id, code, reason);
        }
    }
}
