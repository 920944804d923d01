/*
 * Presents the home entrance page: onCreate builds the tab model and a HomeToPhotoMaskPresenter,
 * shows the model's entrance list in the view and starts data preloads. Selecting a function
 * either opens a container page or starts the photo-pick flow through a shared
 * ActivityResultFragment, whose results are forwarded back to the pick presenter. Host activity
 * lifecycle events drive ad preloading and a delayed home-shown report, and construction records
 * the launch count used for a second-launch event.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.home.model.HomeLiveModel;
import com.hd.wallpaper.backgrounds.home.model.HomeLiveModelImpl;
import com.hd.wallpaper.backgrounds.home.preload.HomeDataPreloader;
import com.hd.wallpaper.backgrounds.home.view.home.EntranceView;
import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.util.TimeUtils;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.photoedit.preload.PhotoEditPreloader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewHomePresenter extends BasePresenter<EntranceView> implements LifecycleObserver, NewHomeContract {

    private static final String TAG = "NewHomePresenter";

    private HomeLiveModel homeModel;
    /**
     * Kept as a field so the ActivityResultFragment's weak reference to it stays reachable until
     * onDestroy clears it.
     */
    private ActivityResultFragment.ActivityResultListener activityResultListener;
    private Observer<List<Integer>> dataObserver;
    private HomeToPhotoMaskPresenter photoMaskPresenter;
    private Handler handler;
    private Runnable exposureTask;

    public NewHomePresenter(EntranceView view) {
        super(view);
        // Counted at construction, at most once per process because of LaunchTracker's static
        // flag.
        LaunchTracker.recordLaunch(view.getHostActivity());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (photoMaskPresenter != null) photoMaskPresenter.preloadAd();
    }

    /**
     * Each resume restarts a 700 ms timer for the home-shown event, and onPause cancels it; for
     * example, a pause 500 ms after resume means nothing is reported for that visit.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // 延时上报主界面展示
        if (handler != null && exposureTask != null) {
            handler.removeCallbacks(exposureTask);
            handler.postDelayed(exposureTask, 700);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (handler != null && exposureTask != null) {
            handler.removeCallbacks(exposureTask);
        }
    }

    @Override
    public void onCreate() {
        // Bound to the looper of the calling thread, so delayed reports run on that thread.
        handler = new Handler(Looper.myLooper());
        exposureTask = () -> reportHomeShown();

        homeModel = new HomeLiveModelImpl(getContext());
        photoMaskPresenter = new HomeToPhotoMaskPresenter();
        activityResultListener = (requestCode, resultCode, data) -> forwardActivityResult(requestCode, resultCode, data);

        // The fields are set before addObserver because adding an observer to an already started
        // or resumed lifecycle delivers the missed start and resume events at once, and those
        // callbacks skip their work while the fields are null.
        view.getHostActivity().getLifecycle().addObserver(this);

        // 获取主界面入口数据
        LogUtils.i(TAG, "获取主界面入口数据");
        observeData();

        // 预加载推选页数据
        LogUtils.i(TAG, "预加载推选页数据");
        HomeDataPreloader.getInstance().preload();

        // 预加载滤镜列表页数据
        LogUtils.i(TAG, "预加载滤镜页数据");
        PhotoEditPreloader.getInstance().preload();

        AnalyticsReporter.reportNextDayMain();
    }

    /**
     * Checked again at run time so the event is sent only if the activity is still resumed.
     */
    private void reportHomeShown() {
        if (view != null) {
            FragmentActivity activity = view.getHostActivity();
            if (activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                AnalyticsReporter.reportSimpleEvent("main_f000");
            }
        }
    }

    private void forwardActivityResult(int requestCode, int resultCode, Intent intent) {
        if (photoMaskPresenter != null) photoMaskPresenter.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Nulling the fields turns the lifecycle callbacks, openFunction and result forwarding into
     * no-ops if they fire after destroy.
     */
    @Override
    public void onDestroy() {
        if (handler != null && exposureTask != null) {
            handler.removeCallbacks(exposureTask);
        }
        handler = null;
        exposureTask = null;
        homeModel = null;
        photoMaskPresenter = null;
        activityResultListener = null;
    }

    /**
     * One observer instance is reused; removing it before observing again leaves repeated calls
     * with a single registration tied to the host activity.
     */
    public void observeData() {
        if (homeModel != null) {
            LiveData<List<Integer>> liveData = homeModel.getTabList();
            if (dataObserver == null) {
                dataObserver = integers -> showHomeData(integers);
            } else {
                liveData.removeObserver(dataObserver);
            }

            liveData.observe(view.getHostActivity(), dataObserver);
        }
    }

    private void showHomeData(List<Integer> data) {
        if (view != null) view.showEntrances(data);
    }

    /**
     * Attaches the result fragment and points it at this presenter's listener before any pick, so
     * the gallery result reaches photoMaskPresenter.onActivityResult. Code 3 opens the recommend
     * page in the container; codes 0, 1 and 2 set the pairs (11, 4), (15, 5) and (14, 3) and start
     * the pick with request code 401; other codes only attach the fragment. A null host activity
     * throws.
     */
    @Override
    public void openFunction(int function) {
        if (photoMaskPresenter == null) return;

        FragmentActivity activity = view.getHostActivity();
        if (activity != null) {
            ActivityResultFragment fragment = ActivityResultFragment.attach(activity);
            fragment.setListener(activityResultListener);

            switch (function) {
                case 3:
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", activity.getString(R.string.function_wallpaper));
                    bundle.putString("FragmentClass", RecommendFragment.class.getName());
                    Router.navigateWithExtras("/main", "/containerActivity", bundle);
                    AnalyticsReporter.reportSimpleEvent("main_wp_a000");
                    break;
                case 0:
                    photoMaskPresenter.setSourceAndEntrance(11, 4);
                    // The fragment, not the activity, starts the gallery, so its onActivityResult
                    // receives the result.
                    photoMaskPresenter.pickImageFromFragment(fragment, 401);
                    AnalyticsReporter.reportSimpleEvent("main_old_a000");
                    break;
                case 1:
                    photoMaskPresenter.setSourceAndEntrance(15, 5);
                    photoMaskPresenter.pickImageFromFragment(fragment, 401);
                    AnalyticsReporter.reportSimpleEvent("main_cut_a000");
                    break;
                case 2:
                    photoMaskPresenter.setSourceAndEntrance(14, 3);
                    photoMaskPresenter.pickImageFromFragment(fragment, 401);
                    AnalyticsReporter.reportSimpleEvent("main_cart_a000");
                    break;
                default:
                    break;
            }
        } else {
            throw new NullPointerException("NewHomePresenter : INewHomeView.getActivity() return null");
        }

    }

    @Override
    public void openMore() {
        Bundle bundle = new Bundle();
        bundle.putString("FragmentClass", MoreFragment.class.getName());
        Router.navigateWithExtras("/main", "/containerActivity", bundle);

        AnalyticsReporter.reportSimpleEvent("main_set_a000");
    }


    private static final class LaunchTracker {

        /**
         * Shared by every presenter in the process so the launch is counted once per process.
         */
        private static final AtomicBoolean checked = new AtomicBoolean(false);

        /**
         * The stored count is the number of earlier launches. Only when it is 1 (the second
         * launch) are the install and launch dates (year and day of year) compared in the default
         * time zone.
         */
        private static void recordLaunch(Context context) {
            if (!checked.compareAndSet(false, true)) {
                return;
            }
            Context cx = context.getApplicationContext();
            StartCountStore store = new StartCountStore(cx);
            int startCount = store.getCount();
            LogUtils.i(TAG, "应用已启动次数: " + (startCount + 1));

            // For example, on a first launch the stored 0 becomes 1 with no check; on the second
            // launch the stored 1 triggers the same-day comparison; later launches only increment.
            if (startCount != 1) {
                store.increaseCount();
                return;
            }

            long installTime;
            long launchTime = System.currentTimeMillis();
            try {
                PackageInfo pi = cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0);
                installTime = pi.firstInstallTime;
            } catch (Exception e) {
                LogUtils.i(TAG, "获取安装日期失败");
                // The count still rises on failure, so the comparison is not retried on a later
                // launch.
                store.increaseCount();
                return;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(launchTime));
            // The day-of-year values are only logged; the decision comes from TimeUtils.isSameDay.
            int launchDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTime(new Date(installTime));
            int installDay = calendar.get(Calendar.DAY_OF_YEAR);
            LogUtils.i(TAG, "应用安装日 : " + installDay + " | 当次启动日 : " + launchDay);

            if (TimeUtils.isSameDay(launchTime, installTime)) {
                LogUtils.i(TAG, "上传统计 : 安装日内, 应用被打开2次");
                AnalyticsReporter.reportSimpleEvent("main_nexttime_f000");
            }

            store.increaseCount();
        }

    }

    /**
     * Keeps the launch count under the key count in a store named StartCount, read as 0 when
     * absent.
     */
    private static class StartCountStore extends BaseSpModel {

        StartCountStore(Context context) {
            super(context, "StartCount", Context.MODE_PRIVATE);
        }

        int getCount() {
            return getInt("count", 0);
        }

        void increaseCount() {
            putInt("count", getCount() + 1);
        }

    }
}
