/*
 * Adapts a FilterProcessor to Glide's BitmapTransformation by delegating transform to the
 * processor and ignoring the requested output size. The disk cache key, equals and hashCode all
 * derive from the processor's display name. So two transformations whose processors are both named
 * "Default" count as equal and share cached results.
 */
package com.torvetec.module.photoedit.filter.processor;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class FilterTransformation extends BitmapTransformation {

    private FilterProcessor processor;

    public FilterTransformation(FilterProcessor processor) {
        this.processor = processor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                               int outWidth, int outHeight) {
        return processor.apply(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // getBytes uses the platform default charset to turn the display name into key bytes.
        messageDigest.update(processor.getDisplayName().getBytes());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof FilterTransformation) &&
               ((FilterTransformation) o).processor.getDisplayName().equals(processor.getDisplayName());
    }

    @Override
    public int hashCode() {
        return processor.getDisplayName().hashCode();
    }
}
