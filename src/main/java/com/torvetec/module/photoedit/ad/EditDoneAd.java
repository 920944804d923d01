package com.torvetec.module.photoedit.ad;

import android.app.Activity;

import com.calnenor.ad.commerce.EditInterceptAd;

/**
 * Once an edit is done, loads the ad the main edit page shows when the picture is saved or left.
 */
public class EditDoneAd {
    private static final EditDoneAd INSTANCE = new EditDoneAd();

    public static EditDoneAd getInstance(Activity activity) {
        return INSTANCE;
    }

    public void load() {
        EditInterceptAd.preload(EditInterceptAd.AdEntrance.ImageEditBackToHome);
    }
}
