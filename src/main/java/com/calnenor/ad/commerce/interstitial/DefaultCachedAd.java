package com.calnenor.ad.commerce.interstitial;

import android.content.Context;

import com.calnenor.ad.commerce.CommerceEnv;

/**
 * A cached rewarded video; with withFullScreenVideo a full-screen video is the second source.
 */
public class DefaultCachedAd extends CachedAd {

    public DefaultCachedAd(String tag, Context context, CommerceEnv env, int adId, boolean withFullScreenVideo) {
        super(tag, context, env, adId, withFullScreenVideo
                ? new InterstitialOpt[]{RewardVideoAdOpt.INSTANCE, FullScreenVideoAdOpt.INSTANCE}
                : new InterstitialOpt[]{RewardVideoAdOpt.INSTANCE});
    }
}
