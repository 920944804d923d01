package com.torvetec.module.framework.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;

import java.io.File;

/**
 * A Glide request whose option calls keep this type, plus the app's default options.
 */
@SuppressWarnings({"unchecked", "unused"})
public class GlideRequest<T> extends RequestBuilder<T> {

    GlideRequest(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Caches both the source and the decoded image.
     */
    public GlideRequest<T> applyDefaultOptions() {
        return diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public GlideRequest<T> apply(BaseRequestOptions<?> options) {
        return (GlideRequest<T>) super.apply(options);
    }

    @Override
    public GlideRequest<T> load(Object model) {
        return (GlideRequest<T>) super.load(model);
    }

    @Override
    public GlideRequest<T> load(String model) {
        // A URL's host goes through the app's host setting.
        return (GlideRequest<T>) super.load(HostSettings.resolve(model));
    }

    @Override
    public GlideRequest<T> load(Uri model) {
        return (GlideRequest<T>) super.load(model);
    }

    @Override
    public GlideRequest<T> load(Integer model) {
        return (GlideRequest<T>) super.load(model);
    }

    @Override
    public GlideRequest<T> load(File model) {
        return (GlideRequest<T>) super.load(model);
    }

    @Override
    public GlideRequest<T> load(Bitmap model) {
        return (GlideRequest<T>) super.load(model);
    }

    @Override
    public GlideRequest<T> load(Drawable model) {
        return (GlideRequest<T>) super.load(model);
    }

    @Override
    public GlideRequest<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequest<T>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<T> placeholder(int resourceId) {
        return (GlideRequest<T>) super.placeholder(resourceId);
    }

    @Override
    public GlideRequest<T> placeholder(Drawable drawable) {
        return (GlideRequest<T>) super.placeholder(drawable);
    }

    @Override
    public GlideRequest<T> error(int resourceId) {
        return (GlideRequest<T>) super.error(resourceId);
    }

    @Override
    public GlideRequest<T> override(int width, int height) {
        return (GlideRequest<T>) super.override(width, height);
    }

    @Override
    public GlideRequest<T> override(int size) {
        return (GlideRequest<T>) super.override(size);
    }

    @Override
    public GlideRequest<T> format(DecodeFormat format) {
        return (GlideRequest<T>) super.format(format);
    }

    @Override
    public GlideRequest<T> centerCrop() {
        return (GlideRequest<T>) super.centerCrop();
    }

    @Override
    public GlideRequest<T> transform(Transformation<Bitmap> transformation) {
        return (GlideRequest<T>) super.transform(transformation);
    }

    @Override
    public GlideRequest<T> transform(Transformation<Bitmap>... transformations) {
        return (GlideRequest<T>) super.transform(transformations);
    }

    @Override
    public GlideRequest<T> transforms(Transformation<Bitmap>... transformations) {
        return (GlideRequest<T>) super.transforms(transformations);
    }

    @Override
    public GlideRequest<T> dontTransform() {
        return (GlideRequest<T>) super.dontTransform();
    }

    @Override
    public GlideRequest<T> dontAnimate() {
        return (GlideRequest<T>) super.dontAnimate();
    }
}
