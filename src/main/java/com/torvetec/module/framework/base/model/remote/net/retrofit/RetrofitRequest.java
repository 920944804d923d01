/*
 * Turns a builder's settings into one Retrofit call and delivers the result as an Observable.
 * execute first runs a check that host, path and method are set. Only when that check completes
 * does concat subscribe to the call from createCall, which maps the method to an ApiService
 * endpoint on the cached client for host. The raw body is either passed through or parsed with
 * Gson into responseClass. The work runs on the io scheduler, and results arrive on the Android
 * main thread.
 */
package com.torvetec.module.framework.base.model.remote.net.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.HttpRequest;
import com.torvetec.module.framework.util.log.HttpLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class RetrofitRequest<T> extends HttpRequest<T> {

    /**
     * One JSON media type is used for every body sent here and for the empty placeholder returned
     * after a HEAD call.
     */
    private static MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

    public RetrofitRequest(BaseHttpRequestBuilder builder) {
        super(builder);
    }

    protected Observable<ResponseBody> createCall() {
        ApiService apiService = RetrofitFactory.getClient(host).create(ApiService.class);
        // With pretty printing, JSON bodies built by buildBody go out indented and spread over
        // several lines.
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();
        HttpLogger.log("RetrofitHttp", "OriginalBody=" + gson.toJson(body));
        HttpLogger.log("RetrofitHttp", "PostBody" + postBody);

        // Retrofit rejects a null @QueryMap, so missing params become an empty map.
        Map<String, Object> query = params == null ? new HashMap<String, Object>() : params;
        Observable<ResponseBody> rxCall = null;
        if (method != null) {
            switch (method) {
                case GET:
                    rxCall = apiService.get(path, query, headers);
                    break;
                case POST:
                    // Without a raw postBody, the query map is sent as form fields. With one, the
                    // postBody is sent as JSON and the query map is dropped.
                    if (TextUtils.isEmpty(postBody)) {
                        rxCall = apiService.post(path, query, headers);
                    } else {
                        RequestBody requestBody = RequestBody.create(mediaType, postBody);
                        rxCall = apiService.postBody(path, requestBody, headers);
                    }
                    break;
                case HEAD:
                    // A non-success HEAD reply becomes an HttpException, matching the error the
                    // other routes raise. A success yields an empty body so the stream type stays
                    // ResponseBody.
                    rxCall = apiService.head(path, query, headers).map(response -> {
                        if (!response.isSuccessful()) {
                            throw new HttpException(response);
                        }
                        return ResponseBody.create(mediaType, "");
                    });
                    break;
                case PUT:
                    rxCall = apiService.put(path, query, buildBody(gson), headers);
                    break;
                case DELETE:
                    rxCall = apiService.delete(path, query, buildBody(gson), headers);
                    break;
            }
        } else {
            // With no method a GET is built here, but execute never subscribes to it because
            // validation fails first with errorCode=-3.
            rxCall = apiService.get(path, query, headers);
        }
        return rxCall;
    }

    /**
     * The encrypted postBody when there is one, otherwise the body map as JSON, as it was signed.
     */
    private RequestBody buildBody(Gson gson) {
        // Example: with postBody empty and body holding k=1, the pretty-printed JSON object with
        // key k is sent. With both empty, a zero-length body is sent.
        return RequestBody.create(mediaType, !TextUtils.isEmpty(postBody) ? postBody : body == null ? "" : gson.toJson(body));
    }

    /**
     * createCall runs while this stream is being assembled, but Retrofit's Observable is cold, so
     * nothing is sent until concat reaches it after validation completes.
     */
    @Override
    public Observable<T> execute() {
        // The first source only reports invalid request parameters; the raw body is parsed unless ResponseBody itself is wanted
        return Observable.concat(Observable.create((ObservableOnSubscribe<Object>) emitter -> validateParams(emitter))
                .observeOn(Schedulers.io()), (responseClass == ResponseBody.class) ? createCall() :
                createCall().flatMap((Function) ((Function<ResponseBody, ObservableSource>) response -> parseResponse(response))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void validateParams(ObservableEmitter emitter) throws Exception {
        // Only the first missing field is reported. For example, host "a" with an empty path gives
        // errorCode=-2 even if method is also null.
        if (TextUtils.isEmpty(host)) {
            emitter.onError(new Throwable("errorCode=-1 errorMsg='host_empty'"));
        } else if (TextUtils.isEmpty(path)) {
            emitter.onError(new Throwable("errorCode=-2 errorMsg='path_empty'"));
        } else if (method == null) {
            emitter.onError(new Throwable("errorCode=-3 errorMsg='method_empty'"));
        } else {
            emitter.onComplete();
        }
    }

    private ObservableSource parseResponse(ResponseBody response) throws Exception {
        // string() reads the whole body into memory before Gson maps it onto responseClass.
        return Observable.just(new Gson().fromJson(response.string(), responseClass));
    }
}
