package com.calnenor.ad.commerce.interstitial;

import android.app.Activity;

import flow.frame.ad.AdType;
import flow.frame.ad.opt.AdOpt;
import flow.frame.ad.requester.AdRequester;

/**
 * An ad option whose ads show as a screen over an activity. The shown ad reports its show, clicks and
 * close to the requester.
 */
public abstract class InterstitialOpt extends AdOpt {

    protected InterstitialOpt(String tag, AdType adType) {
        super(tag, adType);
    }

    /**
     * @return whether the ad is being shown
     */
    public abstract boolean show(Activity activity, AdRequester requester, Object ad);
}
