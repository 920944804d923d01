/*
 * Lazily created singleton that maps each interstitial entrance to the InterstitialAdPool for its
 * ad id, built on the shared dummy activity.
 */
package com.calnenor.ad.commerce;

import com.calnenor.ad.commerce.pool.InterstitialAdPool;

public class InterstitialAd extends BaseInterstitialAd {

    private static InterstitialAd instance;

    public static InterstitialAd getInstance() {
        if (instance == null) {
            instance = new InterstitialAd();
        }
        return instance;
    }

    @Override
    public InterstitialAdPool getAdPosition(AdEntrance entrance) {
        return InterstitialAdPool.getInstance(SplashAdManager.getDummyActivity(), entrance.getAdId());
    }

    public static void preloadGalleryAd() {
        // Loads the pool for id 8886, which all five gallery entrances use.
        getInstance().getAdPosition(AdEntrance.GalleryAdFromHomeBtn).load();
    }
}
