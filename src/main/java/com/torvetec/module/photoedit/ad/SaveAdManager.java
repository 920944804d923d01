package com.torvetec.module.photoedit.ad;

import android.content.Context;

import com.calnenor.ad.commerce.BaseInterstitialAd;
import com.calnenor.ad.commerce.InterstitialAd;

/**
 * Loads the interstitial the saved page shows, while the save is still on its way.
 */
public class SaveAdManager {
    private static final SaveAdManager INSTANCE = new SaveAdManager();

    public static SaveAdManager getInstance(Context context) {
        return INSTANCE;
    }

    public void prepare() {
        InterstitialAd.getInstance().loadIfAbsent(BaseInterstitialAd.AdEntrance.ImageOrVideoEditSaved);
    }
}
