package com.torvetec.module.framework.base.model.remote.net.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.HttpRequest;
import com.torvetec.module.framework.utils.log.HttpLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class RetrofitRequest<T> extends HttpRequest<T> {

    private static MediaType mediaType = MediaType.b("application/json; charset=UTF-8");

    public RetrofitRequest(BaseHttpRequestBuilder builder) {
        super(builder);
    }

    protected Observable<ResponseBody> createCall() {
        ApiService apiService = RetrofitFactory.getClient(host).create(ApiService.class);
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();
        HttpLogger.log("RetrofitHttp", "OriginalBody=" + gson.toJson(body));
        HttpLogger.log("RetrofitHttp", "PostBody" + postBody);

        Observable<ResponseBody> rxCall = null;
        if (method != null) {
            switch (method) {
                case GET:
                    rxCall = apiService.get(path, params, headers);
                    break;
                case POST:
                    if (TextUtils.isEmpty(postBody)) {
                        rxCall = apiService.post(path, params, headers);
                    } else {
                        RequestBody requestBody = RequestBody.create(mediaType, postBody);
                        rxCall = apiService.postBody(path, requestBody, headers);
                    }
                    break;
                case HEAD:
                    rxCall = apiService.head(path, params, headers);
                    break;
                case PUT:
                    rxCall = apiService.put(path, params, params, headers);
                    break;
                case DELETE:
                    rxCall = apiService.delete(path, params, params, headers);
                    break;
            }
        } else {
            rxCall = apiService.get(path, params, headers);
        }
        return rxCall;
    }

    @Override
    public Observable<T> execute() {
        // The first source only reports invalid request parameters; the raw body is parsed unless ResponseBody itself is wanted
        return Observable.a(Observable.create((ObservableOnSubscribe<Object>) emitter -> validateParams(emitter))
                .a(Schedulers.b()), (responseClass == ResponseBody.class) ? createCall() :
                createCall().a((Function<ResponseBody, ObservableSource>) response -> parseResponse(response)))
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread());
    }

    private void validateParams(ObservableEmitter emitter) throws Exception {
        if (TextUtils.isEmpty(host)) {
            emitter.onError(new Throwable("errorCode=-1 errorMsg='host_empty'"));
        } else if (TextUtils.isEmpty(path)) {
            emitter.onError(new Throwable("errorCode=-2 errorMsg='path_empty'"));
        } else if (method == null) {
            emitter.onError(new Throwable("errorCode=-3 errorMsg='method_empty'"));
        }
    }

    private ObservableSource parseResponse(ResponseBody response) throws Exception {
        return Observable.just(new Gson().fromJson(response.f(), responseClass));
    }
}
