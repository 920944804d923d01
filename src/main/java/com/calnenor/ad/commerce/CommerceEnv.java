/*
 * Holds the parameters that the commerce ad framework reads through the Env interface, in one
 * static instance. init builds a fresh instance and fills every field, replacing any earlier one;
 * setClientInfo later changes the buy channel, user source and channel on that instance. Until
 * init runs, instance is null, and SplashAdManager.getDummyActivity reads its context, so init has
 * to come before any ad code here.
 */
package com.calnenor.ad.commerce;

import android.content.Context;

import flow.frame.lib.Env;

/**
 * 记录提供给商业化广告sdk的相关参数
 */

public class CommerceEnv implements Env {

    private String buyChannel;
    private String channel;
    private String cid;
    private long installTimestamp;
    private boolean upgradeUser;
    private String dataChannel;
    private int userFrom;
    private int statisticsProductId;
    private boolean testServer;

    private final Context context;
    private boolean dummyEnabled;
    private boolean cacheEnabled;

    /**
     * Public and mutable; null before init and replaced by each init call, so a reference kept
     * from before a re-init keeps the old values.
     */
    public static CommerceEnv instance;


    /**
     * 初始化上下文环境的变量
     */
    public static void init(Context ctx, boolean isServerTest, String cid, int productId, String buyChannel,
                            int userFrom, String channel, String dataChannel, long installTime, boolean upgradeUser,
                            boolean cacheEnabled, boolean dummyEnabled
    ) {
        instance = new CommerceEnv(ctx);
        instance.cacheEnabled = cacheEnabled;
        instance.dummyEnabled = dummyEnabled;
        instance.testServer = isServerTest;
        instance.cid = cid;
        instance.statisticsProductId = productId;
        instance.buyChannel = buyChannel;
        instance.userFrom = userFrom;
        instance.channel = channel;
        instance.dataChannel = dataChannel;
        instance.installTimestamp = installTime;
        instance.upgradeUser = upgradeUser;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Changes only the three client fields; later calls to the getters return the new values.
     */
    public void setClientInfo(String buyChannel, int fromUser, String channel) {
        this.buyChannel = buyChannel;
        userFrom = fromUser;
        this.channel = channel;
    }

    /**
     * Private, so instances come only from init.
     */
    private CommerceEnv(Context ctx) {
        context = ctx;
    }

    @Override
    public boolean isTestServer() {
        return testServer;
    }

    @Override
    public String getCID() {
        return this.cid;
    }

    @Override
    public int get105StatisticsProductId() {
        return this.statisticsProductId;
    }

    @Override
    public String getClientBuychannel() {
        return this.buyChannel;
    }

    @Override
    public String getChannel() {
        return this.channel;
    }

    @Override
    public String getDataChannel() {
        return dataChannel;
    }

    /**
     * The int field is boxed on return, so this never returns null.
     */
    @Override
    public Integer getUserFrom() {
        return userFrom;
    }

    @Override
    public long getInstallTimestamp() {
        return installTimestamp;
    }

    @Override
    public boolean isUpgradeUser() {
        return upgradeUser;
    }

    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    public boolean getDummyEnabled() {
        return dummyEnabled;
    }

    /**
     * Plugin integration is reported as off, with a null package and version code 0.
     */
    @Override
    public boolean isPluginIntegration() {
        return false;
    }

    @Override
    public String getPluginPackage() {
        return null;
    }

    @Override
    public int getPluginVersionCode() {
        return 0;
    }
}
