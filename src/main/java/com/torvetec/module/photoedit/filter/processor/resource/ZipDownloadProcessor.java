/*
 * Supplies overlay art that arrives as a zip. startDownload asks DownloadManager to fetch the
 * resource named by resourceKey into a file under the filters storage directory, and registers
 * this object as the task's listener. When the download completes, the zip is unpacked into a
 * sibling directory, and decodeArt then reads the art from there for the parent's screen-sized
 * overlay. Progress, completion and failure are re-posted through TaskExecutor to an optional
 * outer listener. Extraction state is judged only by whether the extract directory exists, while
 * failed and downloadId track the latest attempt.
 */
package com.torvetec.module.photoedit.filter.processor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.commerce.util.zip.ZipFilesUtils;
import com.torvetec.module.common.download.DownloadManager;
import com.torvetec.module.common.download.DownloadTask;
import com.torvetec.module.common.download.DownloadTask.DownloadListener;
import com.torvetec.module.common.util.FileNameUtil;
import com.torvetec.module.common.storage.StoragePaths;
import com.torvetec.module.framework.task.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * 用于下载Zip并解压到本地滤镜目录的Processor
 */
public class ZipDownloadProcessor extends ScreenSizedProcessor implements DownloadListener {
    private Context context;
    private String resourceKey;
    /**
     * -1 means no download has been started; isDownloading and release look up the task by this
     * id.
     */
    private long downloadId = -1;
    private boolean failed = false;
    private DownloadListener listener;


    /**
     * 构造方法
     * @param context 上下文
     * @param id Processor的Id
     * @param name 滤镜名字
     * @param iconUri 封面图的Uri
     * @param resourceKey 下载资源的key
     * @param level 滤镜等级
     */
    public ZipDownloadProcessor(Context context, int id, String name, String iconUri, String resourceKey, int level) {
        super(context, id, name, iconUri, level);
        this.context = context;
        this.resourceKey = resourceKey;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void startDownload() {
        // isExtracted checks only that the directory exists, so a directory left from an earlier
        // run also counts as done.
        if (isExtracted() || isDownloading()) {
            // 已解压完毕 或是正在下载 忽略重复操作
            return;
        }
        // Cleared here so that isFailed reflects only the new attempt.
        failed = false;
        downloadId = DownloadManager.startDownload(context, resourceKey, getDownloadPath());
        DownloadManager.setListener(downloadId, this);
    }

    public boolean isDownloading() {
        return downloadId == -1 ? false : DownloadManager.getTask(downloadId).isRunning();
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isExtracted() {
        return FileUtil.isFileExist(getExtractDirPath());
    }

    @Override
    public void onProgress(long taskId, long current, long total) {
        if (listener != null) {
            // The listener is checked again inside notifyProgress when the posted task runs,
            // because release may have cleared it in the meantime.
            TaskExecutor.getInstance().post(() -> notifyProgress(taskId, current, total));
        }
    }

    private void notifyProgress(long taskId, long current, long total) {
        if (listener != null) {
            listener.onProgress(taskId, current, total);
        }
    }

    @Override
    public void onComplete(long taskId) {
        try {
            // Unpacking runs on whichever thread delivers onComplete, and it finishes before the
            // outer listener is told.
            ZipFilesUtils.upZipFile(new File(getDownloadPath()), getExtractDirPath());
        } catch (IOException e) {
            // After this branch onComplete is still forwarded, so callers tell a good result from
            // a bad one through isExtracted.
            FileUtil.delFile(getExtractDirPath());  // 解压失败清除文件
        }

        if (listener != null) {
            TaskExecutor.getInstance().post(() -> notifyFinished(taskId));
        }
    }

    private void notifyFinished(long taskId) {
        if (listener != null) {
            listener.onComplete(taskId);
        }
    }

    @Override
    public void onFailed(long taskId, int statusCode, String reasonString) {
        failed = true;
        if (listener != null) {
            TaskExecutor.getInstance().post(() -> notifyFailed(taskId, statusCode, reasonString));
        }
    }

    private void notifyFailed(long taskId, int statusCode, String reasonString) {
        if (listener != null) {
            listener.onFailed(taskId, statusCode, reasonString);
        }
    }

    /**
     * The art image is the first file, by name, unzipped into the extract directory.
     */
    @Override
    protected Bitmap decodeArt(BitmapFactory.Options options) {
        // Only plain files directly inside the directory count; subdirectories are skipped, and
        // listFiles gives null when the directory is missing.
        File[] files = new File(getExtractDirPath()).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return null;
        }
        // File sorts by path name, so with a.png and b.png the art is a.png, whatever order
        // listFiles returned.
        Arrays.sort(files);
        return BitmapFactory.decodeFile(files[0].getPath(), options);
    }

    private String getDownloadPath() {
        // The key goes through FileNameUtil.toFileName before it is joined to the obb filters
        // directory.
        return StoragePaths.obbDir + File.separator + StoragePaths.filtersDir + File.separator
                + FileNameUtil.toFileName(resourceKey);
    }

    private String getExtractDirPath() {
        // The extract directory is the download path with "DIR" appended, so each key gets its own
        // pair of paths.
        return getDownloadPath() + "DIR";
    }

    @Override
    public void release() {
        // Unhooks this processor from a task that may still be running, so late callbacks no
        // longer reach it.
        DownloadTask task = DownloadManager.getTask(downloadId);
        if (task != null) {
            task.setListener(null);
        }
        listener = null;
        context = null;
    }
}
