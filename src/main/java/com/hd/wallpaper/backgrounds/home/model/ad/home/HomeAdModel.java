package com.hd.wallpaper.backgrounds.home.model.ad.home;

import android.content.Context;

import com.calnenor.ad.bean.BaseAdBean;
import com.calnenor.ad.biz.AdCallback;

import io.reactivex.Single;

/**
 * The home screen's ad slot: the ad it holds, who hears about ads, and how often one may be shown
 * (once per 30 minutes). The ad layer has no home position, so no ad arrives in this build.
 */
public class HomeAdModel {

    private static final long SHOW_INTERVAL = 30 * 60 * 1000L;
    private static HomeAdModel instance;

    private AdCallback adListener;
    private BaseAdBean loadedAd;
    private BaseAdBean ad;
    private long lastShownTime;

    public static synchronized HomeAdModel getInstance(Context context) {
        if (instance == null) {
            instance = new HomeAdModel();
        }
        return instance;
    }

    public void setAdListener(AdCallback listener) {
        this.adListener = listener;
    }

    /**
     * Drops the loaded ad so the next one is asked for.
     */
    public void reload() {
        loadedAd = null;
    }

    /**
     * Emits once the slot can take ads.
     */
    public Single<Boolean> prepare() {
        return Single.just(Boolean.TRUE);
    }

    /**
     * Makes the loaded ad, if any, the current one.
     */
    public void refreshAd() {
        if (loadedAd != null) {
            ad = loadedAd;
            loadedAd = null;
        }
    }

    public BaseAdBean getAd() {
        return ad;
    }

    public boolean canShowAd() {
        return System.currentTimeMillis() - lastShownTime >= SHOW_INTERVAL;
    }

    public void markAdShown() {
        lastShownTime = System.currentTimeMillis();
    }

    public void resetAd() {
        ad = null;
    }
}
