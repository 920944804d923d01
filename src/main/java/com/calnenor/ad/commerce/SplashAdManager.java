/*
 * Lazily builds and caches the shared dummy activity and the splash requester. The dummy activity
 * wraps CommerceEnv's context, so CommerceEnv.init must run first. The requester gets that
 * activity, the env, the fixed splash ad id and the loader list.
 */
package com.calnenor.ad.commerce;

import android.content.Context;

import com.calnenor.ad.commerce.splash.AdLoader;
import com.calnenor.ad.commerce.splash.GdtSplashAdOpt;
import com.calnenor.ad.commerce.splash.SplashAdOpt;
import com.calnenor.ad.commerce.splash.TtSplashAdOpt;

import flow.frame.ad.dummy.DummyActivity;
import flow.frame.util.FrameConfig;

public class SplashAdManager {

    private static SplashAdOpt requester;
    private static DummyActivity dummyActivity;

    private static int getAdId() {
        return 8885;
    }

    private static final AdLoader[] loaders;

    static {
        // Runs once, when the class is first used, before any requester exists.
        FrameConfig.setEnabled(false);
        // SplashAdOpt receives the loaders in the order given here.
        loaders = new AdLoader[]{GdtSplashAdOpt.INSTANCE,
                TtSplashAdOpt.INSTANCE};
    }

    public static DummyActivity getDummyActivity() {
        if (dummyActivity == null) {
            Context context = CommerceEnv.instance.getContext();
            dummyActivity = new DummyActivity(context);
        }
        return dummyActivity;
    }

    public static SplashAdOpt getRequester() {
        if (requester == null) {
            requester = new SplashAdOpt("SplashAdRequester", getDummyActivity(), CommerceEnv.instance, getAdId(), loaders
            );
        }
        return requester;
    }

    /**
     * Only the requester is dropped; the next getRequester builds a new one around the same dummy
     * activity.
     */
    public static void reset() {
        requester = null;
    }
}
