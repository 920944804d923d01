package com.torvetec.module.photoedit.face;

import android.graphics.Bitmap;

/**
 * Counts the faces in a picture on the device with the platform face detector.
 */
public class FaceDetectManager {
    private static final int MAX_FACES = 5;
    private static final FaceDetectManager INSTANCE = new FaceDetectManager();

    public static FaceDetectManager getInstance() {
        return INSTANCE;
    }

    /**
     * The platform detector takes an RGB_565 picture of even width.
     */
    public int detectFaceCount(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1;
        Bitmap rgb = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb).drawBitmap(bitmap, 0, 0, null);
        android.media.FaceDetector detector = new android.media.FaceDetector(width, rgb.getHeight(), MAX_FACES);
        int count = detector.findFaces(rgb, new android.media.FaceDetector.Face[MAX_FACES]);
        rgb.recycle();
        return count;
    }
}
