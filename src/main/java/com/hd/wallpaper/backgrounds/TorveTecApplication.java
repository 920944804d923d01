/*
 * Application subclass that sets up process-wide services at startup. attachBaseContext installs
 * MultiDex, publishes the instance in sContext and starts the daemon client. onCreate then
 * initializes crash reporting, the activity tracker and the ad and commerce SDKs, and schedules
 * deferred work on TaskExecutor. Several steps return early outside the main process, so secondary
 * processes get only the shared setup.
 */
package com.hd.wallpaper.backgrounds;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.calnenor.ad.AdSdkProxy;
import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.TTAdInitializer;
import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.coconut.tree.CoconutSdk;
import com.commerce.helper.ForceService;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.dyload.manager.DyManager;
import com.cs.bd.dyload.update.AbsClientParams;
import com.cs.bd.fwad.api.FwadApi;
import com.cs.bd.fwad.api.IFwad;
import com.cs.bd.utils.ResourcesFinder;
import com.hd.wallpaper.backgrounds.manager.StartupTaskManager;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.CommonApplication;
import com.torvetec.module.common.analytics.StatisticsManager2;
import com.torvetec.module.common.base.model.AppInstallInfo;
import com.torvetec.module.common.crash.CrashInitializer;
import com.torvetec.module.common.sdk.buychannel.BuyChannelManager;
import com.torvetec.module.common.infoflow.InfoFlowInitializer;
import com.torvetec.module.common.utils.crypto.CryptoUtils;
import com.torvetec.module.framework.crash.params.CrashParams;
import com.torvetec.module.framework.util.log.HttpLogger;
import com.torvetec.module.framework.logging.FrameworkLogger;
import com.torvetec.module.framework.task.TaskExecutor;
import com.qq.e.ads.cfg.MultiProcessFlag;

import java.io.File;

/**
 * 属于App的自定义Application
 */

public class TorveTecApplication extends CommonApplication {


    /**
     * Static handle to the Application. It is set in attachBaseContext, which runs before
     * onCreate, so the delayed tasks that read it find it set.
     */
    public static Application sContext = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before anything else in this class runs code that may live in a
        // secondary dex.
        MultiDex.install(this);
        sContext = this;
        // The daemon client starts in every process, since there is no main-process check here.
        initProcessDaemon(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashInitializer.init(this);
        // Registered in onCreate before any activity starts, so ActivityTracker's count begins at
        // 0 and sees every start.
        registerActivityCallbacks();
        TTAdInitializer.initWithFlags(this, true, BuyChannelManager.isChannelValid(this));
        MultiProcessFlag.setMultiProcess(true);
        // The commerce environment is initialized before initAIO, which reads the same install
        // info from AppInstallInfo.
        initCalneNorEnv(this);
        initAIO(this);

        // Only schedules work; the tasks run later on TaskExecutor.
        doDelayOperation();

        initAf();
        initAB();
        initForceService();
    }

    private void initAB() {
        if (!isMainProcess()) {
            return;
        }
        AbManager.getInstance().initConfigAlarm();
    }

    private void initCalneNorEnv(TorveTecApplication application) {
        // Same resource that initAIO's getCid returns.
        String cid = new ResourcesFinder(application).getString("cfg_commerce_cid");
        // The statistics product id is an integer resource. initAIO reads the entrance id from a
        // separate string resource, cfg_commerce_entrance_id.
        int statisticsProductId = application.getResources().getInteger(R.integer.cfg_commerce_statistic_id_105);
        String buyChannel = AppInstallInfo.getInstance().getBuyChannel();
        Integer userFrom = AppInstallInfo.getInstance().getUserSource();
        String channelCode = application.getResources().getString(R.string.cfg_commerce_data_channel);
        long firstInstallTime = AppInstallInfo.getInstance().getFirstInstallTime();
        boolean isUpdatedSinceInstall = AppInstallInfo.getInstance().isUpdatedSinceInstall();
        // The literal "1" passed here is also passed as the last argument of FwadApi.init in
        // initAIO.
        CommerceEnv.init(application, false, cid, statisticsProductId, buyChannel, userFrom, "1", channelCode, firstInstallTime, isUpdatedSinceInstall, false, true);
    }

    @Override
    protected void initCrash(CrashParams crashParams) {
        super.initCrash(crashParams);
    }

    private void doDelayOperation() {
        // Delays count from onCreate: the registry refresh and log switch run after 1 s, the
        // info-flow SDK after 1.5 s and the startup tasks after 8 s.
        TaskExecutor.getInstance().postDelayed(() -> {
            // A new registry is built for each refresh; it requests config only when the saved
            // fetch time is older than eight hours.
            new HomeModelRegistry(this).refreshIfExpired();
            trySwitchOnLog();
        }, 1000);

        TaskExecutor.getInstance().postDelayed(() -> {
            StartupTaskManager.runDelayedTasks(sContext);
        }, 8000);

        TaskExecutor.getInstance().postDelayed(() -> initSPFlowSDK(), 1500);

    }

    private void initSPFlowSDK(){
        // Only the main process initializes the info-flow SDK; other processes log a warning and
        // skip it.
        if(!isMainProcess()){
            LogUtils.w("SDKIniter","非主进程，不初始化锁屏信息流SDK.");
            return;
        }

        InfoFlowInitializer.init(sContext);

    }

    private void initAf(){
        if(!isMainProcess()){
            return;
        }
        StatisticsManager2.getInstance();
    }

    private void trySwitchOnLog() {
        File filesDir;
        // Both branches read the app's external files directory; below KITKAT the type argument is
        // "mounted", from KITKAT on it is the empty type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            filesDir = getExternalFilesDir("");
        } else {
            filesDir = getExternalFilesDir("mounted");
        }

        // getExternalFilesDir returns null when shared storage is unavailable, and logging then
        // stays off.
        if (filesDir == null) {
            return;
        }

        String path = filesDir.getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A log_switch file in that directory turns on verbose logging; a missing or empty file
        // leaves logging off.
        String logFileStr = FileUtil.readFileToString(path + File.separator + "log_switch");
        if (TextUtils.isEmpty(logFileStr)) {
            return;
        }

        boolean canLog = false;
        try {
            // The file must hold two parts separated by '/'. With no '/', indexing [1] throws
            // ArrayIndexOutOfBoundsException, which is caught below and leaves canLog false.
            String res = CryptoUtils.digest(
                    logFileStr.split("/")[0],
                    logFileStr.split("/")[1]);
            // Logging is enabled only when the digest of the two parts equals this fixed value.
            if ("E6D45575FD75B1DEDB4BAF730828390E".equals(res)) {
                canLog = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (canLog) {
            // Three loggers are switched on together: HTTP, framework and the ad SDK.
            HttpLogger.setEnabled(true);
            FrameworkLogger.setEnabled(true);
            AdSdkProxy.setLogEnabled(true);
        }
    }

    private void registerActivityCallbacks() {
        // The tracker registers itself for lifecycle callbacks and resets its count to 0.
        ActivityTracker.getInstance().register(this);
    }

    private void initProcessDaemon(final Context context) {
        // Debug mode and keep-alive are set on the config between init and start, so they are in
        // place when start runs.
        com.cs.bd.daemon.DaemonClient.getInstance().init(context);
        com.cs.bd.daemon.DaemonClient.getInstance().getDaemonConfig().setDebugMode(false);
        com.cs.bd.daemon.DaemonClient.getInstance().getDaemonConfig().setKeepAliveEnabled(true);
        com.cs.bd.daemon.DaemonClient.getInstance().start(context);
    }

    private static void initAIO(final Context context) {
        // isMainProcess is called from this static method, so the check does not depend on an
        // instance.
        if (!isMainProcess()) {
            return;
        }
        final ResourcesFinder resourcesFinder = new ResourcesFinder(context);

        // Each getter looks its value up when called, so the resource and install info are read at
        // that moment, not copied now.
        AbsClientParams params = new AbsClientParams() {

            @Override
            public String getCid() {
                return resourcesFinder.getString("cfg_commerce_cid");
            }

            @Override
            public String getEntranceId() {
                return resourcesFinder.getString("cfg_commerce_entrance_id");
            }


            @Override
            public long getInstalledTime() {
                return AppInstallInfo.getInstance().getFirstInstallTime();
            }

            @Override
            public boolean getIsUpgrade() {
                return AppInstallInfo.getInstance().isUpdatedSinceInstall();
            }
        };

        DyManager.getInstance(context).setClientParams(params);

        String buyChannel = AppInstallInfo.getInstance().getBuyChannel();
        Integer userFrom = AppInstallInfo.getInstance().getUserSource();
        FwadApi.setsTestServer(false);
        FwadApi.Params sdkParams = new FwadApi.Params();
        sdkParams.setInstallTime(AppInstallInfo.getInstance().getFirstInstallTime())
                .setIsUpgradeUser(true);
        // Params are set before FwadApi.init, and the info-flow listener is set after it.
        FwadApi.setOtherParams(context, sdkParams);
        FwadApi.init(context, buyChannel, userFrom, "1");

        // Forwards the two open requests to the info-flow SDK; the news variant passes its article
        // id through.
        IFwad.AIOInfoFlowListener infoFlowListener = new IFwad.AIOInfoFlowListener() {
            @Override
            public void openInfoFlow() {
                CoconutSdk.getInstance(context).openFromAIO();
            }

            @Override
            public void openInfoFlowNews(String newsId) {
                CoconutSdk.getInstance(context).openAIONews(newsId);
            }

        };
        FwadApi.setAIOInfoFlowListener(context, infoFlowListener);
    }

    private void initForceService() {
        if (!isMainProcess()) {
            return;
        }

        if (isEnableForceService()) {
            ForceService.start(getApplicationContext());
        }
    }

    private boolean isEnableForceService() {
        return false;
    }

}
