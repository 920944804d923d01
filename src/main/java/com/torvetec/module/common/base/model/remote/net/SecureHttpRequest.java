package com.torvetec.module.common.base.model.remote.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.framework.base.model.remote.net.retrofit.RetrofitRequest;

import io.reactivex.c.h;
import io.reactivex.r;
import io.reactivex.u;

import okhttp3.ad;

public class SecureHttpRequest<T> extends RetrofitRequest<T> {
    private boolean encrypted;

    public SecureHttpRequest(TorveTecRequestBuilder<T> builder) {
        super(builder);
        if (null != builder) {
            // Only protocol version 2 turns on decryption. Any other version, or a null builder,
            // leaves encrypted false.
            encrypted = (builder.getProtocolVersion() == 2);
        }
    }

    @Override
    public r<T> execute() {
        return r.a(0).b(io.reactivex.f.a_2.b())
                .a((h) ((h<Integer, u>) integer -> validateParams(integer)))
                .a((h) ((h<ad, u>) responseBody -> parseResponse(responseBody)))
                .a(io.reactivex.a.b.a_2.a());
    }

    /**
     * Checks run in this order, so a request missing both host and path reports errorCode=-1.
     */
    private u validateParams(Integer integer) throws Exception {
        if (TextUtils.isEmpty(host)) {
            throw new Exception("errorCode=-1 errorMsg='host_empty'");
        }

        if (TextUtils.isEmpty(path)) {
            throw new Exception("errorCode=-2 errorMsg='path_empty'");
        }

        if (null == method) {
            throw new Exception("errorCode=-3 errorMsg='method_empty'");
        }
        return createCall();
    }

    private u parseResponse(ad responseBody)  throws Exception {
        if (!encrypted) {
            // When responseClass is ad.class, this branch passes the body object through
            // unchanged, while the encrypted branch passes the decrypted String instead.
            if (responseClass == ad.class) {
                return r.a(responseBody);
            } else {
                String json = responseBody.f();
                return r.a(new Gson().fromJson(json, responseClass));
            }
        } else {
            // Uses the same key string as the body encryption in TorveTecRequestBuilder, so the two
            // must change together.
            String encryptedBody = CipherUtils.decrypt(responseBody.f(), "YOUR_CIPHER_KEY");
            if (responseClass == ad.class) {
                return r.a(encryptedBody);
            } else {
                return r.a(new Gson().fromJson(encryptedBody, responseClass));
            }
        }
    }
}
