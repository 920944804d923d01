/*
 * A splash ad loader kept as a single shared instance. onInit starts its SDK with the
 * environment's context. onAdLoaded wires the loaded ad's interaction events back to the
 * requester, and fillContainer later puts the splash view into the caller's container.
 */
package com.calnenor.ad.commerce.splash;

import android.view.View;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.TTAdInitializer;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import flow.frame.ad.AdType;
import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

public class TtSplashAdOpt extends AdLoader {
    /**
     * This loader's own AdType, passed to the parent and different from the one the other splash
     * loader uses.
     */
    private static final AdType adType = new AdType(64, 8);
    public static final TtSplashAdOpt INSTANCE = new TtSplashAdOpt();

    public interface Listener {
    }

    private TtSplashAdOpt() {
        super("TTSplashAdOpt", adType);
    }

    @Override
    protected Class[] getAdClasses() {
        return new Class[]{TTAdNative.class, TTSplashAd.class};
    }

    @Override
    public void onInit(AdRequester requester) throws Throwable {
        super.onInit(requester);
        // The SDK is initialized after the parent's setup, using the shared CommerceEnv context
        // rather than the requester's context.
        TTAdInitializer.init(CommerceEnv.instance.getContext());
    }

    @Override
    public boolean isSupportedAd(Object adObj) {
        return adObj instanceof TTSplashAd;
    }

    @Override
    public void onAdLoaded(AdRequester requester, AdLoadError result) {
        super.onAdLoaded(requester, result);
        ((TTSplashAd) result.ad).setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

            // These callbacks capture requester and result, so each show, click, skip or timeout
            // is reported for this same ad object.
            @Override
            public void onAdClicked(View view, int type) {
                requester.onAdClicked(result.ad);
            }

            @Override
            public void onAdShow(View view, int type) {
                requester.onAdShowed(result.ad);
            }

            // Skipping and running out the timer both report a close, so the requester cannot tell
            // the two apart.
            @Override
            public void onAdSkip() {
                requester.onAdClosed(result.ad);
            }

            @Override
            public void onAdTimeOver() {
                requester.onAdClosed(result.ad);
            }
        });
        ((TTSplashAd) result.ad).setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    @Override
    public boolean fillContainer(ViewGroup container, Object o) {
        if (o instanceof TTSplashAd) {
            View adView = ((TTSplashAd) o).getSplashView();
            if (adView != null) {
                prepareSplashView(adView);
                // Any existing children are removed first, so the splash view is the container's
                // only child.
                container.removeAllViews();
                container.addView(adView);
                return true;
            }
        }
        // Nothing was shown when the object is not a TTSplashAd or has no splash view.
        return false;
    }

    public void setListener(Listener listener) {
    }

    public void clear() {
    }
}
