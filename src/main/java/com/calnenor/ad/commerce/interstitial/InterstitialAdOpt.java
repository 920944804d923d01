/*
 * An interstitial option for TT express ads. show converts the loaded object to a
 * TTNativeExpressAd, attaches a TTAdReporter and shows it as an interaction ad. destroy also frees
 * the SDK ad. One shared instance exists, and subclasses reuse both methods under another tag and
 * ad type.
 */
package com.calnenor.ad.commerce.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calnenor.ad.commerce.TTAdInitializer;
import com.calnenor.ad.commerce.TTAdReporter;

import flow.frame.ad.AdType;
import flow.frame.ad.requester.AdRequester;

/**
 * TT express interstitial.
 */
public class InterstitialAdOpt extends InterstitialOpt {
    public static final InterstitialAdOpt INSTANCE = new InterstitialAdOpt("InterstitialAdOpt", new AdType(64, 2));

    /**
     * Protected so NativeInterstitialAdOpt can reuse show and destroy with its own tag and type.
     */
    protected InterstitialAdOpt(String tag, AdType adType) {
        super(tag, adType);
    }

    @Override
    protected Class[] getAdClasses() {
        return new Class[]{TTNativeExpressAd.class};
    }

    @Override
    public boolean show(Activity activity, AdRequester requester, Object ad) {
        TTNativeExpressAd expressAd = TTAdInitializer.toNativeExpressAd(ad);
        // With no express ad there is nothing to show, so CachedAd.show returns false to its
        // caller as well.
        if (expressAd == null) {
            return false;
        }
        expressAd.setExpressInteractionListener(new TTAdReporter(requester, ad));
        expressAd.showInteractionExpressAd(activity);
        return true;
    }

    @Override
    public void destroy(AdRequester requester, Object ad) {
        // The base cleanup runs first, then TTAdInitializer releases the SDK ad.
        super.destroy(requester, ad);
        TTAdInitializer.destroyAds(ad);
    }
}
