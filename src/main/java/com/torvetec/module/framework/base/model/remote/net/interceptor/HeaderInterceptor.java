/*
 * An OkHttp interceptor that rebuilds each outgoing request with one header before passing it down
 * the chain.
 */
package com.torvetec.module.framework.base.model.remote.net.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the client's User-Agent to every request (none when it is empty).
 */
public class HeaderInterceptor implements Interceptor {
    private final String userAgent;

    public HeaderInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(userAgent)) {
            // header() replaces any User-Agent already set instead of adding a second one.
            // TextUtils.isEmpty covers both null and an empty string.
            request = request.newBuilder().header("User-Agent", userAgent).build();
        }
        return chain.proceed(request);
    }
}
