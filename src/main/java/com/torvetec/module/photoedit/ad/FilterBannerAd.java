package com.torvetec.module.photoedit.ad;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.FigureBannerAd;
import com.torvetec.module.common.ad.AdListener;
import com.torvetec.module.photoedit.R;

import java.lang.ref.WeakReference;

/**
 * The banner at the foot of the filter page, put into its filter_banner_ad container.
 */
public class FilterBannerAd {
    private static FilterBannerAd instance;

    private WeakReference<Activity> host = new WeakReference<>(null);
    private boolean requested;
    private AdListener callback;

    /**
     * The page passed in (an Activity) becomes the one the banner goes to; null keeps the last one.
     */
    public static FilterBannerAd getInstance(Context context) {
        if (instance == null) {
            instance = new FilterBannerAd();
        }
        if (context instanceof Activity) {
            instance.host = new WeakReference<>((Activity) context);
        }
        return instance;
    }

    /**
     * Asks for the banner once per page; force asks again. The callback hears that it is shown.
     */
    public void load(boolean force) {
        Activity activity = host.get();
        if (activity == null || (requested && !force)) {
            return;
        }
        requested = true;
        FigureBannerAd.getInstance().loadBanner(FigureBannerAd.AdEntrance.MaskBanner, (LifecycleOwner) activity,
                (ViewGroup) activity.findViewById(R.id.filter_banner_ad));
        if (callback != null) {
            callback.onAdShown();
        }
    }

    public void setCallback(AdListener callback) {
        this.callback = callback;
    }

    public void release() {
        FigureBannerAd.getInstance().hideBanner(FigureBannerAd.AdEntrance.MaskBanner);
        requested = false;
        host.clear();
    }
}
