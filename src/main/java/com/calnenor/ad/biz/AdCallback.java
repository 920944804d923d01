package com.calnenor.ad.biz;

import com.calnenor.ad.bean.BaseAdBean;

/**
 * Hears an ad model's ad arrive and close.
 */
public interface AdCallback {
    void onAdLoaded(BaseAdBean ad);

    void onAdClosed(Object ad);
}
