/*
 * Contract for a screen that displays an ad bean, reports whether an ad is ready and closes it.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import com.calnenor.ad.bean.BaseAdBean;
import com.torvetec.module.framework.base.view.BaseView;

/**
 * 首页广告展示
 */

public interface HomeAdView extends BaseView {

    void displayAd(BaseAdBean bean);

    boolean isAdReady();

    void closeAd();

}
