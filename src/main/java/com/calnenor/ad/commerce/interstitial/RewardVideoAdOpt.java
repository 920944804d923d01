/*
 * A shared interstitial option for TT rewarded videos. Loaded ads are of class TTRewardVideoAd,
 * and show attaches a TTAdReporter and then starts playback through the SDK.
 */
package com.calnenor.ad.commerce.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.calnenor.ad.commerce.TTAdReporter;

import flow.frame.ad.AdType;
import flow.frame.ad.requester.AdRequester;

/**
 * TT rewarded video: the unlock ads. It closes once played to its end.
 */
public class RewardVideoAdOpt extends InterstitialOpt {
    public static final RewardVideoAdOpt INSTANCE = new RewardVideoAdOpt();

    private RewardVideoAdOpt() {
        super("RewardVideoAdOpt", new AdType(64, 5));
    }

    @Override
    protected Class[] getAdClasses() {
        return new Class[]{TTRewardVideoAd.class};
    }

    @Override
    public boolean show(Activity activity, AdRequester requester, Object ad) {
        // The cast relies on ad being of the class listed in getAdClasses.
        TTRewardVideoAd videoAd = (TTRewardVideoAd) ad;
        // Set before showing, so the show, click and close all reach the requester.
        videoAd.setRewardAdInteractionListener(new TTAdReporter(requester, ad));
        videoAd.showRewardVideoAd(activity);
        return true;
    }
}
