package com.torvetec.module.common.ad.reward.unlock;

import android.app.Activity;

import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.calnenor.ad.utils.LogUtils;

/**
 * "Pay" for the VIP content just used by watching a rewarded video (shown when the unlock-pay config is on).
 */
public class UnlockPayAd {
    private final Activity activity;
    private final int source;

    private UnlockPayAd(Activity activity, int source) {
        this.activity = activity;
        this.source = source;
    }

    public static UnlockPayAd get(Activity activity, int source) {
        return new UnlockPayAd(activity, source);
    }

    /**
     * Shows the unlock video when it is loaded; otherwise it starts loading it and shows nothing.
     */
    public boolean show() {
        LogUtils.d("UnlockPayAd", "show, source " + source);
        return UnlockVIPFilterAd.tryShow(activity, UnlockVIPFilterAd.AdEntrance.UnlockFilter, null);
    }
}
