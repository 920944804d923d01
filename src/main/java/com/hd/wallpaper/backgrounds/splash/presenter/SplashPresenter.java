/*
 * Contract for the splash screen presenter: storage-permission request, reading the last
 * enter-subs time, navigation onward, closing the splash and a progress countdown.
 */
package com.hd.wallpaper.backgrounds.splash.presenter;

import com.torvetec.module.framework.base.presenter.IBasePresenter;
import com.torvetec.module.framework.base.view.activity.BaseActivity;

public interface SplashPresenter extends IBasePresenter {

    boolean requestStoragePermission(BaseActivity activity);

    void loadLastEnterSubsTime();

    void navigateNext();

    void closeSplash();

    void startCountdown(long countDownTime);
}
