/*
 * Holds mutable static path strings for app storage. Absolute paths are built from the external
 * storage root when the class loads, some entries are bare names or relative sub-paths, and obbDir
 * stays null until initObbDir runs.
 */
package com.torvetec.module.common.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StoragePaths {

    public static String appDirName = "TorveTec";

    /**
     * Computed once when the class loads, so changing appDirName afterwards updates neither this
     * nor the paths built from it.
     */
    public static String appRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appDirName;

    public static String tmpDirName = "tmp";
    public static String worksDirName = "works";
    public static String bannerDirName = "subscription/banner";

    // 旧的临时文件目录
    public static String oldTmpDir = "tmp/old";
    // 临时文件目录
    public static String sketchDir = "tmp/sketch";
    // 临时视频文件目录
    public static String videoTmpDir = "tmp/video";
    // 滤镜
    public static String filtersDir = "filters";
    /**
     * 壁纸下载保存路径
     */
    public static String downloadWallpaperDir = appRootDir + File.separator + "download" + File.separator + "wallpaper";

    public static String obbDir;

    /**
     * Unlike the other paths, this one ends with a separator, so a file name can be appended
     * directly.
     */
    public static String storyExportDir = appRootDir + File.separator + "story" + File.separator + "export" + File.separator;//导出保存路径

    /**
     * 初始化 obb 目录路径
     */
    public static void initObbDir(Context context){
        // Falls back to <external storage>/Android/obb/<package> when the system returns no OBB
        // directory.
        if (context.getObbDir() == null) {
            obbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "obb" + File.separator + context.getPackageName();
        } else {
            obbDir = context.getObbDir().getAbsolutePath();
        }
    }
}
