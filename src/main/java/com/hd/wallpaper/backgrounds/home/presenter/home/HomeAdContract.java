/*
 * Presenter contract for a page that can reload and preload ads.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import com.torvetec.module.framework.base.presenter.IBasePresenter;

public interface HomeAdContract extends IBasePresenter {
    void reloadAd();

    void preloadAd();
}
