/*
 * Loads and shows a splash ad through the splash SDK as a single shared AdLoader. The caller first
 * sets the activity, the container and, optionally, the skip view and listener. prepare then
 * registers an out-ad loader whose callback builds a SplashAD that fetches the ad and shows it
 * straight into the container. The ad reaches the requester only when it is presented, and
 * fillContainer then just reports whether that happened. reset and destroy both drop the held
 * activity and container between uses.
 */
package com.calnenor.ad.commerce.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.commerce.util.LogUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import flow.frame.ad.AdType;
import flow.frame.ad.requester.AdRequester;
import flow.frame.lib.IAdHelper;

import java.util.HashMap;

public class GdtSplashAdOpt extends AdLoader {
    /**
     * Static, so all callers share it. It is set once prepare passes its checks and is cleared
     * only by reset.
     */
    private static boolean loaded;
    private static final AdType adType = new AdType(62, 8);
    public static final GdtSplashAdOpt INSTANCE = new GdtSplashAdOpt();
    private Activity activity;
    private boolean adShown;
    private ViewGroup container;
    private SplashAdListener listener;
    private SplashAD splashAd;
    /**
     * Set to 1 when a fetch starts, 2 when the ad is presented, and 3 on a failed prepare or a
     * reported no-ad error. It goes back to 0 once fillContainer consumes a shown ad.
     */
    private int state = 0;
    private View skipView;

    private GdtSplashAdOpt() {
        super("GDTSplashAdOpt", adType);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setSkipView(View skipView) {
        this.skipView = skipView;
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void reset() {
        this.activity = null;
        this.container = null;
        this.skipView = null;
        this.listener = null;
        loaded = false;
        this.adShown = false;
    }

    @Override
    protected Class[] getAdClasses() {
        return new Class[]{SplashAD.class};
    }

    @Override
    public boolean isSupportedAd(Object adObj) {
        return adObj instanceof SplashAD;
    }

    @Override
    public void prepare(AdRequester requester, IAdHelper.IAdLoader loader) {
        LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt prepare");
        loader.setAdTypes(GdtSplashAdOpt.adType);
        loader.addFilterType(GdtSplashAdOpt.adType);
        // If either is missing, the method returns before registering an out loader, so no fetch
        // is made.
        if (this.activity == null || this.container == null) {
            LogUtils.e("GDTSplashAdOpt", "activity and container must not be null");
            this.state = 3;
            return;
        }
        loaded = true;
        if (this.skipView != null) {
            this.skipView.setVisibility(View.VISIBLE);
            this.skipView.setAlpha(0.01f);
        }
        requester.setRetryCount(0);
        // The lambda captures requester, so the SDK callbacks in loadSplash can report to it.
        loader.addOutAdLoader(GdtSplashAdOpt.adType, (context, outLoaderListener, splashAdSource) -> {
            loadSplash(requester, context, outLoaderListener, splashAdSource);
        });
    }

    private void loadSplash(AdRequester requester, Context context, IAdHelper.IOutLoaderListener outLoaderListener, IAdHelper.IAdSource splashAdSource) {
        LogUtils.w("GDTSplashAdOpt", "GDTSplashAdOpt", " addOutAdLoader");
        HashMap<String, Object> options = new HashMap<>();
        this.state = 1;
        this.splashAd = new SplashAD(this.activity, this.skipView, splashAdSource.getSourceInitId(), splashAdSource.getAdUnitId(), new SplashADListener() {

            @Override
            public void onADDismissed() {
                LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt onADDismissed");
                requester.onAdClosed(GdtSplashAdOpt.this.splashAd);
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt onNoAD detail : " + adError.getErrorMsg() + ", code : " + adError.getErrorCode());
                GdtSplashAdOpt.this.adShown = false;
                // Error code 2001 is passed over here: the requester is neither failed nor
                // finished, and state keeps its value.
                if (adError.getErrorCode() != 2001) {
                    requester.onAdFail(adError.getErrorCode());
                    requester.finishLoad();
                    GdtSplashAdOpt.this.state = 3;
                }
            }

            @Override
            public void onADPresent() {
                LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt onADPresent");
                GdtSplashAdOpt.this.adShown = true;
                // The ad is delivered here, once it is on screen.
                outLoaderListener.onFinish(GdtSplashAdOpt.this.splashAd);
                requester.onAdShowed(GdtSplashAdOpt.this.splashAd);
                GdtSplashAdOpt.this.state = 2;
            }

            @Override
            public void onADClicked() {
                LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt onADClicked");
                requester.onAdClicked(GdtSplashAdOpt.this.splashAd);
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt onADTick ： " + String.valueOf(millisUntilFinished));
                if (GdtSplashAdOpt.this.listener != null) {
                    // Countdown ticks go only to the listener; nothing else here tracks them.
                    GdtSplashAdOpt.this.listener.onTimeTick(millisUntilFinished);
                }
            }

            @Override
            public void onADExposure() {
                LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt onADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt onADLoaded");
            }
        }, 0);
        // Fetching and displaying happen in one call, which is why the container has to be set
        // before prepare.
        this.splashAd.fetchAndShowIn(this.container);
    }

    public static boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean fillContainer(ViewGroup container, Object adObj) {
        LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt fillContainer");
        // The flag is consumed, so a second call without a new onADPresent returns false. The
        // container argument is not used, because the SDK has already drawn into the container set
        // earlier.
        boolean isShown = this.adShown;
        if (isShown) {
            this.state = 0;
        }
        this.adShown = false;
        return isShown;
    }

    @Override
    public void destroy(AdRequester requester, Object ad) {
        // Clears the activity and container so the singleton stops holding them once the ad ends.
        // The listener, the skip view and the static loaded flag are left for reset.
        super.destroy(requester, ad);
        LogUtils.i("GDTSplashAdOpt", "GDTSplashAdOpt destroy");
        clearRefs();
        this.splashAd = null;
        this.adShown = false;
    }

    public void clearRefs() {
        this.activity = null;
        this.container = null;
    }
}
