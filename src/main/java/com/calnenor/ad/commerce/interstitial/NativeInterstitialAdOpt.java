package com.calnenor.ad.commerce.interstitial;

import flow.frame.ad.AdType;

/**
 * TT native ad shown as an interstitial (an express ad of the native style).
 */
public class NativeInterstitialAdOpt extends InterstitialAdOpt {
    public static final NativeInterstitialAdOpt INSTANCE = new NativeInterstitialAdOpt();

    private NativeInterstitialAdOpt() {
        super("NativeInterstitialAdOpt", new AdType(64, 3));
    }
}
