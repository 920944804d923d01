/*
 * Collects the parts of one HTTP request through chained setters: host, path, method, query
 * parameters, headers, a key/value body, an optional raw body string and the class to parse the
 * response into. A concrete subclass's build() turns these into an HttpRequest of type I. Each map
 * stays null until its first add, so code reading them through the getters must allow null.
 */
package com.torvetec.module.framework.base.model.remote.net;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public abstract class BaseHttpRequestBuilder<I extends HttpRequest> {

    public enum METHOD {
        POST, GET, PUT, DELETE, HEAD
    }

    protected String host;
    protected String path;
    protected METHOD method;
    /**
     * Each map is created as a LinkedHashMap, so entries keep insertion order, and adding a key
     * that is already present replaces its value.
     */
    protected Map<String, Object> params;
    protected Map<String, String> headers;
    protected Map<String, Object> body;
    /**
     * No setter assigns postBody here, so it stays null unless a subclass sets the protected
     * field.
     */
    protected String postBody;
    /**
     * While this stays ResponseBody.class, RetrofitRequest passes the raw body through instead of
     * parsing it with Gson.
     */
    protected Class responseClass = ResponseBody.class;

    public BaseHttpRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public BaseHttpRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseHttpRequestBuilder setMethod(METHOD method) {
        this.method = method;
        return this;
    }

    public BaseHttpRequestBuilder addParam(String key, Object value) {
        if (params == null) {
            params = new LinkedHashMap<String, Object>();
        }
        params.put(key, value);
        return this;
    }

    public BaseHttpRequestBuilder addHeader(String key, String value) {
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, value);
        return this;
    }

    public BaseHttpRequestBuilder addBody(String key, Object value) {
        if (body == null) {
            body = new LinkedHashMap<String, Object>();
        }
        body.put(key, value);
        return this;
    }

    public BaseHttpRequestBuilder setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public METHOD getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public String getPostBody() {
        return postBody;
    }

    public Class getResponseClass() {
        return responseClass;
    }

    public abstract I build();
}
