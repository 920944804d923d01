package com.hd.wallpaper.backgrounds.util;

import android.text.TextUtils;

/**
 * Asks the image server for a picture scaled to the width it is shown at.
 */
public class ImageUrlUtils {

    /**
     * Adds the "width" query parameter, e.g. ("http://h/a.jpg", 540) gives "http://h/a.jpg?width=540".
     * An empty url or a width of 0 or less leaves the url as it is.
     */
    public static String buildUrl(String url, int width) {
        if (TextUtils.isEmpty(url) || width <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "width=" + width;
    }
}
