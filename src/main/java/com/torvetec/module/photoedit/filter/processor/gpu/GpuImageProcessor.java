/*
 * Wraps one GPUImage filter as a FilterProcessor. Each apply call builds a fresh GPUImage bound to
 * the stored context, gives it the source bitmap and the filter, and returns the rendered copy.
 * The second constructor also records a cover Uri and a level for the parent. release drops only
 * the context, so apply must not run after it.
 */
package com.torvetec.module.photoedit.filter.processor.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import com.torvetec.module.photoedit.filter.processor.FilterProcessor;

/**
 * 使用 GPUImage 滤镜处理图片的Processor
 */
public class GpuImageProcessor extends FilterProcessor {

    private Context context;
    private GPUImageFilter filter;

    public GpuImageProcessor(Context context, int id, String name, GPUImageFilter filter) {
        super(id, name);
        this.context = context;
        this.filter = filter;
    }

    public GpuImageProcessor(Context context, int id, String name, GPUImageFilter filter, String uriPath, int level) {
        super(id, name, level);
        this.context = context;
        setFileUri(Uri.parse(uriPath));
        this.filter = filter;
    }

    @Override
    public Bitmap apply(BitmapPool bitmapPool, Bitmap source) {
        // A fresh GPUImage is made on every call; only the filter object is shared between calls.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(source);
    }

    @Override
    public void release() {
        context = null;
    }
}
