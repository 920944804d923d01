/*
 * Drives the home page ad. onCreate refreshes install info, registers a callback on the shared
 * HomeAdModel and prepares the model, then shows the held ad on the main thread once preparation
 * finishes. Shown ads go to HomeAdView and are recorded with markAdShown; when one closes, the
 * view is closed on the main thread and the model reloads and resets for the next.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import com.calnenor.ad.bean.BaseAdBean;
import com.calnenor.ad.biz.AdCallback;
import com.calnenor.ad.commerce.InterstitialAd;
import com.hd.wallpaper.backgrounds.home.model.ad.home.HomeAdModel;
import com.hd.wallpaper.backgrounds.home.view.home.HomeAdView;
import com.torvetec.module.common.base.model.AppInstallInfo;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.task.TaskExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class HomeAdPresenter extends BasePresenter<HomeAdView> implements HomeAdContract {

    private HomeAdModel adModel;

    public HomeAdPresenter(HomeAdView view) {
        super(view);
        adModel = HomeAdModel.getInstance(getContext());
    }

    @Override
    public void reloadAd() {
        adModel.reload();
    }

    @Override
    public void onCreate() {
        AppInstallInfo.getInstance().refreshInfo();
        adModel.setAdListener(new AdCallback() {
            // Becomes true after the first close; from then on each loaded ad reaches showAd with
            // closeOnly set and skips the canShowAd check.
            private boolean loaded = false;

            @Override
            public void onAdLoaded(BaseAdBean ad) {
                showAd(ad, loaded);
            }

            @Override
            public void onAdClosed(Object data) {
                loaded = true;
                if (TaskExecutor.isMainThread()) {
                    view.closeAd();
                } else {
                    TaskExecutor.getInstance().runOnMainThread(() -> closeAdView());
                }
                adModel.reload();
                adModel.resetAd();
            }

            private void closeAdView() {
                view.closeAd();
            }
        });

        // The result and error are not inspected, so onAdReady refreshes and tries to show the
        // held ad whether preparation succeeded or failed.
        adModel.prepare().observeOn(AndroidSchedulers.mainThread()).subscribe((o, throwable) -> {
            onAdReady(o, throwable);
        });
    }

    private void onAdReady(Object data, Throwable throwable) throws Exception {
        adModel.refreshAd();
        showAd(adModel.getAd(), false);
    }

    /**
     * An ad is shown only when it exists, the view does not already have one ready, and either
     * closeOnly is set or the model allows showing.
     */
    private void showAd(BaseAdBean ad, boolean closeOnly) {
        if (ad != null && !view.isAdReady() && (closeOnly || adModel.canShowAd())) {
            view.displayAd(ad);
            adModel.markAdShown();
        }
    }

    @Override
    public void preloadAd() {
        InterstitialAd.preloadGalleryAd();
    }

    @Override
    public void onDestroy() {
        // The model is a singleton: it must not keep calling back into a destroyed page.
        adModel.setAdListener(null);
    }

}
