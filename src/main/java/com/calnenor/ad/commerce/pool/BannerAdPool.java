/*
 * Keeps one banner pool for each ad id and shows its ready ad in a caller's ViewGroup. On first
 * use, getInstance sizes a single BannerAdView from the screen width in dp. That one view is both
 * the provider given to every new requester and the style used when filling. preload loads only
 * when the pool is idle and either empty or stale, and onAdReady notifies an optional
 * ShowListener. show passes a FillCallback to the pool, and that callback builds the ad view, adds
 * it to the container, binds it to the lifecycle owner and animates it in.
 */
package com.calnenor.ad.commerce.pool;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.calnenor.ad.R;
import com.calnenor.ad.commerce.view.AdViewProvider;
import com.calnenor.ad.commerce.view.AdViewStyle;
import com.calnenor.ad.commerce.view.BannerAdView;
import com.calnenor.ad.commerce.view.ViewAdRequester;
import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.LogUtils;

import flow.frame.ad.AdPool;

public class BannerAdPool extends AbstractAdPool {
    /**
     * Keyed by ad id and read or written only under the class lock in getInstance, because
     * SparseArray has no synchronization of its own.
     */
    private static SparseArray<BannerAdPool> instances = new SparseArray<>();

    /**
     * Elapsed-realtime milliseconds when the last load started, and -1 until the first load.
     */
    private long lastLoadTime = -1;
    private ShowListener listener;
    private AdViewProvider[] views;
    private AdViewStyle[] adViews;

    public static BannerAdPool getInstance(Context context, int adId) {
        BannerAdPool pool;
        synchronized (BannerAdPool.class) {
            pool = instances.get(adId);
            if (pool == null) {
                pool = createInstance(context, adId);
                instances.put(adId, pool);
            }
        }
        return pool;
    }

    private static BannerAdPool createInstance(Context context, int adId) {
        int width = 0;
        int height = 0;
        int[] adTypes = BannerAdView.AdTypes.LARGE;
        // The application context is kept, so a pool held in the static map does not hold an
        // Activity.
        context = context.getApplicationContext();
        // get screen width
        DrawUtils.resetDensity(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        // check based on adId
        switch (adId) {
            case 8978:
                width = DrawUtils.px2dip(widthPixels) - 88;
                height = (int) (width * 0.156f);
                adTypes = BannerAdView.AdTypes.SMALL;
                break;
            case 8979:
                width = DrawUtils.px2dip(widthPixels);
                height = (int) (width * 0.433f);
                adTypes = BannerAdView.AdTypes.LARGE;
                break;
            default:
                break;
        }
        return new BannerAdPool(context, adId, width, height, adTypes);
    }

    private BannerAdPool(Context context, int adId, int width, int height, int[] adTypes) {
        super(context.getApplicationContext(), adId);
        // The same view object fills both arrays, so the provider given to requesters and the
        // style given to createAdView are one instance.
        BannerAdView adView = new BannerAdView(width, height, adTypes);
        views = new AdViewProvider[]{adView};
        adViews = new AdViewStyle[]{adView};
    }

    @Override
    protected AdViewProvider[] createViews() {
        // Returns the same array on every call, so every requester this pool creates shares one
        // BannerAdView.
        return views;
    }

    @Override
    public void preload() {
        long now = SystemClock.elapsedRealtime();
        // Never starts a second load while one is in flight. A ready ad is replaced only once it
        // is more than an hour old; lastLoadTime is set when a load starts, not when an ad is
        // shown.
        if (!this.pool.isLoading() && (!this.pool.hasAd() || now - this.lastLoadTime > 3600000)) {
            this.lastLoadTime = now;
            super.preload();
        }
    }

    @Override
    public void onAdReady(ViewAdRequester ad) {
        super.onAdReady(ad);
        // The listener is read once into a local, so a clearListener on another thread between the
        // null check and the call cannot cause a NullPointerException.
        ShowListener l = this.listener;
        if (l != null) {
            l.onShown(this);
        }
    }

    public int getAdId() {
        return this.adId;
    }

    public void setListener(ShowListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public boolean show(LifecycleOwner lifeSource, ViewGroup container) {
        return showWithParams(lifeSource, container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean showWithParams(LifecycleOwner lifeSource, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        // Returns true as soon as the pool has an ad, whatever fillFrom returns and whether or not
        // a view is built later.
        if (this.pool.hasAd()) {
            fillFrom(new FillCallback(lifeSource, container, layoutParams, this.adViews));
            return true;
        }
        return false;
    }

    public interface ShowListener {
        void onShown(BannerAdPool bannerAdPool);
    }

    /**
     * A one-shot handler: it keeps the show arguments only until onFill runs, then drops them.
     */
    private static class FillCallback implements AdPool.FillHandler<ViewAdRequester> {
        private LifecycleOwner owner;
        private ViewGroup container;
        private ViewGroup.LayoutParams layoutParams;
        private AdViewStyle[] adViews;

        FillCallback(LifecycleOwner lifeSource, ViewGroup container, ViewGroup.LayoutParams params, AdViewStyle[] adViews) {
            this.owner = lifeSource;
            this.container = container;
            this.layoutParams = params;
            this.adViews = adViews;
        }

        @Override
        public boolean onFill(ViewAdRequester ad, final boolean[] onlyLoadHasShow) {
            // Both the view and the style chosen for it are needed. If either is missing, the
            // requester is destroyed and nothing is added to the container.
            View adView = ad.createAdView(this.container, "", this.adViews);
            AdViewStyle v = ad.getAdViewStyle();
            if (adView == null || v == null) {
                ad.destroy();
                LogUtils.d(ad.tag, "广告填充失败, 直接销毁请求");
            } else {
                // When the style asks for a container, the ad is wrapped in an inflated
                // FrameLayout. Its background is set only after a layout taller than 100 pixels,
                // and at that point the listener removes itself, so the background is set once.
                if (v.needsContainer()) {
                    final FrameLayout layout = (FrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.module_ad_banner_container, this.container, false);
                    layout.addView(adView);
                    layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (bottom - top > 100) {
                                v.removeOnLayoutChangeListener(this);
                                layout.setBackgroundResource(R.drawable.module_ad_banner_bg);
                            }
                        }
                    });
                    adView = layout;
                }
                if (this.layoutParams == null) {
                    this.container.addView(adView);
                } else {
                    this.container.addView(adView, this.layoutParams);
                }
                // A container hidden earlier is shown again.
                if (this.container.getVisibility() != View.VISIBLE) {
                    this.container.setVisibility(View.VISIBLE);
                }
                ad.markShown();
                LogUtils.d(ad.tag, "广告填充成功");
                ad.bindLifecycle(this.owner);
                final View finalAdView = adView;
                // The view starts hidden, and the animation runs from a posted task, so the
                // slide-in plays on a later pass of the main thread, after the addView above has
                // been handled.
                adView.setVisibility(View.INVISIBLE);
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        animateIn(finalAdView);
                    }
                });
            }
            // The owner, container, params and views are cleared, so this handler holds no screen
            // objects after the fill. The flag is set and true is returned in both the failure
            // path and the success path.
            this.owner = null;
            this.container = null;
            this.layoutParams = null;
            this.adViews = null;
            onlyLoadHasShow[0] = true;
            return true;
        }

        private static void animateIn(View adView) {
            adView.startAnimation(AnimationUtils.loadAnimation(adView.getContext(), R.anim.module_ad_slide_in_bottom));
            // Made visible once the animation has started, because onFill left the view INVISIBLE.
            adView.setVisibility(View.VISIBLE);
        }
    }
}
