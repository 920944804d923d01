/*
 * A Glide transformation that ignores the requested size and crops the source to its largest
 * centred square; for example, 800×600 becomes 600×600.
 */
package com.torvetec.module.figureedit.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * The square preview under the "preparing material" mask: the middle square of the template
 * picture.
 */
public class MaskPreviewTransformation extends BitmapTransformation {

    private static final String ID = "com.torvetec.module.figureedit.view.MaskPreviewTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int side = Math.min(toTransform.getWidth(), toTransform.getHeight());
        return TransformationUtils.centerCrop(pool, toTransform, side, side);
    }

    /**
     * Every instance is equal to every other because the class has no state, so Glide can reuse a
     * cached result for any of them. hashCode and the disk cache key both derive from ID to match
     * this.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MaskPreviewTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
