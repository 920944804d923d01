package com.torvetec.module.framework.image;

import android.content.ContentResolver;
import android.content.Context;

import com.torvetec.module.framework.image.glide.GlideApp;
import com.torvetec.module.framework.image.glide.GlideRequests;

/**
 * Entry to image loading (Glide).
 */
public class ImageLoader {

    /**
     * Requests tied to the context's lifecycle (an activity's, or the application's).
     */
    public static GlideRequests with(Context context) {
        return GlideApp.with(context);
    }

    /**
     * The android.resource URI of a resource of this app.
     */
    public static String getResourceUri(Context context, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }
}
