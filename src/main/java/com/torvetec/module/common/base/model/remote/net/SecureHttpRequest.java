/*
 * Runs a request built by TorveTecRequestBuilder as an RxJava chain. On an IO thread it validates
 * host, path and method, makes the Retrofit call, then decrypts and parses the response body. The
 * result is delivered on the Android main thread. Whether the body is decrypted depends only on
 * the protocol version the builder carried.
 */
package com.torvetec.module.common.base.model.remote.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.framework.base.model.remote.net.retrofit.RetrofitRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class SecureHttpRequest<T> extends RetrofitRequest<T> {
    /**
     * True only when the builder's protocol version is exactly 2. A null builder leaves it false.
     */
    private boolean encrypted;

    public SecureHttpRequest(TorveTecRequestBuilder<T> builder) {
        super(builder);
        if (null != builder) {
            encrypted = (builder.getProtocolVersion() == 2);
        }
    }

    @Override
    public Observable<T> execute() {
        // The dummy value 0 only starts the chain. subscribeOn(io) moves validation and the
        // network call off the main thread, and the raw Function casts bridge the untyped
        // ObservableSource results.
        return Observable.just(0).subscribeOn(Schedulers.io())
                .flatMap((Function) ((Function<Integer, ObservableSource>) integer -> validateParams(integer)))
                .flatMap((Function) ((Function<ResponseBody, ObservableSource>) responseBody -> parseResponse(responseBody)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The incoming integer is ignored. Checks run in the order host, path, method, and the first
     * failure ends the stream with an onError carrying code -1, -2 or -3.
     */
    private ObservableSource validateParams(Integer integer) throws Exception {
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

    /**
     * responseBody.string() consumes the body, so each branch reads it exactly once.
     */
    private ObservableSource parseResponse(ResponseBody responseBody)  throws Exception {
        if (!encrypted) {
            // When responseClass is ResponseBody.class, both branches pass the body text on as a String.
            if (responseClass == ResponseBody.class) {
                return Observable.just(responseBody.string());
            } else {
                String json = responseBody.string();
                // Gson throws on malformed JSON. Because this runs inside flatMap, that exception
                // reaches subscribers as onError.
                return Observable.just(new Gson().fromJson(json, responseClass));
            }
        } else {
            // Uses the same key string as the body encryption in TorveTecRequestBuilder, so the two
            // must change together.
            String decryptedBody = CipherUtils.decrypt(responseBody.string(), "YOUR_CIPHER_KEY");
            if (responseClass == ResponseBody.class) {
                return Observable.just(decryptedBody);
            } else {
                return Observable.just(new Gson().fromJson(decryptedBody, responseClass));
            }
        }
    }
}
