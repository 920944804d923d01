/*
 * Wraps one CachedAd for each ad position, built from the interstitial, native interstitial and
 * full-screen video options with retries turned off. getInstance creates the wrapper on first use.
 * isReady and load pass through to the shared CachedAd, and getPool exposes it for showing.
 */
package com.calnenor.ad.commerce.pool;

import android.content.Context;
import android.util.SparseArray;

import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.interstitial.CachedAd;
import com.calnenor.ad.commerce.interstitial.FullScreenVideoAdOpt;
import com.calnenor.ad.commerce.interstitial.InterstitialAdOpt;
import com.calnenor.ad.commerce.interstitial.InterstitialOpt;
import com.calnenor.ad.commerce.interstitial.NativeInterstitialAdOpt;

public class InterstitialAdPool {
    /**
     * Public and in this order; the edit-intercept pool lists the same options with video second.
     */
    public static final InterstitialOpt[] adModules = {InterstitialAdOpt.INSTANCE, NativeInterstitialAdOpt.INSTANCE, FullScreenVideoAdOpt.INSTANCE};
    private static SparseArray<InterstitialAdPool> instances = new SparseArray<>();
    protected int adPosition;
    private CachedAd pool;

    InterstitialAdPool(Context context, int adPosition) {
        this.adPosition = adPosition;
        this.pool = new CachedAd("InterstitialAdPool", context, CommerceEnv.instance, this.adPosition, adModules);
        this.pool.setRetryCount(0);
    }

    /**
     * The whole method holds the class lock, so the map read and the insert cannot interleave
     * across threads.
     */
    public static synchronized InterstitialAdPool getInstance(Context context, int adPosition) {
        InterstitialAdPool instance = instances.get(adPosition);
        if (instance != null) {
            return instance;
        }
        InterstitialAdPool created = new InterstitialAdPool(context, adPosition);
        instances.put(adPosition, created);
        return created;
    }

    public boolean isReady() {
        return this.pool.isLoaded();
    }

    public void load() {
        this.pool.load();
    }

    public CachedAd getPool() {
        return this.pool;
    }
}
