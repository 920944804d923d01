package com.torvetec.module.photoedit.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.torvetec.module.common.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Face helpers of the server effects: the copy that is checked and uploaded, the face count on the
 * device, and the local file and cloud key of an upload.
 */
public class FaceDetector {

    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * The copy to check and upload: the short side scaled to about 800 px, the scale never below 0.5.
     */
    public static Bitmap prepareBitmap(BitmapPool pool, Bitmap source) {
        float scale = 800.0f / Math.min(source.getWidth(), source.getHeight());
        return scaleBitmap(pool, source, scale < 0.5f ? 0.5f : scale);
    }

    public static Bitmap scaleBitmap(BitmapPool pool, Bitmap source, float scale) {
        int width = Math.max(1, (int) (source.getWidth() * scale));
        int height = Math.max(1, (int) (source.getHeight() * scale));
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / source.getWidth(), (float) height / source.getHeight());
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static int countFaces(Bitmap bitmap) {
        return FaceDetectManager.getInstance().detectFaceCount(bitmap);
    }

    /**
     * Cloud key of an upload, e.g. "image/face/20200317/8decae9fb7163d5d/1584412482419bm9W0MI.jpg".
     */
    public static String createFileKey(String type) {
        Random random = new Random();
        StringBuilder suffix = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            suffix.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return "image/" + type + "/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "/"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + "/"
                + System.currentTimeMillis() + suffix + ".jpg";
    }

    /**
     * MD5 of the file's bytes in hex, or null when it cannot be read.
     */
    public static String getFileHash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG to obbDir/subDir under the name of the file at path, or returns null.
     */
    public static File saveBitmap(Bitmap bitmap, String path, String subDir) {
        File file = new File(StoragePaths.obbDir + File.separator + subDir, new File(path).getName() + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
