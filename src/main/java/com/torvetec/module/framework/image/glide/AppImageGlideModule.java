/*
 * Registers with Glide a String-to-InputStream loader placed ahead of the built-in ones. It sends
 * http and https strings through HostSettings.resolve and hands the resulting URL to Glide's own
 * GlideUrl stream loader. Strings it does not handle go on to the loaders registered after it.
 */
package com.torvetec.module.framework.image.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.module.AppGlideModule;
import com.torvetec.module.framework.base.model.remote.net.HostSettings;

import java.io.InputStream;

/**
 * The app's Glide module: Glide generates GlideApp, GlideRequests and GlideRequest from it.
 */
@GlideModule
public final class AppImageGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // A URL's host goes through the app's host setting.
        registry.prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                // Each build wraps the GlideUrl loader the registry already holds, so the actual
                // fetch stays with Glide; only the URL text is changed here.
                return new HostUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static final class HostUrlLoader extends BaseGlideUrlLoader<String> {

        HostUrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
            super(urlLoader);
        }

        /**
         * Only the model string decides the URL; width, height and options play no part.
         */
        @Override
        protected String getUrl(String model, int width, int height, Options options) {
            return HostSettings.resolve(model);
        }

        @Override
        public boolean handles(@NonNull String model) {
            return model.startsWith("http://") || model.startsWith("https://");
        }
    }
}
