package com.torvetec.module.common.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what the decoder needs to scale a picture down before it is loaded.
 */
public class ImageCompressor {

    /**
     * The size from the picture's header; the pixels are not decoded.
     */
    public static ImageSize readImageSize(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return new ImageSize(options.outWidth, options.outHeight);
    }
}
