// Stand-in for the closed com.cs.bd utils FileUtils.
package com.cs.bd.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the directory and everything in it.
     */
    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
