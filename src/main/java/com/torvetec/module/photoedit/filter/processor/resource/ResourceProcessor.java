package com.torvetec.module.photoedit.filter.processor.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 带有图像资源Id的Processor
 */
public class ResourceProcessor extends ScreenSizedProcessor {
    private Context context;
    private int resourceId;

    /**
     * 构造方法
     * @param context 上下文
     * @param id Processor的Id
     * @param name 滤镜名字
     * @param uriPath 封面图路径
     * @param resourceId 图像资源Id
     * @param level 滤镜等级
     */
    public ResourceProcessor(Context context, int id, String name, String uriPath, int resourceId, int level) {
        // The parent forwards level to FilterProcessor.
        super(context, id, name, uriPath, level);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    protected Bitmap decodeArt(BitmapFactory.Options options) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void release() {
        context = null;
    }
}
