/*
 * Encodes a bitmap as JPEG at quality 100 into a path and creates missing parent folders. It
 * throws IOException when the folder cannot be made or encoding fails.
 */
package com.torvetec.module.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap files.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as a JPEG file, creating its folder when missing.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // A bare file name has no parent, so no folder is created.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Cannot encode " + path);
            }
        }
    }
}
