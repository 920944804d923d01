package com.calnenor.ad.commerce.interstitial;

import android.app.Activity;
import android.content.Context;

import com.calnenor.ad.commerce.retry.AdRequesterWithRetry;

import java.util.ArrayList;
import java.util.List;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.lib.Env;

/**
 * Keeps one loaded full-screen ad of an ad id until it is shown.
 */
public class CachedAd extends AdRequesterWithRetry {
    /**
     * Told once how the running load ends (onAdLoaded or onAdFailed).
     */
    private final List<AdRequestCallback> pending = new ArrayList<>();

    public CachedAd(String tag, Context context, Env env, int adId, InterstitialOpt... modules) {
        super(tag, context, env, adId, modules);
    }

    /**
     * Replaces the listener; the ad shown next reports to it.
     */
    public void setAdListener(AdRequestCallback listener) {
        setCallback(listener);
    }

    public void addCallback(AdRequestCallback callback) {
        if (callback != null) {
            pending.add(callback);
        }
    }

    @Override
    protected void onLoadFinished(boolean success, AdLoadError result) {
        List<AdRequestCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (AdRequestCallback callback : callbacks) {
            if (success) {
                callback.onAdLoaded(this);
            } else {
                callback.onAdFailed(this, result);
            }
        }
    }

    /**
     * Shows the loaded ad over the activity, once.
     *
     * @return false when nothing is loaded or the ad was already shown
     */
    public boolean show(Activity activity, Activity owner) {
        AdLoadError result = getLoadResult();
        if (result == null || isShown()) {
            return false;
        }
        return ((InterstitialOpt) result.opt).show(activity, this, result.ad);
    }

    /**
     * Drops the ad, the running load and the waiting callbacks.
     */
    public void clear() {
        pending.clear();
        release();
    }

    public void reset() {
        clear();
    }
}
