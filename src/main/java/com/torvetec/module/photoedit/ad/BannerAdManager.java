package com.torvetec.module.photoedit.ad;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.ViewGroup;

import com.calnenor.ad.commerce.FigureBannerAd;
import com.torvetec.module.photoedit.R;

import java.lang.ref.WeakReference;

/**
 * The banner at the foot of the photo-edit main page, put into its main_banner_ad container.
 */
public class BannerAdManager {
    private static BannerAdManager instance;

    private WeakReference<Activity> host = new WeakReference<>(null);
    private boolean requested;

    /**
     * The page passed in (an Activity) becomes the one the banner goes to; null keeps the last one.
     */
    public static BannerAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        if (context instanceof Activity) {
            instance.host = new WeakReference<>((Activity) context);
        }
        return instance;
    }

    /**
     * Asks for the banner once per page; force asks again.
     */
    public void load(boolean force) {
        Activity activity = host.get();
        if (activity == null || (requested && !force)) {
            return;
        }
        requested = true;
        FigureBannerAd.getInstance().loadBanner(FigureBannerAd.AdEntrance.MaskBanner, (LifecycleOwner) activity,
                (ViewGroup) activity.findViewById(R.id.main_banner_ad));
    }

    public void refresh() {
        load(true);
    }

    public void destroy() {
        FigureBannerAd.getInstance().hideBanner(FigureBannerAd.AdEntrance.MaskBanner);
        requested = false;
        host.clear();
    }
}
