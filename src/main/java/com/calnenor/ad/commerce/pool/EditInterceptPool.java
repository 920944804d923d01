/*
 * Keeps one CachedAd for each ad id for the edit-intercept placement, built from the three
 * interstitial option objects with retries turned off. getInstance creates the pool on the first
 * request, and later calls get the same pool back.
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

public class EditInterceptPool {
    private static SparseArray<EditInterceptPool> instances = new SparseArray<>();
    /**
     * The same three options as InterstitialAdPool, but here the full-screen video option is
     * listed second instead of third.
     */
    private static final InterstitialOpt[] adModules = new InterstitialOpt[]{InterstitialAdOpt.INSTANCE, FullScreenVideoAdOpt.INSTANCE, NativeInterstitialAdOpt.INSTANCE};
    private CachedAd pool;

    public static EditInterceptPool getInstance(Context context, int adId) {
        EditInterceptPool instance;
        // Lookup and insert share one lock, so concurrent callers for the same adId end up with a
        // single pool.
        synchronized (EditInterceptPool.class) {
            instance = instances.get(adId);
            if (instance == null) {
                instance = new EditInterceptPool(context, adId);
                instances.put(adId, instance);
            }
        }
        return instance;
    }

    private EditInterceptPool(Context context, int adId) {
        this.pool = new CachedAd("EditInterceptAdPool", context, CommerceEnv.instance, adId, adModules);
        this.pool.setRetryCount(0);
    }

    public CachedAd getPool() {
        return this.pool;
    }
}
