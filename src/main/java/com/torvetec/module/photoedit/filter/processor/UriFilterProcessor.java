/*
 * Filter described by an id, a name, a level and a file URI string that the constructor parses
 * with Uri.parse.
 */
package com.torvetec.module.photoedit.filter.processor;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class UriFilterProcessor extends FilterProcessor {
    public UriFilterProcessor(int id, String name, String fileUri, int level) {
        super(id, name, level, Uri.parse(fileUri));
    }

    @Override
    public Bitmap apply(BitmapPool bitmapPool, Bitmap sourceBitmap) {
        return null;
    }

    @Override
    public void release() {

    }
}
