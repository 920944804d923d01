/*
 * Reuses the crop screen's load, show and save flow, but its edit() draws a sticker over the
 * centre of the full picture instead of cropping it.
 */
package com.torvetec.module.photoedit.emoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.crop.CropActivity;

/**
 * Sticker screen: shows the picture with a sticker in its middle; OK saves it and returns
 * its Uri (RESULT_OK) to the caller.
 */
public class EmojiActivity extends CropActivity {

    /**
     * Same extras as CropActivity.start but aimed at this class, since that method always opens
     * CropActivity.
     */
    public static void start(Activity activity, Uri uri, int fromType, int requestCode) {
        activity.startActivityForResult(new Intent(activity, EmojiActivity.class)
                .setData(uri).putExtra("key_from", fromType), requestCode);
    }

    @Override
    protected Bitmap edit(Bitmap source) {
        // Drawing needs a mutable bitmap, so a mutable ARGB_8888 copy is drawn on instead of the
        // source.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap sticker = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_emoji);
        // The sticker square's side is a quarter of the shorter picture side. For 1200x800 the
        // radius is 100, so the sticker fills x 500..700 and y 300..500.
        float radius = Math.min(result.getWidth(), result.getHeight()) / 8f;
        float x = result.getWidth() / 2f;
        float y = result.getHeight() / 2f;
        // A null source rect draws the whole sticker, stretched into the square; the filter flag
        // smooths the scaling.
        new Canvas(result).drawBitmap(sticker, null, new RectF(x - radius, y - radius, x + radius, y + radius),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
