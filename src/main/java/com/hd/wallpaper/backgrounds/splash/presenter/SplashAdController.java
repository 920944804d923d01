/*
 * Drives one splash ad for a SplashAdCallback view. loadAd binds the views and takes the shared
 * requester from SplashAdManager, showAd places the ad in the container, and the requester's
 * close, fail and click events are relayed to the view. adSession is assigned only in requestAd,
 * so loadAd must run before pauseAd, isAdReady or showAd. destroy detaches the container, pauses a
 * shown ad and releases the requester.
 */
package com.hd.wallpaper.backgrounds.splash.presenter;

import android.view.ViewGroup;

import com.calnenor.ad.commerce.SplashAdManager;
import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.calnenor.ad.commerce.splash.GdtSplashAdOpt;
import com.calnenor.ad.commerce.splash.SplashAdOpt;
import com.calnenor.ad.commerce.splash.TtSplashAdOpt;
import com.hd.wallpaper.backgrounds.splash.SplashAdCallback;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

public class SplashAdController implements TtSplashAdOpt.Listener {

    private ViewGroup adContainer;
    /**
     * True from a successful showIn until onAdFinished; it blocks a second showIn and decides
     * whether destroy pauses the session.
     */
    private boolean adShown;
    private SplashAdCallback view;
    private SplashAdOpt adSession;
    private AdRequester.AdRequestCallback adCallback;

    public SplashAdController(SplashAdCallback view, ViewGroup adContainer) {
        this.view = view;
        this.adContainer = adContainer;
        adCallback = new AdRequester.AdRequestCallback() {
            @Override
            public void onAdClosed(AdRequester requester) {
                // With a loaded GDT splash the requester is paused instead of finishing, and
                // without auto-enter the view gets no onAdClosed here.
                if (GdtSplashAdOpt.isLoaded()) {
                    requester.pause();
                    if (AbManager.getInstance().isAutoEnter()) {
                        SplashAdController.this.onAdFinished();
                    }
                } else {
                    SplashAdController.this.onAdFinished();
                }
            }

            @Override
            public void onAdFailed(AdRequester requester, AdLoadError error) {
                view.onAdLoadFailed();
            }

            @Override
            public void onAdClicked(AdRequester requester) {
                view.onAdClicked();
            }
        };
        TtSplashAdOpt.INSTANCE.setListener(this);
    }

    private void onSetupDone() {
    }

    private void onAdFinished() {
        view.onAdClosed();
        adSession.pause();
        adShown = false;
    }

    public void pauseAd() {
        adSession.pause();
    }

    /**
     * Does nothing before loadAd; a loaded GDT splash is kept paused rather than resumed.
     */
    public void resumeAd() {
        if (null != adSession) {
            if (GdtSplashAdOpt.isLoaded()) {
                adSession.pause();
            } else {
                adSession.resume();
            }
        }
    }

    public void loadAd() {
        requestAd();
        onSetupDone();
    }

    private void requestAd() {
        view.bindAdViews();
        adSession = SplashAdManager.getRequester();
        adSession.release();
        adSession.setCallback(adCallback);
        // A requester that already holds a loaded ad is reused without a new load.
        if (!adSession.isLoaded()) {
            adSession.load();
        }
    }

    public boolean isAdReady() {
        return adSession.isLoaded();
    }

    public boolean showAd() {
        // Returns false once destroy has cleared the container or while an ad is already shown; a
        // failed showIn is reported to the view as a load failure.
        if (null != adContainer && !adShown) {
            if (adSession.showIn(adContainer)) {
                view.onAdShown();
                adShown = true;
                return true;
            } else {
                view.onAdLoadFailed();
            }
        }
        return false;
    }

    public void destroy() {
        adContainer = null;
        if (adShown) {
            adSession.pause();
        }
        if (null != adSession) {
            adSession.release();
        }
        TtSplashAdOpt.INSTANCE.clear();
    }
}
