/*
 * Shows banner ads for two figure-screen slots and remembers where to show them when no banner is
 * ready yet. loadBanner tries to show into the container at once. If that fails, it records the
 * owner and container under the ad id, registers itself as the pool's listener and preloads;
 * onShown later places the banner and drops the record. hideBanner detaches the listener and drops
 * any pending record.
 */
package com.calnenor.ad.commerce;

import android.arch.lifecycle.LifecycleOwner;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.pool.BannerAdPool;

import java.lang.ref.WeakReference;

public class FigureBannerAd implements BannerAdPool.ShowListener {
    private static FigureBannerAd instance;

    public enum AdEntrance {
        BottomBanner(8979),
        MaskBanner(8978);

        private int mAdId;

        AdEntrance(int adId) {
            mAdId = adId;
        }

        public int getAdId() {
            return mAdId;
        }
    }

    /**
     * Pending targets keyed by ad id, one per slot; a second loadBanner for the same slot replaces
     * the first.
     */
    private SparseArray<BannerEntry> entries = new SparseArray<>();

    public static FigureBannerAd getInstance() {
        if (instance == null) {
            instance = new FigureBannerAd();
        }
        return instance;
    }


    /**
     * 预加载该广告位的banner
     */
    public void showBanner(AdEntrance entrance) {
        getAdPosition(entrance).preload();
    }

    /**
     * 尝试展示banner广告，若未加载到广告，等待后台获取到广告缓存之后进行展示
     */
    public void loadBanner(AdEntrance entrance, LifecycleOwner owner, ViewGroup container) {
        BannerAdPool pool = getAdPosition(entrance);
        // A true return means the banner was placed now, and nothing is recorded.
        if (!pool.show(owner, container)) {
            //记录下来，等待加载成功之后展示
            entries.put(entrance.getAdId(), new BannerEntry(owner, container));
            pool.setListener(this);
            pool.preload();
        }
    }

    public void hideBanner(AdEntrance entrance) {
        BannerAdPool pool = getAdPosition(entrance);
        pool.clearListener();
        removeEntry(entrance.mAdId);
    }

    @Override
    public void onShown(BannerAdPool pool) {
        int vmId = pool.getAdId();
        // No record means the slot was hidden or already served, so the notice is ignored.
        BannerEntry entry = entries.get(vmId);
        if (entry != null) {
            LifecycleOwner owner = entry.lifecycleOwner.get();
            ViewGroup container = entry.container.get();
            // The weak references may have been cleared if the screen went away; then nothing is
            // shown, but the record is still removed so it is not retried.
            if (owner != null && container != null) {
                pool.show(owner, container);
            }
            removeEntry(vmId);
        }
    }

    private void removeEntry(int vmId) {
        BannerEntry entry = entries.get(vmId);
        if (entry != null) {
            entries.remove(vmId);
            entry.clear();
        }
    }

    private static BannerAdPool getAdPosition(AdEntrance entrance) {
        return BannerAdPool.getInstance(SplashAdManager.getDummyActivity(), entrance.getAdId());
    }

    /**
     * Weak references let a pending record outlive its screen without keeping the owner or
     * container alive.
     */
    private static class BannerEntry {
        WeakReference<LifecycleOwner> lifecycleOwner;
        WeakReference<ViewGroup> container;

        BannerEntry(LifecycleOwner lifecycleOwner, ViewGroup container) {
            this.lifecycleOwner = new WeakReference<>(lifecycleOwner);
            this.container = new WeakReference<>(container);
        }

        void clear() {
            if (lifecycleOwner != null) {
                lifecycleOwner.clear();
                lifecycleOwner = null;
            }
            if (container != null) {
                container.clear();
                container = null;
            }
        }
    }
}
