package com.torvetec.module.framework.base.model.remote.net;

import android.content.Context;

import io.reactivex.Observable;

/**
 * Base of the network data sources: builds and sends a request.
 */
public class BaseRemoteModel {
    protected Context context;

    public BaseRemoteModel(Context context) {
        this.context = context;
    }

    public Observable request(BaseHttpRequestBuilder builder) {
        return builder.build().execute();
    }
}
