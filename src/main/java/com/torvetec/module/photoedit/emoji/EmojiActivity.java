package com.torvetec.module.photoedit.emoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.torvetec.module.photoedit.crop.CropActivity;

/**
 * Sticker screen: shows the picture with a smiley sticker in its middle; OK saves it and returns
 * its Uri (RESULT_OK) to the caller.
 */
public class EmojiActivity extends CropActivity {

    public static void start(Activity activity, Uri uri, int fromType, int requestCode) {
        activity.startActivityForResult(new Intent(activity, EmojiActivity.class)
                .setData(uri).putExtra("key_from", fromType), requestCode);
    }

    @Override
    protected Bitmap edit(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float radius = Math.min(result.getWidth(), result.getHeight()) / 8f;
        float x = result.getWidth() / 2f;
        float y = result.getHeight() / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(x - radius / 3, y - radius / 4, radius / 8, paint);
        canvas.drawCircle(x + radius / 3, y - radius / 4, radius / 8, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 10);
        canvas.drawArc(x - radius / 2, y - radius / 4, x + radius / 2, y + radius / 2, 20, 140, false, paint);
        return result;
    }
}
