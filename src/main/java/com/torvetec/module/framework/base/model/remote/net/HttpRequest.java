/*
 * Holds a request's settings, taken from a BaseHttpRequestBuilder's getters at construction. A
 * subclass supplies execute(), which returns an Observable of the typed response and works from
 * these fields.
 */
package com.torvetec.module.framework.base.model.remote.net;

import java.util.Map;

import io.reactivex.Observable;

/**
 * A request built by a BaseHttpRequestBuilder: holds what the builder collected; execute() sends it.
 */
public abstract class HttpRequest<T> {
    protected String host;
    protected String path;
    protected BaseHttpRequestBuilder.METHOD method;
    protected Map<String, Object> params;
    protected Map<String, String> headers;
    protected Map<String, Object> body;
    /**
     * Both body and postBody are carried here; which one gets sent is decided by the subclass's
     * execute().
     */
    protected String postBody;
    protected Class responseClass;

    public HttpRequest(BaseHttpRequestBuilder builder) {
        host = builder.getHost();
        path = builder.getPath();
        method = builder.getMethod();
        params = builder.getParams();
        headers = builder.getHeaders();
        body = builder.getBody();
        postBody = builder.getPostBody();
        responseClass = builder.getResponseClass();
    }

    public abstract Observable<T> execute();
}
