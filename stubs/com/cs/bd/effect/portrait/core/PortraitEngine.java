// Stand-in for the closed portrait SDK's engine (com.cs.bd.effect.portrait): a local cut-out that clears the
// pixels close to the photo's border colour (taken as the background) and keeps the rest as the person.
package com.cs.bd.effect.portrait.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cs.bd.effect.portrait.core.result.PortraitResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortraitEngine {

    private static final int MAX_SIDE = 1280;
    private static final int THRESHOLD = 60;

    private static PortraitEngine instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized PortraitEngine getInstance(Context context) {
        if (instance == null) {
            instance = new PortraitEngine();
        }
        return instance;
    }

    /** Cuts the person out on a worker thread and posts the result once. */
    public LiveData<PortraitResult> process(final Bitmap bitmap) {
        final MutableLiveData<PortraitResult> data = new MutableLiveData<>();
        worker.execute(() -> data.postValue(new PortraitResult(cutOut(bitmap))));
        return data;
    }

    private static Bitmap cutOut(Bitmap src) {
        if (src == null || src.isRecycled() || src.getWidth() == 0 || src.getHeight() == 0) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);

        // Background colour: the mean of the border pixels.
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x += (y == 0 || y == h - 1) ? 1 : Math.max(1, w - 1)) {
                int c = px[y * w + x];
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);

        int kept = 0;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int d = Math.abs(Color.red(c) - br) + Math.abs(Color.green(c) - bg) + Math.abs(Color.blue(c) - bb);
            if (d < THRESHOLD) {
                px[i] = Color.TRANSPARENT;
            } else {
                kept++;
            }
        }
        if (kept == 0) {
            return null;
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        out.setHasAlpha(true);
        return out;
    }
}
