/*
 * Callbacks for a splash view's ad lifecycle, progress and closing. SplashActivity implements it
 * and passes itself to SplashPresenterImpl as the view.
 */
package com.hd.wallpaper.backgrounds.splash;

import com.torvetec.module.framework.base.view.BaseView;

public interface SplashAdCallback extends BaseView {

    /**
     * 结束闪屏页
     */
    void finishSplash();

    /**
     * 闪屏页进度
     */
    void onProgress(long progress);

    /**
     * 广告加载完成
     */
    void onAdLoaded();

    /**
     * 广告显示成功
     */
    void onAdShown();

    /**
     * 广告加载失败
     */
    void onAdLoadFailed();

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 广告关闭
     */
    void onAdClosed();

    /**
     * 开始加载广告
     */
    void onAdReady();

    /**
     * 绑定视图
     */
    void bindAdViews();
}
