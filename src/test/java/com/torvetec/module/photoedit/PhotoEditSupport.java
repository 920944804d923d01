package com.torvetec.module.photoedit;

import static com.calnenor.ad.commerce.AdTestSupport.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What the photo-edit tests share: a picture with faces, tapping a text.
 */
public final class PhotoEditSupport {
    private PhotoEditSupport() {
    }

    /** A 400x600 JPEG with the given number of skin-coloured ovals on blue. */
    public static Uri photo(int faces) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 60, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 138));
        for (int i = 0; i < faces; i++) {
            float left = 400f * i / faces + 20;
            canvas.drawOval(left, 200, left + 400f / faces - 40, 420, skin);
        }
        return jpeg(bitmap, "photo" + faces);
    }

    /** The picture as a JPEG file in the app's cache, as a picked photo arrives. */
    public static Uri jpeg(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the shown view with the text, once there, or the nearest parent that takes taps. */
    public static void clickText(Activity activity, String text) throws InterruptedException {
        waitUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
