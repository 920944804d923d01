/*
 * Keeps the ad SDK's client settings in static fields and passes them to AdSdkApi. init must run
 * first: it stores the app id, first user source, install time and paid flag, sets logging,
 * initializes the SDK for the current process name and then creates the dummy activity on the main
 * thread. getInstallDays and updateClientParams read the install time and paid flag that init
 * stored, so before init they see 0 and false.
 */
package com.calnenor.ad;

import android.content.Context;
import android.util.Log;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.commerce.util.AppUtils;
import com.torvetec.module.framework.dummy.DummyActivity;
import com.torvetec.module.framework.task.TaskExecutor;

/**
 * 广告sdk的代理类，负责Ad-sdk的初始化以及api封装
 */

public class AdSdkProxy {

    private static boolean initialized = false;

    private static String appId;
    private static int userFrom = -1;
    private static long installTimestamp;
    private static boolean isPaidUser;


    /**
     * Throws NullPointerException for a null context before any state changes; after that only the
     * application context is passed on.
     */
    public static void init(Context context, boolean isDebug, String appId, int firstUserFrom,
            long installTimestamp, boolean isPaidUser, String clientImei, String clientXxx,
            String clientCustom) {
        if (context == null) {
            throw new NullPointerException("Context can not be null.");
        }
        Log.d("AdsdkProxy", "Start init ad sdk.");
        initialized = true;
        Context appCtx = context.getApplicationContext();

        AdSdkProxy.appId = appId;
        userFrom = firstUserFrom;
        AdSdkProxy.installTimestamp = installTimestamp;
        AdSdkProxy.isPaidUser = isPaidUser;
        setLogEnabled(isDebug);
        AdSdkApi.initSDK(appCtx, AppUtils.getCurrProcessName(appCtx), clientImei, clientXxx, clientCustom,
                new ClientParams(appId, installTimestamp, isPaidUser));
        initDummyActivity(appCtx);
    }

    /**
     * DummyActivity.getInstance is only called on the main thread: directly when already there,
     * otherwise posted through TaskExecutor, so from a worker thread it happens after this method
     * returns.
     */
    public static void initDummyActivity(Context context) {
        if (TaskExecutor.isMainThread()) {
            DummyActivity.getInstance(context);
        } else {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DummyActivity.getInstance(context);
                }
            });
        }
    }

    /**
     * 设置log开关
     *
     * @param enabled true 打开
     *                false 关闭
     */
    public static void setLogEnabled(boolean enabled) {
        AdSdkApi.setEnableLog(enabled);
    }

    /**
     * 获取安装天数
     */
    public static int getInstallDays() {
        // Counts whole days since install, plus one so the install day is day 1: 36 hours later
        // gives 129600000 / 86400000 = 1, plus 1 = 2. A clock set before the install time gives 0
        // or less, and 1 is returned instead.
        int ret = (int) ((System.currentTimeMillis() - installTimestamp) / (1000 * 60 * 60 * 24)) + 1;
        return ret > 0 ? ret : 1;
    }

    /**
     * 更新appId 和 userFrom
     */
    public static void updateClientParams(Context context, String appId, int userFrom) {
        AdSdkProxy.appId = appId;
        AdSdkProxy.userFrom = userFrom;
        // The install time and paid flag are the values init stored; userFrom is sent as its
        // decimal string.
        ClientParams params = new ClientParams(appId, installTimestamp, isPaidUser);
        params.setUseFrom(String.valueOf(userFrom));
        AdSdkApi.setClientParams(context, params);
    }
}
