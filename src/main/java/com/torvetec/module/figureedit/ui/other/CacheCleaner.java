package com.torvetec.module.figureedit.ui.other;

import java.io.File;

/**
 * Deletes the cached pictures an editor wrote, once they are older than the given age.
 */
public class CacheCleaner {

    public static void clearExpired(String dir, long maxAgeMs) throws Exception {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - maxAgeMs;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
