/*
 * Starts the buy-channel SDK and, whenever the SDK reports a channel, pushes the channel and user
 * source to the ad, client and statistics components. It also keeps a periodic basic-info
 * statistics upload running on the main process. init must run first: it records the start time,
 * starts the SDK with a deferred callback that schedules an upload, registers the channel listener
 * on a background task, and starts an 8-hour repeating alarm. The channel accessors read the SDK's
 * current bean and return fixed fallbacks when it is missing. The last upload time and a one-time
 * flag are kept in Upload19Prefs.
 */
package com.torvetec.module.common.sdk.buychannel;

import android.app.Application;
import android.content.Context;

import com.calnenor.ad.AdSdkProxy;
import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.TTAdInitializer;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.BuySdkInitParams;
import com.cs.bd.buychannel.a.a.a_2;
import com.cs.bd.buytracker.c_2;
import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.fwad.api.FwadApi;
import com.cs.statistic.StatisticsManager;
import com.torvetec.module.common.AppConfig;
import com.torvetec.module.common.analytics.SnsActivateUploader;
import com.torvetec.module.common.base.model.AppInstallInfo;
import com.torvetec.module.common.client.ClientParams;
import com.torvetec.module.common.util.DeviceUtils;
import com.torvetec.module.common.util.TimeUtils;
import com.torvetec.module.framework.util.log.HttpLogger;
import com.torvetec.module.framework.task.TaskExecutor;

public class BuyChannelManager {

    /**
     * Set by init; channelDelay is the time from init to the most recent channel callback.
     */
    private static long startTime;
    private static long channelDelay;

    public static void init(Application app) {

        if (app == null) {
            throw new NullPointerException("App is null.");
        }

        startTime = System.currentTimeMillis();

        BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder(
                AppConfig.getChannel(),
                2274,
                String.valueOf(500),
                () -> initDeferred(app),
                false,
                "YOUR_BUYCHANNEL_PRODUCT_KEY",
                "YOUR_BUYCHANNEL_ACCESS_KEY"
                );
        builder.upLoad45Imediately(true);
        builder.isTestServer(false);
        BuyChannelApi.init(app, builder.build());

        // Registration runs on the executor under the name "buychannel-sdk" instead of on the
        // caller's thread.
        TaskExecutor.getInstance().execute(() -> registerChannelListener(app), "buychannel-sdk");
        startUpload19Clock(app);
    }

    private static void initDeferred(final Application app) {
        scheduleUpload19(app);
    }

    private static void registerChannelListener(Application app) {
        BuyChannelApi.registerBuyChannelListener(app, buyChannel -> {
            HttpLogger.log("BuyChannel", "Receive new buyChannel: " + buyChannel);
            // Each new channel overwrites the delay and pushes fresh info to every client.
            channelDelay = Math.abs(System.currentTimeMillis() - startTime);
            uploadChannelInfo(app);
        });
    }

    public static String getBuyChannel(Context context) {
        a_2 bean = getBuyChannelBean(context);
        String channel = bean != null ? bean.c() : null;
        // Never returns null: a missing bean or channel gives "".
        return channel != null ? channel : "";
    }

    public static boolean isChannelValid(Context context) {
        a_2 bean = getBuyChannelBean(context);
        return bean != null && bean.a();
    }

    public static int getChannelType(Context context) {
        a_2 bean = getBuyChannelBean(context);
        // Returns -1 when the SDK has no bean yet.
        return bean != null ? bean.b() : -1;
    }

    public static String getChannelExtra(Context context) {
        a_2 bean = getBuyChannelBean(context);
        return bean != null ? bean.d() : null;
    }

    public static void resetChannelStatistics() {
        c_2.a.b();
    }

    private static a_2 getBuyChannelBean(Context context) {
        return BuyChannelApi.getBuyChannelBean(context);
    }

    /**
     * Install info is refreshed first so every client below gets the same current channel and
     * user source.
     */
    private static void uploadChannelInfo(Context context) {
        AppInstallInfo info = AppInstallInfo.getInstance();
        info.refreshInfo();
        String channel = getBuyChannel(context);
        String extra = getChannelExtra(context);
        int userSource = info.getUserSource();
        AdSdkProxy.updateClientParams(context, channel, userSource);
        ClientParams.update(context, channel, userSource);
        TTAdInitializer.onBulkBuyerInfoUpdated(isChannelValid(context));
        FwadApi.setParam(context, channel, userSource, "1");

        // CommerceEnv.instance may not exist yet, in which case that client is skipped.
        if (CommerceEnv.instance != null) {
            CommerceEnv.instance.setClientInfo(channel, userSource, "1");
        }

        SnsActivateUploader.INSTANCE.upload(context, channel, extra);
    }

    private static boolean isOnMainThread() {
        return TaskExecutor.isMainThread();
    }

    private static void scheduleUpload19(Context context) {
        // Returns early unless this is the main process, where the process name equals the package
        // name; a null process name also returns early.
        if (!context.getPackageName().equals(AppUtils.getCurrProcessName(context))) {
            return;
        }
        // Keeps the upload off the main thread by handing it to the executor; on any other thread
        // it runs inline.
        if (isOnMainThread()) {
            TaskExecutor.getInstance().execute(() -> runUpload19(context), "upload19");
        } else {
            upload19(context);
        }
    }

    private static void startUpload19Clock(final Context context) {
        if (!context.getPackageName().equals(AppUtils.getCurrProcessName(context))) {
            return;
        }

        HttpLogger.log("BuyChannel", "Start upload 19 statistics clock.");
        Upload19Prefs prefs = new Upload19Prefs(context);
        long lastUploadTime = prefs.getLastUploadTime();
        long now = System.currentTimeMillis();
        // An upload from an earlier day gives elapsed 0, so the first alarm fires immediately.
        long elapsed = TimeUtils.isSameDay(lastUploadTime, now) ? now - lastUploadTime : 0;

        long firstDelay;
        long upload19Period = 8 * 60 * 60 * 1000L;  // 8小时
        if (elapsed >= upload19Period || elapsed <= 0) {
            firstDelay = 0;
        } else {
            // Example: the last upload was 3 hours ago today, so firstDelay is 5 hours. If only 2
            // hours remain until the next day, firstDelay becomes 2 hours plus 5 s, so the first
            // upload lands just after the day changes.
            firstDelay = upload19Period - (now - lastUploadTime);
            long remain = TimeUtils.millisUntilNextDay(now);
            if (remain < firstDelay) {
                firstDelay = remain + 5000L;
            }
        }

        // The alarm named "upload19Statistics" first fires after firstDelay and then every 8
        // hours; each firing goes back through scheduleUpload19 and its process check.
        CustomAlarmManager.getInstance(context).getAlarm("upload19Statistics")
                .alarmRepeat(0, firstDelay, upload19Period, true, new CustomAlarm.OnAlarmListener() {
                    @Override
                    public void onAlarm(int i) {
                        scheduleUpload19(context);
                    }
                });

        // Adds one extra upload 10 s after startup until the flag is stored; runUpload19AndMark
        // sets the flag after scheduling, so later launches skip this step.
        if (!prefs.isUploadedAbKey()) {
            TaskExecutor.getInstance().postDelayed(() -> runUpload19AndMark(context, prefs), 10_000L);
        }


    }

    private static void runUpload19(Context context) {
        upload19(context);
    }

    private static void runUpload19AndMark(Context context, Upload19Prefs prefs) {
        scheduleUpload19(context);
        prefs.markUploadedAbKey();
    }

    public static void upload19(Context context) {

        String key19 = getUpload19Key(context);
        boolean isNewUser = AppInstallInfo.getInstance().isRecentlyInstalled();
        // The language is wrapped in "||" on both sides before it is passed to the statistics SDK.
        StatisticsManager.getInstance(context).upLoadBasicInfoStaticData(String.valueOf(578), AppConfig.getChannel(), false, false, key19, isNewUser, "||" + DeviceUtils.getLanguage(context) + "||");

        Upload19Prefs prefs = new Upload19Prefs(context);
        // Stored after every upload, so the next startUpload19Clock measures its first delay from
        // this time.
        prefs.setLastUploadTime(System.currentTimeMillis());

        HttpLogger.log("BuyChannel", "Upload 19 protocol: key=" + key19 + "; isNewUser=" + isNewUser);
    }

    public static boolean shouldSkipUpload(Context context) {
        return false;
    }

    private static String getUpload19Key(Context context) {
        return "";
    }

}
