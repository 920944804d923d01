package com.torvetec.module.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;

/**
 * Rounds chosen corners of a bitmap.
 */
public class ShapeUtils {

    /**
     * A copy of src whose corners in cornerMask (1 top left, 2 top right, 4 bottom left, 8 bottom
     * right) are cut to quarter circles of the radius; outside them it is transparent.
     */
    public static Bitmap createShapedBitmap(Bitmap src, int radius, int cornerMask) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        int[][] corners = {{1, 0, 0}, {2, w - radius, 0}, {4, 0, h - radius}, {8, w - radius, h - radius}};
        for (int[] corner : corners) {
            if ((cornerMask & corner[0]) == 0) {
                continue;
            }
            int left = corner[1];
            int top = corner[2];
            canvas.save();
            canvas.clipRect(left, top, left + radius, top + radius);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            float cx = left == 0 ? radius : w - radius;
            float cy = top == 0 ? radius : h - radius;
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.restore();
        }
        return result;
    }
}
