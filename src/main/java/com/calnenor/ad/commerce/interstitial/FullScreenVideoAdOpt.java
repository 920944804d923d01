/*
 * A shared interstitial option for TT full-screen video ads. Loaded ads are of class
 * TTFullScreenVideoAd, and show attaches a TTAdReporter before handing the ad to the SDK.
 */
package com.calnenor.ad.commerce.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.calnenor.ad.commerce.TTAdReporter;

import flow.frame.ad.AdType;
import flow.frame.ad.requester.AdRequester;

/**
 * TT full-screen video.
 */
public class FullScreenVideoAdOpt extends InterstitialOpt {
    public static final FullScreenVideoAdOpt INSTANCE = new FullScreenVideoAdOpt();

    private FullScreenVideoAdOpt() {
        super("FullScreenVideoAdOpt", new AdType(64, 4));
    }

    @Override
    protected Class[] getAdClasses() {
        return new Class[]{TTFullScreenVideoAd.class};
    }

    @Override
    public boolean show(Activity activity, AdRequester requester, Object ad) {
        // The cast relies on ad being of the class listed in getAdClasses.
        TTFullScreenVideoAd videoAd = (TTFullScreenVideoAd) ad;
        // The listener is set before showing so the show event already reaches the requester.
        videoAd.setFullScreenVideoAdInteractionListener(new TTAdReporter(requester, ad));
        videoAd.showFullScreenVideoAd(activity);
        return true;
    }
}
