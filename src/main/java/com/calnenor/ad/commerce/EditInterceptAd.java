/*
 * Shows one cached interstitial for the back-to-home entrances of the edit screens, looking up a
 * CachedAd from EditInterceptPool with the shared dummy activity. preload and tryShow both start a
 * load when nothing is loaded. tryShow shows a loaded ad with the caller's callback wrapped in a
 * DelegatingAdListener.
 */
package com.calnenor.ad.commerce;

import android.app.Activity;

import com.calnenor.ad.commerce.pool.EditInterceptPool;
import com.calnenor.ad.commerce.interstitial.CachedAd;
import com.calnenor.ad.commerce.retry.DelegatingAdListener;
import com.cs.bd.commerce.util.LogUtils;

import flow.frame.ad.requester.AdRequester.AdRequestCallback;

public class EditInterceptAd {

    /**
     * All five entrances use id 8900, so they are looked up with the same id, and release through
     * any entrance acts on that lookup.
     */
    public enum AdEntrance {
        ImageEditBackToHome(8900),
        VideoEditBackToHome(8900),
        OldFaceBackToHome(8900),
        FilterBackToHome(8900),
        FigureMouldBackToHome(8900);

        private int mAdId;

        AdEntrance(int adId) {
            mAdId = adId;
        }

        public int getAdId() {
            return mAdId;
        }
    }

    public static void preload(AdEntrance entrance) {
        CachedAd cachedAd = getAdPosition(entrance);
        // Only the loaded flag is checked, so a call made while a load is running calls load
        // again.
        if (!cachedAd.isLoaded()) {
            cachedAd.load();
        }
    }

    private static CachedAd getAdPosition(AdEntrance entrance) {
        return EditInterceptPool.getInstance(SplashAdManager.getDummyActivity(), entrance.getAdId()).getPool();
    }

    public static boolean tryShow(Activity activity, AdEntrance entrance, AdRequestCallback callback) {
        return showCachedOrLoad(getAdPosition(entrance), activity, callback);
    }

    public static void release(AdEntrance entrance) {
        getAdPosition(entrance).release();
    }

    private static boolean showCachedOrLoad(CachedAd cachedAd, Activity activity, AdRequestCallback callback) {
        if (cachedAd.isLoaded()) {
            LogUtils.w("AD_SDK", "[vmId:" + cachedAd.getAdId() + "] : 插屏视频存在缓存，立即展示");
            return showAd(cachedAd, activity, callback);
        }
        // The callback is not kept when nothing is loaded: it is not told about this load, and the
        // caller has to call tryShow again later.
        cachedAd.load();
        return false;
    }

    private static boolean showAd(CachedAd cachedAd, Activity activity, AdRequestCallback callback) {
        cachedAd.setAdListener(new DelegatingAdListener(callback));
        return cachedAd.show(activity, activity);
    }
}
