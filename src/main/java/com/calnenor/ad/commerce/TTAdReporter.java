/*
 * Forwards a TT ad's interaction callbacks to an AdRequester, passing along the ad object given at
 * construction each time. One instance can serve as the express, full-screen or rewarded listener.
 * Both the express callbacks (with view and type) and the video callbacks (no arguments) map onto
 * the same three requester calls: clicked, showed and closed.
 */
package com.calnenor.ad.commerce;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import flow.frame.ad.requester.AdRequester;

/**
 * Hands a TT ad's show, clicks and close on to its requester; it listens to express and video ads alike.
 */
public class TTAdReporter implements TTNativeExpressAd.ExpressAdInteractionListener,
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener, TTRewardVideoAd.RewardAdInteractionListener {
    private final AdRequester requester;
    /**
     * Passed unchanged with every report, so each event is tied to this one loaded ad.
     */
    private final Object ad;

    public TTAdReporter(AdRequester requester, Object ad) {
        this.requester = requester;
        this.ad = ad;
    }

    @Override
    public void onAdClicked(View view, int type) {
        requester.onAdClicked(ad);
    }

    @Override
    public void onAdShow(View view, int type) {
        requester.onAdShowed(ad);
    }

    /**
     * The express ad's dismiss and the videos' close both report a close.
     */
    @Override
    public void onAdDismiss() {
        requester.onAdClosed(ad);
    }

    @Override
    public void onAdShow() {
        requester.onAdShowed(ad);
    }

    @Override
    public void onAdVideoBarClick() {
        requester.onAdClicked(ad);
    }

    @Override
    public void onAdClose() {
        requester.onAdClosed(ad);
    }
}
