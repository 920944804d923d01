package com.torvetec.module.photoedit.filter.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.R;

/**
 * Pass-through filter with id -1 and the name "Default": apply returns the source bitmap
 * unchanged, release does nothing, and its preview URI points at the bundled original drawable.
 */
public class OriginalFilterProcessor extends FilterProcessor {
    public OriginalFilterProcessor(Context context) {
        super(-1, "Default");
        // The preview comes from a drawable resource URI rather than from applying the filter.
        setFileUri(Uri.parse(ImageLoader.getResourceUri(context, R.drawable.original)));
    }

    @Override
    public Bitmap apply(BitmapPool bitmapPool, Bitmap sourceBitmap) {
        return sourceBitmap;
    }

    @Override
    public void release() {

    }
}
