/*
 * Base type for one selectable filter. Each filter has an id and name, an optional level (-1 when
 * no constructor sets it) and an optional file URI. Subclasses turn a source bitmap into a result
 * using Glide's BitmapPool and free their resources in release. FilterTransformation uses
 * getDisplayName as its cache identity, so subclasses that override it change how results are
 * cached.
 */
package com.torvetec.module.photoedit.filter.processor;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public abstract class FilterProcessor {
    private int id;
    private String name;
    /**
     * -1 stays as the value when the two-argument constructor is used.
     */
    private int level = -1;
    private Uri fileUri;

    public FilterProcessor(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public FilterProcessor(int id, String name, int level) {
        this.id = id;
        this.name = name;
        this.level = level;
    }

    public FilterProcessor(int id, String name, int level, Uri fileUri) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.fileUri = fileUri;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * Defaults to the name; FilterTransformation's equality and disk cache key are built from this
     * value.
     */
    public String getDisplayName() {
        return name;
    }

    public String getReportName() {
        return name;
    }

    public abstract Bitmap apply(BitmapPool bitmapPool, Bitmap sourceBitmap);

    public abstract void release();
}
