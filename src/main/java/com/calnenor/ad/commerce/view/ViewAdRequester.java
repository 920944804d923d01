package com.calnenor.ad.commerce.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.retry.AdRequesterWithRetry;
import com.cs.bd.commerce.util.LogUtils;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.lib.Env;

/**
 * Loads one view ad (a banner) and builds its view for the page.
 */
public class ViewAdRequester extends AdRequesterWithRetry {
    private AdViewStyle adViewStyle;

    public ViewAdRequester(String tag, Context context, Env env, int adId, AdViewProvider... providers) {
        super(tag, context, env, adId, providers);
    }

    /**
     * Builds the view of the loaded ad when it came from one of the given styles.
     *
     * @return null when nothing is loaded or the ad is of another style
     */
    public View createAdView(ViewGroup container, String scene, AdViewStyle... styles) {
        AdLoadError result = getLoadResult();
        if (result == null) {
            return null;
        }
        for (AdViewStyle style : styles) {
            if (style == result.opt) {
                LogUtils.d(tag, "createAdView " + scene);
                adViewStyle = style;
                return ((AdViewProvider) result.opt).createView(container.getContext(), this, result.ad);
            }
        }
        return null;
    }

    public AdViewStyle getAdViewStyle() {
        return adViewStyle;
    }

    /**
     * The ad is destroyed with the page that shows it.
     */
    public void bindLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy() {
                destroy();
            }
        });
    }
}
