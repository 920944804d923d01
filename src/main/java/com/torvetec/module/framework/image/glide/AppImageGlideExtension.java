package com.torvetec.module.framework.image.glide;

import android.support.annotation.NonNull;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * The app's request options, generated onto GlideRequest and GlideOptions.
 */
@GlideExtension
public final class AppImageGlideExtension {

    private AppImageGlideExtension() {
    }

    /**
     * Caches both the source and the decoded image.
     */
    @NonNull
    @GlideOption
    public static BaseRequestOptions<?> applyDefaultOptions(@NonNull BaseRequestOptions<?> options) {
        return options.diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
