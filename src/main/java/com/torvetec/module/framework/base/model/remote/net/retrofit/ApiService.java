/*
 * Declares the Retrofit endpoints: one per HTTP verb, plus a POST variant that takes a raw body.
 * Each takes a path relative to the client's base URL, marked encoded = true so slashes and
 * escapes in it are sent as given. Query, header and form values come from maps the caller fills,
 * and every call returns an RxJava Observable.
 */
package com.torvetec.module.framework.base.model.remote.net.retrofit;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("{path}")
    Observable<ResponseBody> get(@Path(value = "path", encoded = true) String path, @QueryMap(encoded = true) Map<String, Object> params, @HeaderMap Map<String, String> headers);

    @PUT("{path}")
    Observable<ResponseBody> put(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, Object> query, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * Sends postBody as the whole request body and takes no query map, so query parameters are not
     * sent on this route.
     */
    @POST("{path}")
    Observable<ResponseBody> postBody(@Path(value = "path", encoded = true) String path, @Body RequestBody postBody, @HeaderMap Map<String, String> headers);

    /**
     * The map entries become url-encoded form fields in the body rather than query parameters.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ResponseBody> post(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, Object> params, @HeaderMap Map<String, String> headers);

    @HTTP(method = "DELETE", path = "{path}", hasBody = true)
    Observable<ResponseBody> delete(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, Object> query, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    /**
     * Returns the Response wrapper because HEAD replies carry no body, which leaves the success
     * check to the caller.
     */
    @HEAD("{path}")
    Observable<Response<Void>> head(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, Object> params, @HeaderMap Map<String, String> headers);

}
