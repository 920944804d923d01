package com.torvetec.module.common.base.model.remote.net.security;

import android.util.Base64;

/**
 * Encoding of the phead request parameter: URL-safe Base64 without padding or line breaks, so it goes into
 * the query string as it is.
 */
public class EncodeUtils {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, FLAGS);
    }
}
