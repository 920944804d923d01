package com.torvetec.module.framework.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Starts GlideRequests on Glide's request manager for a context.
 */
public class GlideRequests {

    private final Context context;
    private final Glide glide;
    private final RequestManager requestManager;

    public GlideRequests(Context context) {
        this.context = context;
        this.glide = Glide.get(context);
        this.requestManager = Glide.with(context);
    }

    public GlideRequest<Bitmap> asBitmap() {
        return new GlideRequest<>(glide, requestManager, Bitmap.class, context)
                .apply(RequestOptions.decodeTypeOf(Bitmap.class).lock());
    }

    public GlideRequest<Drawable> asDrawable() {
        return new GlideRequest<>(glide, requestManager, Drawable.class, context);
    }

    public GlideRequest<Drawable> load(Object model) {
        return asDrawable().load(model);
    }

    public GlideRequest<Drawable> load(String model) {
        return asDrawable().load(model);
    }

    public GlideRequest<Drawable> load(Uri model) {
        return asDrawable().load(model);
    }

    public GlideRequest<Drawable> load(Integer model) {
        return asDrawable().load(model);
    }

    public GlideRequest<Drawable> load(File model) {
        return asDrawable().load(model);
    }
}
