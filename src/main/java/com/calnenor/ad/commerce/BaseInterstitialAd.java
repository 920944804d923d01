/*
 * Shows cached interstitial ads for named entrances and leaves the entrance-to-pool mapping to
 * subclasses through getAdPosition. A show call asks the pool whether it is ready. If it is, the
 * pool's CachedAd gets the caller's callback wrapped in a DelegatingAdListener and is shown, and
 * it is released if the show fails. If not, a load starts so that a later call can succeed.
 * showOrRun builds on this so the caller's code runs whether or not an ad appears.
 */
package com.calnenor.ad.commerce;

import android.app.Activity;
import android.content.Context;

import com.calnenor.ad.commerce.pool.InterstitialAdPool;
import com.calnenor.ad.commerce.interstitial.CachedAd;
import com.calnenor.ad.commerce.retry.DelegatingAdListener;
import com.cs.bd.commerce.util.LogUtils;

import flow.frame.ad.requester.AdRequester;
import flow.frame.ad.requester.AdRequester.AdRequestCallback;

public abstract class BaseInterstitialAd {


    /**
     * Each entrance carries the ad id its pool is looked up by; entrances with equal ids, such as
     * the five gallery entrances on 8886, are looked up with the same id.
     */
    public enum AdEntrance {
        GalleryAdFromHomeBtn(8886),
        GalleryAdFromVideoEdit(8886),
        GalleryAdFromOldFace(8886),
        GalleryAdFromHomeFilter(8886),
        GalleryAdFromFigureMouldDetail(8886),

        ImageOrVideoEditSaved(8896),

        SetWallPaper(8897),

        SetWallBackToHome(8902),
        SetWallPaperBackToFront(8891),

        ExitApp(8890);

        private int mAdId;

        AdEntrance(int adId) {
            mAdId = adId;
        }

        public int getAdId() {
            return mAdId;
        }
    }

    /**
     * Called up to three times in one showCached call, so each step works on whatever this returns
     * for the entrance at that moment.
     */
    public abstract InterstitialAdPool getAdPosition(AdEntrance entrance);


    /**
     * 尝试直接展示插屏
     *
     * @param entrance 广告位的入口
     * @return 是否展示成功
     */
    public boolean tryShow(Activity activity, AdEntrance entrance) {
        return tryShowWithListener(activity, entrance, null);
    }

    /**
     * 尝试展示广告，如果广告展示失败，顺便把广告从缓存池中移除
     *
     * @param activity 展示插屏所用的activity
     * @param entrance 插屏的广告位入口
     * @param callback 广告显示结果的监听
     * @return 是否展示成功
     */
    public boolean tryShowWithListener(final Activity activity,
                                       final AdEntrance entrance,
                                       final AdRequestCallback callback) {
        // When nothing is shown, whether no ad was cached or the cached one failed, the
        // onShowAdEntrance hook runs with the entrance name before false is returned.
        if (!showCached(activity, entrance, callback)) {
            LogUtils.d("CommerceAd", "tryShowInterstitial_adPos", "adPosition", ": 当前不存在任何已缓存的广告，结束");
            onShowAdEntrance(activity, entrance.name());
            return false;
        }
        return true;
    }


    /**
     * 尝试展示广告，如果广告展示失败，顺便把广告从缓存池中移除
     *
     * @param activity 展示插屏所用的activity
     * @param entrance 插屏的广告位入口
     * @return 是否展示成功
     */
    boolean showCached(final Activity activity,
                       final AdEntrance entrance,
                       final AdRequestCallback callback) {
        CachedAd cachedAd;
        // If the pool is not ready, a load is started and false is returned, so the first call on
        // an empty pool never shows anything.
        if (getAdPosition(entrance).isReady()) {
            LogUtils.w("AD_SDK", "[vmId:" + entrance.getAdId() + "] : 普通插屏存在缓存，立即展示");
            LogUtils.d("CommerceAd", "showCommon_adPos", "adPosition", ": 普通插屏存在缓存，立即展示");
            cachedAd = getAdPosition(entrance).getPool();
            if (showPreparedAd(cachedAd, activity, entrance, callback)) {
                return true;
            } else {
                //展示失败，移除该广告
                cachedAd.release();
                LogUtils.w("AD_SDK", "[vmId:" + entrance.getAdId() + "] : 普通插屏缓存展示失败");
                LogUtils.d("CommerceAd", "showCommon_adPos", "adPosition", ": 普通插屏缓存展示失败");
            }
        } else {
            getAdPosition(entrance).load();
        }
        return false;
    }

    private boolean showPreparedAd(CachedAd cachedAd, Activity activity, AdEntrance entrance, AdRequestCallback callback) {
        // The caller's callback, which is null when the call comes from tryShow, is wrapped and
        // set on the ad before show is called.
        cachedAd.setAdListener(new DelegatingAdListener(callback));
        return cachedAd.show(activity, activity);
    }

    /**
     * 广告位的请求展示入口
     *
     * @param context 展示所用的context
     * @param name    广告位入口的名称
     */
    void onShowAdEntrance(Context context, String name) {

    }

    /**
     * 尝试展示广告位的广告，并在展示失败或广告关闭之后，执行callback方法。
     *
     * @param activity 用于展示广告的activity
     * @param entrance 广告位
     * @param callback 展示结束后执行的方法
     */
    public void showOrRun(Activity activity, AdEntrance entrance, final Runnable callback) {
        // The callback runs from onAdFinished when an ad is shown, or directly below when nothing
        // was shown. The load that tryShowWithListener started then goes on for the next time.
        boolean tryShow = tryShowWithListener(activity, entrance, new AdRequestCallback() {
            @Override
            public void onAdFinished(AdRequester adRequester) {
                callback.run();
            }
        });
        // When tryShowWithListener returns true, the callback waits for onAdFinished; if that is
        // never delivered, the callback never runs.
        if (!tryShow) {
            callback.run();
        }
    }

    /**
     * Starts a load only when the pool is not ready and leaves a ready ad untouched.
     */
    public void loadIfAbsent(AdEntrance entrance) {
        if (!getAdPosition(entrance).isReady()) {
            getAdPosition(entrance).load();
        }
    }
}
