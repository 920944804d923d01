/*
 * Runs the launch splash screen: it asks the presenter for the storage permission, shows an 8000
 * ms progress countdown and, once the ad layer reports readiness, tries to show a splash ad before
 * moving on. SplashHandler owns every delay. Its check, recheck, force-jump, request-timeout and
 * click messages all end in enterApp. The enteringApp flag is shared between these paths, so an ad
 * that loads or ticks after the decision to leave is hidden or ignored. enterApp either finishes
 * the screen (hot splash) or asks the presenter to navigate.
 */
package com.hd.wallpaper.backgrounds.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnenor.ad.commerce.SplashAdManager;
import com.calnenor.ad.commerce.splash.GdtSplashAdOpt;
import com.calnenor.ad.commerce.splash.SplashAdListener;
import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.app.AppManager;
import com.hd.wallpaper.backgrounds.splash.presenter.SplashAdController;
import com.hd.wallpaper.backgrounds.splash.presenter.SplashPresenter;
import com.hd.wallpaper.backgrounds.splash.presenter.SplashPresenterImpl;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.broadcast.HomeBtnBroadcast;
import com.torvetec.module.common.broadcast.HomeKeyBroadcast;
import com.torvetec.module.framework.base.presenter.IBasePresenter;
import com.torvetec.module.framework.util.ActivityUtils;

import java.util.List;

/**
 * Splash页
 */
public class SplashActivity extends CommonActivity implements SplashAdCallback,
        SplashAdListener {
    /**
     * 等待广告请求的超时时间，单位毫秒
     */
    private static final int TIMEOUT_AD_REQUEST = 15000;
    /**
     * Extra wait before the second readiness check: 3000 ms plus 5000 ms puts the recheck 8000 ms
     * after onAdReady, the same span as the progress bar maximum.
     */
    private static final int TIMEOUT_AD_LOAD = 5 * 1000;

    private static final String TAG = "SplashActivity_yzh";
    private SplashAdController mAdManager;
    /**
     * A child in this container is treated as a displayed ad by onBackPressed and by the
     * DELAY_CHECK_AGAIN branch.
     */
    private FrameLayout adContainer; // 广告页容器

    /**
     * Assigned only in bindAdViews, so skipAd and onTimeTick depend on that call having happened
     * first.
     */
    private TextView closeView;
    private ProgressBar progressBar;

    /**
     * Holds a reference back to this activity until onDestroy calls its release.
     */
    private SplashHandler handler;
    /**
     * 是否正在进入应用
     */
    private boolean enteringApp;
    /**
     * 广告是否点击
     */
    private boolean adClicked;
    /**
     * Result of the presenter's storage-permission request; only onHomeKeyPressed reads it.
     */
    private boolean needAd;
    /**
     * Set by any permission result, granted or not, so it means "a result arrived".
     */
    private boolean permissionGranted;
    private HomeKeyBroadcast homeKeyBroadcast;

    /**
     * When true, enterApp finishes this screen instead of navigating onward; the extra defaults to
     * false.
     */
    private boolean hotSplash;
    @Override
    protected boolean enableSwipeBack() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {

    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NONE;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        handler = new SplashHandler(this);
        hotSplash = getIntent().getBooleanExtra("hot_splash", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initViews() {
        adContainer = findViewById(R.id.fl_ad_container);
    }

    @Override
    public void initListeners() { }

    @Override
    public IBasePresenter providePresenter() {
        return createPresenter();
    }

    public SplashPresenter createPresenter() {
        return new SplashPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.setStartDate(System.currentTimeMillis());
        ActivityUtils.setup(this);
        // adContainer is passed by value here, so it must already have been set by initViews.
        mAdManager = new SplashAdController(this, adContainer);
        needAd = ((SplashPresenter) presenter).requestStoragePermission(this);
        homeKeyBroadcast = new HomeKeyBroadcast(this::onHomeKeyPressed);
        HomeKeyBroadcast.register(this, homeKeyBroadcast);
        progressBar = findViewById(R.id.progress);
        // 8000 matches the countdown length below, so onProgress values map one to one onto the
        // bar.
        progressBar.setMax(8000);
        ((SplashPresenter) presenter).startCountdown(8000);
        HomeBtnBroadcast.getInstance().useHomeEvent();
    }

    private void onHomeKeyPressed() {
        // Reports code "2" only when home is pressed while a requested permission still has no
        // result.
        if (needAd && !permissionGranted) {
            AnalyticsReporter.reportStorageAcquire("2");
        }
    }

    @Override
    protected void onPermissionsResult(boolean allGranted, String[] permissions, int[] grantResults) {
        ((SplashPresenter) presenter).closeSplash();
        permissionGranted = true;

        // 不是所有权限都允许
        if (!allGranted) {
            // permissions and grantResults are parallel arrays, so index i of one matches index i
            // of the other. This branch reports "" when storage was granted even though some other
            // permission was not.
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsReporter.reportStorageAcquire("");
                }
            }
        }
    }

    @Override
    public void onAdditionalPermissionsRequired(int requestCode, List additionRequestPermissions) {
        // Reports code "1" only when storage is among the extra permissions still needed.
        boolean additionalPermission = additionRequestPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (additionalPermission) {
            AnalyticsReporter.reportStorageAcquire("1");
        }
    }

    @Override
    public void finishSplash() {
        if (!isFinishing()) {
            release();
        }
        finish();
    }

    private void skipAd() {
        // Throws NullPointerException if bindAdViews has not yet set closeView.
        closeView.setVisibility(View.GONE);
        mAdManager.pauseAd();
        enterApp();
    }

    @Override
    public void onBackPressed() {
        // While an ad is in the container, back skips the ad into the app instead of leaving.
        if (adContainer.getChildCount() > 0) {
            skipAd();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
        mAdManager.destroy();
        // Clears the handler's activity reference and queued messages. A DELAY_AD_CLICKED still
        // queued afterwards finds activity null and does nothing.
        handler.release();
        HomeKeyBroadcast.unregister(this, homeKeyBroadcast);
        // The singleton received this activity, container, skip view and listener in bindAdViews.
        GdtSplashAdOpt.INSTANCE.reset();
    }

    @Override
    public void onAdShown() {
        LogUtils.i(TAG, "广告显示成功");
    }

    @Override
    public void onAdReady() {
        mAdManager.loadAd();

        LogUtils.i(TAG, "展示闪屏页 至少:" + getSplashDuration() + "毫秒");
        // Timeline if no ad ever shows: the check fires at 3000 ms, the recheck at 8000 ms, and
        // then FORCE_JUMP. The 15000 ms timeout covers cases where no tick cancels it first.
        handler.sendEmptyMessageDelayed(SplashHandler.DELAY_CHECK_AD, getSplashDuration());
        // 等待广告请求得最终结果
        handler.sendEmptyMessageDelayed(SplashHandler.TIMEOUT_AD_REQUEST, TIMEOUT_AD_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a click took the user away, coming back goes straight into the app.
        if (adClicked) {
            LogUtils.i(TAG, "onResume enterApp");
            enterApp();
        } else {
            LogUtils.i(TAG, "onResume not from click");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // If the screen pauses within the 2000 ms after a click, the delayed entry is dropped.
        // onResume then calls enterApp on return instead.
        if (handler.hasMessages(SplashHandler.DELAY_AD_CLICKED)) {
            handler.removeMessages(SplashHandler.DELAY_AD_CLICKED);
            LogUtils.w(TAG, "非下载广告，去掉广告点击的延迟进行应用的事件");
        }
    }

    @Override
    public void onProgress(long progress) {
        // The long-to-int cast is lossless for the 0–8000 range this bar uses.
        progressBar.setProgress((int) progress);
    }

    @Override
    public void bindAdViews() {
        // Activity
        GdtSplashAdOpt.INSTANCE.setActivity(this);
        GdtSplashAdOpt.INSTANCE.setContainer(adContainer);
        closeView = findViewById(R.id.iv_close);
        GdtSplashAdOpt.INSTANCE.setSkipView(closeView); // 跳过按钮
        GdtSplashAdOpt.INSTANCE.setListener(this);
    }

    @Override
    public void onAdClicked() {
        Log.d(TAG, "onAdClicked");
        adClicked = true;
        // The request timeout is cancelled. Entry then happens 2000 ms later unless onPause
        // removes the message.
        handler.removeMessages(SplashHandler.TIMEOUT_AD_REQUEST);
        handler.sendEmptyMessageDelayed(SplashHandler.DELAY_AD_CLICKED, 2000);
    }

    @Override
    public void onAdClosed() {
        LogUtils.i(TAG, "广告关闭");
        // Removing first keeps at most one FORCE_JUMP queued.
        handler.removeMessages(SplashHandler.FORCE_JUMP);
        handler.sendEmptyMessage(SplashHandler.FORCE_JUMP);
    }

    @Override
    public void onAdLoadFailed() {
        handler.sendEmptyMessage(SplashHandler.FORCE_JUMP);
    }

    @Override
    public void onAdLoaded() {

        // If the app is already leaving, a late ad is made almost invisible (alpha 0.01) rather
        // than shown.
        if (enteringApp) {
            adContainer.setAlpha(0.01f);
            LogUtils.w(TAG, "界面跳转中，不展示广告");
            if (GdtSplashAdOpt.isLoaded()) {
                LogUtils.w(TAG, "GDT广告，重置requester");
                SplashAdManager.reset();
            }
        } else {
            mAdManager.showAd();
        }
        // Any queued FORCE_JUMP is dropped in both branches, so a loaded ad is not cut off by an
        // earlier jump.
        handler.removeMessages(SplashHandler.FORCE_JUMP);

    }

    @Override
    public void onTimeTick(long untilFinished) {
        // Once ticks arrive, the 5000 ms recheck and the 15000 ms timeout are cancelled, so
        // neither can cut the countdown short.
        handler.removeMessages(SplashHandler.DELAY_CHECK_AGAIN);
        handler.removeMessages(SplashHandler.TIMEOUT_AD_REQUEST);
        LogUtils.i(TAG, "onTimeTick " + untilFinished);
        if (!enteringApp) {
            LogUtils.i(TAG, "show count down : " + untilFinished);
            closeView.setAlpha(1f);
            // Integer division truncates: 4999 ms left shows 4.
            int seconds = (int) (untilFinished / 1000);
            closeView.setText(getResources().getString(R.string.ad_count_down, seconds));
        }
    }

    /**
     * 设置进入应用
     */
    private void enterApp() {
        LogUtils.w(TAG, "准备进入应用");
        if (GdtSplashAdOpt.isLoaded()) {
            mAdManager.pauseAd();
            LogUtils.w(TAG, "reset");
        }
        // Prevents the timeout from calling enterApp a second time.
        handler.removeMessages(SplashHandler.TIMEOUT_AD_REQUEST);
        // Set before leaving so later onAdLoaded and onTimeTick calls see it.
        enteringApp = true;
        if (hotSplash) {
            finish();
        } else {
            ((SplashPresenter) presenter).navigateNext();
        }
    }

    public void release() {

    }

    /**
     * 延迟调用Handler
     */
    private static final class SplashHandler extends Handler {
        /**
         * 检查闪屏广告是否加载完成
         */
        private static final int DELAY_CHECK_AD = 1;

        /**
         * 再次检查闪屏广告是否加载完成
         */
        private static final int DELAY_CHECK_AGAIN = 2;

        /**
         * 进入界面
         */
        private static final int FORCE_JUMP = 3;

        /**
         * 等待广告请求结果超时
         */
        private static final int TIMEOUT_AD_REQUEST = 4;

        /**
         * 广告点击
         */
        private static final int DELAY_AD_CLICKED = 5;
        /**
         * Splash 页面持有
         */
        private SplashActivity activity;

        /**
         * Keeps a strong reference until release sets it to null.
         */
        private SplashHandler(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // When an ad is ready but showAd returns false, resumeAd is called. When no ad is
            // ready yet, the recheck is scheduled 5000 ms later.
            if (what == DELAY_CHECK_AD) {
                LogUtils.i(TAG, "检查广告是否加载完成");
                SplashAdController adManager = activity.mAdManager;
                if (adManager.isAdReady()) {
                    LogUtils.i(TAG, "广告加载完成并展示");
                    if (!adManager.showAd()) {
                        LogUtils.i(TAG, "广告展示失败，重新加载 或 重置");
                        adManager.resumeAd();
                    }
                } else {
                    LogUtils.i(TAG, "广告未加载完成，继续等待 ： " + TIMEOUT_AD_LOAD + "毫秒");
                    sendEmptyMessageDelayed(DELAY_CHECK_AGAIN, TIMEOUT_AD_LOAD);
                }
            } else if (what == DELAY_CHECK_AGAIN) {
                LogUtils.i(TAG, "再次检查广告是否加载完成");
                // An ad already in the container means nothing more needs to be done.
                if (activity.adContainer.getChildCount() > 0) {
                    LogUtils.i(TAG, "广告已经展示");
                    return;
                }
                SplashAdController adManager = activity.mAdManager;
                if (adManager.isAdReady()) {
                    LogUtils.i(TAG, "广告加载完成并展示");
                    if (!adManager.showAd()) {
                        LogUtils.i(TAG, "广告展示失败，重新加载 或 重置");
                        adManager.resumeAd();
                    }
                } else {
                    LogUtils.i(TAG, "广告未加载完成，放弃，直接进入界面");
                    // Still not ready on the second try, so the handler gives up and enters the
                    // app.
                    sendEmptyMessage(FORCE_JUMP);
                }
            } else if (what == FORCE_JUMP || what == TIMEOUT_AD_REQUEST || what == DELAY_AD_CLICKED) {
                LogUtils.i(TAG, "进入界面");
                removeMessages(TIMEOUT_AD_REQUEST);
                SplashActivity activity = this.activity;
                // After release, activity is null, so late messages are ignored.
                if (activity != null) {
                    activity.enterApp();
                }
            }
        }

        private void release() {
            activity = null;
            removeMessages(DELAY_CHECK_AD);
            removeMessages(DELAY_CHECK_AGAIN);
            removeMessages(FORCE_JUMP);
            removeMessages(TIMEOUT_AD_REQUEST);
        }
    }

    /**
     * Minimum splash time before the first ad check, in milliseconds.
     */
    private int getSplashDuration() {
        return 3000;
    }

}
