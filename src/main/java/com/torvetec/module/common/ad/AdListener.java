package com.torvetec.module.common.ad;

import com.calnenor.ad.biz.AdCallback;

/**
 * A page that shows ads (banners) hears them load, show, get clicked and close.
 */
public interface AdListener extends AdCallback {
    default void onAdShown() {
    }

    void onAdClicked(Object ad);
}
