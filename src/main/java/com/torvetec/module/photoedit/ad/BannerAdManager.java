package com.torvetec.module.photoedit.ad;

import android.content.Context;

import com.torvetec.module.photoedit.R;

/**
 * The banner at the foot of the photo-edit main page, put into its main_banner_ad container.
 */
public class BannerAdManager extends PageBannerAd {
    private static BannerAdManager instance;

    private BannerAdManager() {
        super(R.id.main_banner_ad);
    }

    /**
     * The page passed in (an Activity) becomes the one the banner goes to; null keeps the last one.
     */
    public static BannerAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        instance.setHost(context);
        return instance;
    }

    /**
     * Asks for the banner once per page; force asks again.
     */
    public void load(boolean force) {
        request(force);
    }

    public void refresh() {
        load(true);
    }

    public void destroy() {
        hide();
    }
}
