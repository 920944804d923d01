/*
 * Sets up the app process. It stores the instance in a static field and, in every process,
 * prepares storage paths and a Home-key receiver. Only in the main process does it start the buy
 * channel and the ad SDK, which gets the buy channel, the channel type and the first install time.
 */
package com.torvetec.module.common;

import android.content.Intent;
import android.content.IntentFilter;

import com.calnenor.ad.AdSdkProxy;
import com.cs.bd.commerce.util.AppUtils;
import com.torvetec.module.common.base.model.AppInstallInfo;
import com.torvetec.module.common.broadcast.HomeBtnBroadcast;
import com.torvetec.module.common.sdk.buychannel.BuyChannelManager;
import com.torvetec.module.common.storage.StoragePaths;
import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.crash.params.CrashParams;

/**
 * The common modules' Application: buy channel, ad SDK and the Home-key receiver.
 */
public class CommonApplication extends BaseApplication {

    private static CommonApplication application;

    public static CommonApplication getApplication() {
        return application;
    }

    /**
     * A process whose name can't be read counts as the main process.
     */
    public static boolean isMainProcess() {
        String processName = AppUtils.getCurrProcessName(application);
        return processName == null || processName.equals(application.getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate; getApplication and isMainProcess have no instance before this
        // point.
        application = this;
        StoragePaths.initObbDir(this);
        registerReceiver(new HomeBtnBroadcast(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (isMainProcess()) {
            // Initialized before the ad SDK call reads its buy channel and channel type.
            BuyChannelManager.init(this);
            AdSdkProxy.init(this, false, BuyChannelManager.getBuyChannel(this), BuyChannelManager.getChannelType(this),
                    AppInstallInfo.getInstance().getFirstInstallTime(), false, null, null, null);
        }
    }

    /**
     * Left empty, so the crash params are not used here.
     */
    protected void initCrash(CrashParams crashParams) {
    }
}
