/*
 * A splash requester that also marks the ad shown when it is reported shown. showIn hands the
 * loaded ad to the AdLoader that produced it, which puts it on screen.
 */
package com.calnenor.ad.commerce.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.retry.AdRequesterWithRetry;
import flow.frame.ad.opt.AdOpt;
import flow.frame.ad.requester.AdLoadError;
import flow.frame.lib.Env;

public class SplashAdOpt extends AdRequesterWithRetry {
    public SplashAdOpt(String tag, Context context, Env env, int adId, AdOpt... opts) {
        super(tag, context, env, adId, opts);
    }

    @Override
    public void onAdShowed(Object ad) {
        super.onAdShowed(ad);
        markShown();
    }

    public boolean showIn(ViewGroup container) {
        AdLoadError item = getLoadResult();
        if (item != null) {
            // The opt is cast to AdLoader, so every opt passed to this requester must be one.
            return ((AdLoader) item.opt).fillContainer(container, item.ad);
        }
        return false;
    }
}
