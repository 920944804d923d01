/*
 * Reports install and launch facts about the app from a shared-preferences file and the package
 * manager, and caches the buy-channel values read from BuyChannelManager. A single lazily created
 * instance does all its work in the constructor. That work records the first launch time, records
 * a change of version code, reads the install and update times, and fills the channel cache. The
 * preference writes go to a background thread, and the getters serve the values already held in
 * memory.
 */
package com.torvetec.module.common.base.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cs.bd.commerce.util.AppUtils;
import com.torvetec.module.common.CommonModule;
import com.torvetec.module.common.sdk.buychannel.BuyChannelManager;
import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;
import com.torvetec.module.framework.base.model.local.sp.SpValueBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户App安装信息
 */

public class AppInstallInfo extends BaseSpModel {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AppInstallInfo instance;

    private Context appContext;

    /**
     * Taken from PackageInfo in the constructor, or set to the current time if the lookup throws.
     */
    private long firstInstallTime;
    private long firstLaunchTime;
    private boolean updatedSinceInstall;

    /**
     * A null value means "not loaded yet". All three are filled together by loadCachedInfo, both
     * at construction and lazily in the getters.
     */
    private String cachedBuyChannel;
    private Integer cachedUserSource;
    private Boolean cachedChannelValid;

    protected AppInstallInfo() {
        super(BaseApplication.getApplication(), "torvetec_app_info", 666);
        appContext = BaseApplication.getApplication();
        // Collects the keys that need writing so that they go to the preference file in one
        // background batch.
        final List<SpValueBean> pendingValues = new ArrayList<>();

        firstLaunchTime = getLong("first_launch_time", 0L);
        // A stored value of 0 means no launch was ever recorded, so the first construction stores
        // the current time and later ones keep it.
        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            pendingValues.add(new SpValueBean("first_launch_time", firstLaunchTime, SpValueBean.ValueType.LONG));
        }
        int lastVersionCode = getInt("current_version_code", 0);
        int newVersionCode = AppUtils.getAppVersionCode(appContext);
        // Example: a stored version of 12 and an installed version of 13 write
        // last_version_code=12 and current_version_code=13. On a fresh install the stored value is
        // 0, so last_version_code becomes 0.
        if (lastVersionCode != newVersionCode) {
            pendingValues.add(new SpValueBean("last_version_code", lastVersionCode, SpValueBean.ValueType.INTEGER));
            pendingValues.add(new SpValueBean("current_version_code", newVersionCode, SpValueBean.ValueType.INTEGER));
        }
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
            // Counts as updated whenever the last update time differs from the first install time.
            updatedSinceInstall = !(packageInfo.firstInstallTime == packageInfo.lastUpdateTime);
        } catch (Exception e) {
            // should never happen...
            firstInstallTime = System.currentTimeMillis();
            updatedSinceInstall = false;
        }
        if (pendingValues.size() > 0) {
            // Runs putValues on an IO thread. The fields above are already set in memory, so
            // callers never wait for the write.
            Observable.create(new ObservableOnSubscribe<Object>() {

                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    putValues(pendingValues);
                    emitter.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
        loadCachedInfo();
    }

    /**
     * Synchronizes on CommonModule.class. The first call runs the whole constructor, including the
     * package lookup and the BuyChannelManager reads.
     */
    public static AppInstallInfo getInstance() {
        if (instance == null) {
            synchronized (CommonModule.class) {
                if (instance == null) {
                    instance = new AppInstallInfo();
                }
            }
        }
        return instance;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public boolean isUpdatedSinceInstall() {
        return updatedSinceInstall;
    }

    /**
     * 28800000 ms is 8 × 60 × 60 × 1000. For example, an install 3 hours ago gives 10800000, which
     * is under the limit, so this returns true unless the app was updated.
     */
    public boolean isRecentlyInstalled() {
        // 安装8小时内且未更新过
        return Math.abs(System.currentTimeMillis() - firstInstallTime) < 28800000L && !isUpdatedSinceInstall();
    }

    private void loadCachedInfo() {
        cachedBuyChannel = BuyChannelManager.getBuyChannel(appContext);
        cachedUserSource = BuyChannelManager.getChannelType(appContext);
        cachedChannelValid = BuyChannelManager.isChannelValid(appContext);
    }

    /**
     * @return the cached buy channel
     */
    public String getBuyChannel() {
        // The skip check runs before the cache check, so the empty string is returned even when a
        // channel is cached.
        if (BuyChannelManager.shouldSkipUpload(appContext)) {
            return "";
        }
        if (cachedBuyChannel == null) {
            loadCachedInfo();
        }
        return cachedBuyChannel;
    }

    public int getUserSource() {
        if (BuyChannelManager.shouldSkipUpload(appContext)) {
            return -1;
        }
        if (cachedUserSource == null) {
            loadCachedInfo();
        }
        return cachedUserSource;
    }

    public boolean isChannelValid() {
        if (BuyChannelManager.shouldSkipUpload(appContext)) {
            return false;
        }
        if (cachedChannelValid == null) {
            loadCachedInfo();
        }
        return cachedChannelValid;
    }

    /**
     * Reloads all three channel values unconditionally, unlike the getters, which reload only when
     * a value is null.
     */
    public void refreshInfo() {
        loadCachedInfo();
    }

    public boolean isAfOnlyNextDayRetain() {
        // Persisted in the preference file. The shown code only ever sets it to true and never
        // clears it.
        return getBoolean("key_af_only_next_day_retain", false);
    }

    public void markAfOnlyNextDayRetain() {
        putBoolean("key_af_only_next_day_retain", true);
    }
}
