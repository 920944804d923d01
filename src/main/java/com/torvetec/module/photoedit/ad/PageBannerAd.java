package com.torvetec.module.photoedit.ad;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.FigureBannerAd;

import java.lang.ref.WeakReference;

/**
 * The banner at the foot of a photo-edit page, put into the page's container of the given id.
 */
abstract class PageBannerAd {
    private final int containerId;
    private WeakReference<Activity> host = new WeakReference<>(null);
    private boolean requested;

    PageBannerAd(int containerId) {
        this.containerId = containerId;
    }

    /**
     * The page passed in (an Activity) becomes the one the banner goes to; null keeps the last one.
     */
    void setHost(Context context) {
        if (context instanceof Activity) {
            host = new WeakReference<>((Activity) context);
        }
    }

    /**
     * Asks for the banner once per page; force asks again.
     *
     * @return whether it asked
     */
    boolean request(boolean force) {
        Activity activity = host.get();
        if (activity == null || (requested && !force)) {
            return false;
        }
        requested = true;
        FigureBannerAd.getInstance().loadBanner(FigureBannerAd.AdEntrance.MaskBanner, (LifecycleOwner) activity,
                (ViewGroup) activity.findViewById(containerId));
        return true;
    }

    void hide() {
        FigureBannerAd.getInstance().hideBanner(FigureBannerAd.AdEntrance.MaskBanner);
        requested = false;
        host.clear();
    }
}
