/*
 * Shows cached ads that unlock VIP content, using one CachedAd per ad id from CachedAdPool on the
 * shared dummy activity. preload starts a load only when the ad is neither loaded nor loading.
 * tryShow shows a loaded ad with the callback wrapped in a DelegatingAdListener; otherwise it
 * passes the callback to the CachedAd and starts a load.
 */
package com.calnenor.ad.commerce;

import android.app.Activity;

import com.calnenor.ad.commerce.pool.CachedAdPool;
import com.calnenor.ad.commerce.interstitial.CachedAd;
import com.calnenor.ad.commerce.retry.DelegatingAdListener;
import com.cs.bd.commerce.util.LogUtils;

import flow.frame.ad.requester.AdRequester.AdRequestCallback;

public class UnlockVIPFilterAd {

    /**
     * The first six entrances are looked up with id 8894; UnlockVipPicture alone uses 8895.
     */
    public enum AdEntrance {

        UnlockFilter(8894),
        UnlockEmoji(8894),
        UnlockOldFaceFilter(8894),
        UnlockFigureMould(8894),
        GuildUnlock(8894),
        PreUnlock(8894),

        UnlockVipPicture(8895);

        private int mAdId;

        AdEntrance(int adId) {
            mAdId = adId;
        }

        public int getAdId() {
            return mAdId;
        }

    }
    public static CachedAd getAdPosition(AdEntrance entrance) {
        return CachedAdPool.getInstance(SplashAdManager.getDummyActivity(), entrance.getAdId()).getPool();
    }

    public static void preload(AdEntrance entrance) {
        CachedAd cachedAd = getAdPosition(entrance);
        if (!cachedAd.isLoaded() && !cachedAd.isLoading()) {
            cachedAd.load();
        }
    }

    public static boolean tryShow(Activity activity,AdEntrance entrance, AdRequestCallback callback) {
        return showCachedAd(getAdPosition(entrance), activity, callback);
    }

    private static boolean showCachedAd(CachedAd cachedAd, Activity activity, AdRequestCallback callback) {
        if (cachedAd.isLoaded()) {
            LogUtils.d("CommerceAd", "showVideo_adPos : 穿山甲插屏视频存在缓存，立即展示");
            LogUtils.w("AD_SDK", "[vmId:" + cachedAd.getAdId() + "] : 广告存在缓存，立即展示");
            return showAd(cachedAd, activity, callback);
        }
        //未拿到广告，加入callback
        cachedAd.addCallback(callback);
        // Called even if a load is already running, unlike preload.
        cachedAd.load();
        return false;
    }

    private static boolean showAd(CachedAd cachedAd, Activity activity, AdRequestCallback adRequestCallback) {
        cachedAd.setAdListener(new DelegatingAdListener(adRequestCallback));
        return cachedAd.show(activity, activity);
    }
}
