package com.torvetec.module.photoedit.filter.processor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.load.engine.bitmap_recycle.e;

import com.torvetec.module.photoedit.filter.processor.FilterProcessor;

/**
 * 需要判断屏幕大小的Processor
 * 这个Processor实现不关心Bitmap，只做简单的保存文件Uri和屏幕大小信息
 */
public abstract class ScreenSizedProcessor extends FilterProcessor {
    private int screenWidth, screenHeight;

    /**
     * type is passed on as the priority argument of the other constructor.
     */
    public ScreenSizedProcessor(Context context, int id, String name, String uriString, int type) {
        this(context, id, name, type, Uri.parse(uriString));
    }

    /**
     * 构造方法
     * @param context 上下文
     * @param id Processor的Id
     * @param name 滤镜名字
     * @param priority 排列优先级
     * @param uri 封面图的Uri
     */
    public ScreenSizedProcessor(Context context, int id, String name, int priority, Uri uri) {
        // Screen size is read once here from the default display, so later rotation or size
        // changes are not reflected. The context is not kept.
        super(id, name, priority, uri);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        this.screenWidth = screenSize.x;
        this.screenHeight = screenSize.y;
    }

    @Override
    public Bitmap apply(e bitmapPool, Bitmap source) {
        return null;
    }
}
