package com.torvetec.module.photoedit.ad;

import android.content.Context;

import com.torvetec.module.common.ad.AdListener;
import com.torvetec.module.photoedit.R;

/**
 * The banner at the foot of the filter page, put into its filter_banner_ad container.
 */
public class FilterBannerAd extends PageBannerAd {
    private static FilterBannerAd instance;

    private AdListener callback;

    private FilterBannerAd() {
        super(R.id.filter_banner_ad);
    }

    /**
     * The page passed in (an Activity) becomes the one the banner goes to; null keeps the last one.
     */
    public static FilterBannerAd getInstance(Context context) {
        if (instance == null) {
            instance = new FilterBannerAd();
        }
        instance.setHost(context);
        return instance;
    }

    /**
     * Asks for the banner once per page; force asks again. The callback hears that it is shown.
     */
    public void load(boolean force) {
        if (request(force) && callback != null) {
            callback.onAdShown();
        }
    }

    public void setCallback(AdListener callback) {
        this.callback = callback;
    }

    public void release() {
        hide();
    }
}
