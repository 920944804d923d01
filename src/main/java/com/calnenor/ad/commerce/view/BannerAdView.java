/*
 * Builds TT express banner views sized in dp. The constructor turns a list of style numbers into
 * ad types, and the option loads ads of any of them. createView sizes the express view by the
 * screen density and wires its events to the requester. needsContainer tells the page to frame
 * large banners.
 */
package com.calnenor.ad.commerce.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.calnenor.ad.commerce.TTAdInitializer;
import com.calnenor.ad.commerce.TTAdReporter;

import flow.frame.ad.AdType;
import flow.frame.ad.requester.AdRequester;

/**
 * A TT express banner of a fixed size in dp.
 */
public class BannerAdView extends AdViewProvider implements AdViewStyle {
    /**
     * Every ad type built here pairs this value with one of the style constants.
     */
    private static final int TT = 64;
    private static final int STYLE_BANNER = 6;
    private static final int STYLE_LARGE_IMAGE = 7;

    /**
     * The banner styles asked for, in order.
     */
    public static class AdTypes {
        /**
         * LARGE asks for the large-image style first and falls back to the plain banner style.
         */
        public static final int[] LARGE = {STYLE_LARGE_IMAGE, STYLE_BANNER};
        public static final int[] SMALL = {STYLE_BANNER};
    }

    private final int widthDp;
    private final int heightDp;
    private final boolean large;

    public BannerAdView(int widthDp, int heightDp, int[] adTypes) {
        super("BannerAdView", toAdTypes(adTypes));
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        // This is an identity check: only the LARGE array itself counts, and an equal copy gives
        // false.
        this.large = adTypes == AdTypes.LARGE;
    }

    /**
     * Maps each style to a type in the same order, so LARGE gives [AdType(64, 7), AdType(64, 6)].
     */
    private static AdType[] toAdTypes(int[] styles) {
        AdType[] types = new AdType[styles.length];
        for (int i = 0; i < styles.length; i++) {
            types[i] = new AdType(TT, styles[i]);
        }
        return types;
    }

    @Override
    protected Class[] getAdClasses() {
        return new Class[]{TTNativeExpressAd.class};
    }

    @Override
    public View createView(Context context, AdRequester requester, Object ad) {
        TTNativeExpressAd expressAd = TTAdInitializer.toNativeExpressAd(ad);
        // No express ad means no view, and the page gets null.
        if (expressAd == null) {
            return null;
        }
        expressAd.setExpressInteractionListener(new TTAdReporter(requester, ad));
        float density = context.getResources().getDisplayMetrics().density;
        View view = expressAd.getExpressAdView();
        // dp are turned into pixels and truncated by the cast. For example, 320 x 50 dp at density
        // 3 gives 960 x 150 px.
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        return view;
    }

    @Override
    public void destroy(AdRequester requester, Object ad) {
        super.destroy(requester, ad);
        TTAdInitializer.destroyAds(ad);
    }

    /**
     * Large banners are framed by the banner container.
     */
    @Override
    public boolean needsContainer() {
        return large;
    }
}
