package com.calnenor.ad.commerce.pool;

import android.content.Context;
import android.util.SparseArray;

import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.interstitial.CachedAd;
import com.calnenor.ad.commerce.interstitial.DefaultCachedAd;

/**
 * One pool per adId; unlike the other pools it uses a DefaultCachedAd with three retries.
 */
public class CachedAdPool {
    public static final String TAG = CachedAdPool.class.getSimpleName();
    private static SparseArray<CachedAdPool> instances = new SparseArray<>();
    private final CachedAd pool;

    public static synchronized CachedAdPool getInstance(Context context, int adId) {
        // The whole lookup holds the class lock, so the array is never read while another thread
        // inserts and no adId gets two pools.
        CachedAdPool instance = instances.get(adId);
        if (instance == null) {
            instance = new CachedAdPool(context, adId);
            instances.put(adId, instance);
        }
        return instance;
    }

    private CachedAdPool(Context context, int adId) {
        this.pool = new DefaultCachedAd(TAG, context, CommerceEnv.instance, adId, false);
        this.pool.setRetryCount(3);
    }

    public CachedAd getPool() {
        return this.pool;
    }
}
