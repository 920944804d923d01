/*
 * Turns the accumulated request settings into a SecureHttpRequest. It adds protocol-specific
 * device data, sets a JSON content type and signs the path, query string and serialized body per
 * HTTP method. For protocols other than 1 it encrypts the body, then optionally logs the whole
 * request. Method, path, params, body and protocol version must all be set before build, because
 * the signature and encryption are computed from them at that moment.
 */
package com.torvetec.module.common.base.model.remote.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.torvetec.module.common.base.model.remote.net.security.CipherUtils;
import com.torvetec.module.common.base.model.remote.net.security.SignatureUtils;
import com.torvetec.module.framework.base.model.remote.net.BaseHttpRequestBuilder;
import com.torvetec.module.framework.base.model.remote.net.HttpRequest;
import com.torvetec.module.framework.util.log.HttpLogger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TorveTecRequestBuilder<T> extends BaseHttpRequestBuilder {
    private Context appContext;
    /**
     * Version 1 adds the encoded phead parameter and version 2 adds a device map to the body. Body
     * encryption runs for any value other than 1.
     */
    private int protocolVersion = 1;
    /**
     * Passed to every SignatureUtils call below.
     */
    private String signKey = "YOUR_SIGN_KEY";

    public TorveTecRequestBuilder(Context context) {
        appContext = context;
    }

    @Override
    public HttpRequest build() {
        return buildRequest();
    }

    /**
     * Device data is added before signing. The protocol-1 phead value is then part of the signed
     * query string, and the protocol-2 device map is part of the signed body.
     */
    public SecureHttpRequest<T> buildRequest() {
        // 协议版本1
        if (protocolVersion == 1) {
            addParam("phead", RequestHeaders.buildEncryptedHeader(appContext));
            // 协议版本2
        } else if (protocolVersion == 2) {
            // 应用于body中
            addBody("device", RequestHeaders.buildDeviceParams(appContext))
                    .addHeader("X-Source", appContext.getPackageName());
        }
        // 数据格式为json
        addHeader("Content-Type", "application/json");

        // 统一请求参数签名
        if (method == METHOD.GET) {
            // GET requests sign only the path and query string. A method other than the four
            // handled here gets no X-Signature header.
            addHeader("X-Signature",
                    SignatureUtils.signGet(protocolVersion, signKey, path,
                            buildQueryString()));
        } else if (method == METHOD.POST) {
            // The body is signed as pretty-printed, trimmed JSON, the same form that is encrypted
            // below. A null body signs as an empty string.
            addHeader("X-Signature",
                    SignatureUtils.signPost(protocolVersion, signKey, path,
                            buildQueryString(), body == null ? "" :
                                    new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(body).trim()));
        } else if (method == METHOD.PUT) {
            // Unlike POST, the serialized body is not trimmed before signing.
            addHeader("X-Signature",
                    SignatureUtils.signPut(protocolVersion, signKey, path,
                            buildQueryString(), body == null ? "" :
                                    new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(body)));
        } else if (method == METHOD.DELETE) {
            addHeader("X-Signature",
                    SignatureUtils.signDelete(protocolVersion, signKey, path,
                            buildQueryString(), body == null ? "" :
                                    new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(body)));
        }

        // body参数加密
        if (TextUtils.isEmpty(postBody) && null != body && protocolVersion != 1) {
            try {
                postBody = CipherUtils.encrypt(
                        new GsonBuilder()
                                .setPrettyPrinting().disableHtmlEscaping().serializeSpecialFloatingPointValues()
                                .create().toJson(body).trim(), "YOUR_CIPHER_KEY");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }
        // The dump includes every header, including X-Signature and, for protocol 1, the phead
        // parameter value.
        if (HttpLogger.isEnabled()) {
            // 打印请求具体信息
            StringBuilder paramsStringBuilder = new StringBuilder("Creat TorveTec http request:");
            paramsStringBuilder.append("\n" + "method = " + getMethod());
            paramsStringBuilder.append("\n" + "host = " + getHost());
            paramsStringBuilder.append("\n" + "path = " + getPath());
            if (getParams() != null) {
                Map params = getParams();
                paramsStringBuilder.append("\n--------------------- param start ---------------------");
                for (String key : (Set<String>) params.keySet()) {
                    paramsStringBuilder.append("\n" + key + " = " + params.get(key));
                }
                paramsStringBuilder.append("\n---------------------- param end ----------------------");
            }
            if (getHeaders() != null) {
                Map headers = getHeaders();
                paramsStringBuilder.append("\n--------------------- header start ---------------------");
                for (String key : (Set<String>) headers.keySet()) {
                    paramsStringBuilder.append("\n" + key + " = " + headers.get(key));
                }
                paramsStringBuilder.append("\n---------------------- header end ----------------------");
            }
            if (getBody() != null) {
                Map bodys = getBody();
                for (Object key : bodys.keySet()) {
                    paramsStringBuilder.append("\n" + "part = " + bodys.get(key));
                }
            }
            paramsStringBuilder.append("\n" + "requestBody = " + getPostBody());
            HttpLogger.log("TorveTecHttp", paramsStringBuilder.toString());
        }
        // The new request reads getProtocolVersion from this builder to decide whether to decrypt
        // the response.
        return new SecureHttpRequest<T>(this);
    }

    /**
     * Must be called before build, because both the device data and the encryption decision read
     * this value there.
     */
    public TorveTecRequestBuilder setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    public int getProtocolVersion() {
        return this.protocolVersion;
    }

    /**
     * Joins params as key=value pairs with "&", without URL-encoding, in the params map's
     * iteration order. For example, {a:1, b:2} gives "a=1&b=2", and no params gives "". The
     * server's signature check must rebuild this exact string.
     */
    private String buildQueryString() {
        StringBuffer queryStringBuilder = new StringBuffer();
        if (params != null && params.size() > 0) {
            for (String paramKey : (Set<String>) params.keySet()) {
                Object paramValue = params.get(paramKey);
                if (queryStringBuilder.length() == 0) {
                    queryStringBuilder.append(paramKey + "=" + paramValue);
                } else {
                    queryStringBuilder.append("&" + paramKey + "=" + paramValue);
                }
            }
        }
        HttpLogger.log("TorveTecHttp", "queryString=" + queryStringBuilder.toString());
        return queryStringBuilder.toString();
    }
}
