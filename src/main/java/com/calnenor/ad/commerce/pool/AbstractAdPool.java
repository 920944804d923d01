/*
 * Base for pools of view ads: each instance owns an AdPool and acts as its callback, so the pool
 * gets new requesters from createRequester and reports ready ones through onRequesterReady, which
 * passes them on to the onAdReady hook. Subclasses supply the views through createViews. preload
 * starts a pool load, and fillFrom hands a ready ad to a fill handler.
 */
package com.calnenor.ad.commerce.pool;

import android.content.Context;

import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.view.AdViewProvider;
import com.calnenor.ad.commerce.view.ViewAdRequester;

import flow.frame.ad.AdPool;
import flow.frame.ad.requester.AdRequester;

public abstract class AbstractAdPool implements AdPool.Callback {
    protected final Context context;
    protected final AdPool<ViewAdRequester> pool;
    protected int adId;
    public String tag = AbstractAdPool.class.getSimpleName();

    public AbstractAdPool(Context context, int adId) {
        this.context = context;
        // The pool is built while tag still holds its initial value, so the pool is named
        // AbstractAdPool even if a subclass changes tag later.
        pool = new AdPool<>(tag, context, this);
        this.adId = adId;
    }

    public ViewAdRequester createAd(Context context) {
        ViewAdRequester ad = new ViewAdRequester(
                tag + "_" + this.adId, context, CommerceEnv.instance, this.adId, createViews());
        ad.setRetryCount(0);
        return ad;
    }

    public boolean fillFrom(AdPool.FillHandler<ViewAdRequester> callback) {
        return this.pool.fill(callback);
    }

    protected abstract AdViewProvider[] createViews();

    public void preload() {
        this.pool.load();
    }

    public void onAdReady(ViewAdRequester ad) {
    }

    @Override
    public AdRequester createRequester(Context context) {
        return createAd(context);
    }

    @Override
    public void onRequesterReady(AdRequester ad) {
        onAdReady((ViewAdRequester) ad);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
