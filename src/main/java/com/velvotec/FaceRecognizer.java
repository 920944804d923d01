/*
 * Static facade over one shared OptimizationRecognize. init builds it once from a context and
 * callback. setMode, isReady and recognize delegate to it, and each throws
 * IllegalArgumentException if init has not run. recognize converts a Bitmap into a packed array of
 * three bytes per pixel and passes it with the width and height.
 */
package com.velvotec;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvotec.face.OptimizationRecognize;

import java.nio.ByteBuffer;

/**
 * 真人检测SDK对外接口
 *
 */
public class FaceRecognizer {

    /**
     * volatile so the double-checked lock in init publishes a fully built recognizer to other
     * threads.
     */
    private static volatile OptimizationRecognize recognizer;

    /**
     * 初始化**
     */
    public static void init(Context context, OptimizationRecognize.Callback callback) {
        // Double-checked lock, so only the first init call builds the recognizer. Later calls
        // keep the first context and callback.
        if (recognizer == null) {
            synchronized (FaceRecognizer.class) {
                if (recognizer == null) {
                    recognizer = new OptimizationRecognize(context, callback);
                }
            }
        }
    }

    /**
     * 设置模式
     */
    public static void setMode(int mode) {
        // Throws until init has built the recognizer.
        checkInitialized();
        recognizer.setMode(mode);
    }

    /**
     * 是否初始化成功
     */
    public static boolean isReady() {
        checkInitialized();
        return recognizer.isReady();
    }

    private static void checkInitialized() {
        if (recognizer == null) {
            // An unchecked exception, so callers need no try block but get a clear failure if they
            // skip init.
            throw new IllegalArgumentException("please invoke this method after init()");
        }
    }

    /**
     * 识别是否是真人
     */
    public static int recognize(Bitmap bitmap) {
        checkInitialized();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The buffer is sized from getByteCount, and the loop below assumes four bytes per pixel.
        // For example, a 100x50 bitmap gives 20,000 bytes in and 15,000 out.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());//32 bit 4 byte
        bitmap.copyPixelsToBuffer(byteBuffer);
        byte[] rgba = byteBuffer.array();
        byte[] rgb = new byte[rgba.length / 4 * 3];
        // Keeps the first three bytes of each 4-byte pixel and drops the fourth; for pixel i = 2,
        // source bytes 8..10 go to 6..8.
        for (int i = 0, length = rgba.length / 4; i < length; i++) {
            rgb[i * 3 + 0] = rgba[i * 4 + 0];
            rgb[i * 3 + 1] = rgba[i * 4 + 1];
            rgb[i * 3 + 2] = rgba[i * 4 + 2];
        }
        return recognizer.recognize(rgb, w, h);
    }
}
