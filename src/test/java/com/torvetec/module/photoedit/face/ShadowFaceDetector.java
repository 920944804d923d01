/*
 * Replaces the platform FaceDetector for Robolectric. The constructor does nothing, and findFaces
 * samples the bitmap on a 48x48 grid, marks skin-coloured cells and counts connected regions of at
 * least 4 cells, capped at the array length.
 */
package com.torvetec.module.photoedit.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the platform face detector (native code the host lacks): counts the separate
 * skin-coloured regions of the picture, one face each.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    private static final int GRID = 48;

    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        boolean[][] skin = new boolean[GRID][GRID];
        for (int x = 0; x < GRID; x++) {
            for (int y = 0; y < GRID; y++) {
                // Samples one pixel per cell. For a 400-wide picture, column 47 reads x =
                // 47*400/48 = 391.
                int c = bitmap.getPixel(x * bitmap.getWidth() / GRID, y * bitmap.getHeight() / GRID);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // The skin colour of PhotoEditSupport (224,172,138) passes, with r - b = 86. The
                // blue background (30,60,160) fails because red is not above 95.
                skin[x][y] = r > 95 && g > 40 && b > 20 && r > g && g > b && r - b > 15;
            }
        }
        int count = 0;
        for (int x = 0; x < GRID; x++) {
            for (int y = 0; y < GRID; y++) {
                // fill clears each cell it visits, so every region is counted once, from its first
                // cell found. Regions under 4 cells are ignored.
                if (fill(skin, x, y) >= 4) {
                    count++;
                }
            }
        }
        // The result is never more than faces.length, and the Face entries are left as passed in.
        return Math.min(count, faces.length);
    }

    private static int fill(boolean[][] skin, int x, int y) {
        if (x < 0 || y < 0 || x >= GRID || y >= GRID || !skin[x][y]) {
            return 0;
        }
        // Clearing the cell before recursing stops the fill from revisiting it. The four calls
        // below follow only horizontal and vertical neighbours.
        skin[x][y] = false;
        return 1 + fill(skin, x + 1, y) + fill(skin, x - 1, y) + fill(skin, x, y + 1) + fill(skin, x, y - 1);
    }
}
