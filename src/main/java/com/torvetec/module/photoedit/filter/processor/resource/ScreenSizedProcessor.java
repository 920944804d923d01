package com.torvetec.module.photoedit.filter.processor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.torvetec.module.photoedit.filter.processor.FilterProcessor;

/**
 * 需要判断屏幕大小的Processor
 * 这个Processor实现不关心Bitmap，只做简单的保存文件Uri和屏幕大小信息
 * The art image is decoded no larger than the screen needs and laid over the whole picture.
 */
public abstract class ScreenSizedProcessor extends FilterProcessor {
    private int screenWidth, screenHeight;

    /**
     * level is passed on to the other constructor.
     */
    public ScreenSizedProcessor(Context context, int id, String name, String uriString, int level) {
        this(context, id, name, level, Uri.parse(uriString));
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param id Processor的Id
     * @param name 滤镜名字
     * @param level 滤镜等级
     * @param uri 封面图的Uri
     */
    public ScreenSizedProcessor(Context context, int id, String name, int level, Uri uri) {
        // Screen size is read once here from the default display, so later rotation or size
        // changes are not reflected. The context is not kept.
        super(id, name, level, uri);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        this.screenWidth = screenSize.x;
        this.screenHeight = screenSize.y;
    }

    @Override
    public Bitmap apply(BitmapPool bitmapPool, Bitmap source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeArt(options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= screenWidth
                && options.outHeight / (options.inSampleSize * 2) >= screenHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap art = decodeArt(options);
        if (art == null) {
            return source;
        }
        Bitmap result = bitmapPool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(art, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        art.recycle();
        return result;
    }

    /**
     * Decodes the art image with the given options; null when there is none.
     */
    protected abstract Bitmap decodeArt(BitmapFactory.Options options);
}
