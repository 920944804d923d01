/*
 * Runs the splash flow for a SplashAdCallback view: it reads the last enter-subs time through
 * SplashModelImpl, routes onward after the splash, gates on storage permission and feeds elapsed
 * time to the view during a countdown. The enter-subs time sits in a static field, so every
 * presenter instance in the process shares it. onDestroy drops the model and cancels the countdown
 * timer.
 */
package com.hd.wallpaper.backgrounds.splash.presenter;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;

import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.hd.wallpaper.backgrounds.livewallpaper.LiveWallpaperUtils;
import com.hd.wallpaper.backgrounds.livewallpaper.guide.WallpaperGuideActivity;
import com.hd.wallpaper.backgrounds.splash.SplashAdCallback;
import com.hd.wallpaper.backgrounds.splash.model.SplashModel;
import com.hd.wallpaper.backgrounds.splash.model.SplashModelImpl;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.framework.base.view.activity.BaseActivity;
import com.torvetec.module.framework.util.log.HttpLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class SplashPresenterImpl extends BasePresenter<SplashAdCallback> implements SplashPresenter {

    /**
     * Null until the first background read finishes; once set, later calls to
     * loadLastEnterSubsTime skip the read.
     */
    private static Long lastEnterSubsTime;

    private SplashModel enterTimeStore;

    private CountDownTimer countDownTimer;

    public SplashPresenterImpl(SplashAdCallback view) {
        super(view);

        enterTimeStore = new SplashModelImpl(getContext());
    }


    @Override
    public void loadLastEnterSubsTime() {
        if (lastEnterSubsTime == null) {
            // Read from a copy: onDestroy may null the field before the background read runs.
            SplashModel store = enterTimeStore;
            // The read runs on the RxJava io scheduler with no observer, so the caller returns at
            // once and nothing reports completion to the view.
            Observable.create(new ObservableOnSubscribe<Long>() {

                @Override
                public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                    // 获取进入订阅的时间
                    lastEnterSubsTime = store.getLastEnterSubsTime();
                    HttpLogger.log("SplashActivity", "sLastEnterSubsPageTime = " + String.valueOf(lastEnterSubsTime));
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public void navigateNext() {
        // Without the wallpaper feature, or when a live wallpaper is already set, the home
        // activity opens; otherwise the wallpaper guide does. The splash is finished in every
        // case.
        Context context = getContext();
        // 加载下一页
        if (AbManager.getInstance().isWallpaperEnabled()) {
            // 开启壁纸
            if (!LiveWallpaperUtils.getInstance().isLiveWallpaperSet(context)) {
                // 启动壁纸引导页
                WallpaperGuideActivity.start(context);
            } else {
                // 直接进入
                Router.navigate("/main", "/newHomeActivity");
            }
        } else {
            // 直接进入
            Router.navigate("/main", "/newHomeActivity");
        }

        // 关闭闪屏页
        view.finishSplash();
    }

    @Override
    public void onDestroy() {
        enterTimeStore = null;
        EventManager.getInstance().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean requestStoragePermission(BaseActivity activity) {
        // From Android M the activity's checkPermissions result is returned; on older releases
        // storage is granted at install, so the splash is closed at once and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
        } else {
            closeSplash();
            return false;
        }
    }

    @Override
    public void closeSplash() {
        view.onAdReady();
    }

    @Override
    public void startCountdown(long duration) {
        // Ticks every 16 ms, and onTick reports elapsed time: a duration of 3000 with 2984 ms left
        // reports 16. onFinish is empty, so no call marks the end of the countdown.
        countDownTimer = new CountDownTimer(duration, 16) {

            @Override
            public void onTick(long millisUntilFinished) {
                long passed = duration - millisUntilFinished;
                if (view != null) {
                    view.onProgress(passed);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }
}
