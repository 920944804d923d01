package com.torvetec.module.photoedit.filter.ad;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.FigureBannerAd;
import com.torvetec.module.photoedit.R;

import java.lang.ref.WeakReference;

/**
 * The large ad on the page shown after a filtered picture is saved or set (its fl_ad_container).
 * It is loaded ahead while the picture is edited.
 */
public class FilterAdManager {
    private static FilterAdManager instance;

    private WeakReference<Activity> host = new WeakReference<>(null);

    /**
     * The page passed in (an Activity) becomes the one the ad goes to; null keeps the last one.
     */
    public static FilterAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilterAdManager();
        }
        if (context instanceof Activity) {
            instance.host = new WeakReference<>((Activity) context);
        }
        return instance;
    }

    public void prepare() {
        FigureBannerAd.getInstance().showBanner(FigureBannerAd.AdEntrance.BottomBanner);
    }

    /**
     * Active: the ad goes into the page's container as soon as it is there. Inactive: it is not put.
     */
    public void setActive(boolean active) {
        Activity activity = host.get();
        if (active && activity != null) {
            FigureBannerAd.getInstance().loadBanner(FigureBannerAd.AdEntrance.BottomBanner, (LifecycleOwner) activity,
                    (ViewGroup) activity.findViewById(R.id.fl_ad_container));
        } else {
            FigureBannerAd.getInstance().hideBanner(FigureBannerAd.AdEntrance.BottomBanner);
        }
    }

    public void release() {
        setActive(false);
        host.clear();
    }
}
