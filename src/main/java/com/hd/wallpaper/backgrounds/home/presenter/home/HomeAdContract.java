package com.hd.wallpaper.backgrounds.home.presenter.home;

import com.torvetec.module.framework.base.presenter.BaseContract;

/**
 * Ad actions the home view can trigger: reload its ad, preload the gallery interstitial.
 */
public interface HomeAdContract extends BaseContract {
    void reloadAd();

    void preloadAd();
}
