// Stand-in for the closed "AIO" lock-screen ad SDK (com.cs.bd.fwad). No lock-screen ads run here; it keeps the
// parameters and the info-flow listener it is given.
package com.cs.bd.fwad.api;

import android.content.Context;

public class FwadApi {
    private static boolean testServer;
    private static Params otherParams;
    private static String buyChannel;
    private static Integer userFrom;
    private static String channel;
    private static IFwad.AIOInfoFlowListener infoFlowListener;

    public static void setsTestServer(boolean test) {
        testServer = test;
    }

    public static void setOtherParams(Context context, Params params) {
        otherParams = params;
    }

    public static void init(Context context, String buyChannel, Integer userFrom, String channel) {
        setParam(context, buyChannel, userFrom == null ? -1 : userFrom, channel);
    }

    public static void setParam(Context context, String buyChannel, int userFrom, String channel) {
        FwadApi.buyChannel = buyChannel;
        FwadApi.userFrom = userFrom;
        FwadApi.channel = channel;
    }

    public static void setAIOInfoFlowListener(Context context, IFwad.AIOInfoFlowListener listener) {
        infoFlowListener = listener;
    }

    public static class Params {
        private long installTime;
        private boolean upgradeUser;

        public Params setInstallTime(long installTime) {
            this.installTime = installTime;
            return this;
        }

        public Params setIsUpgradeUser(boolean upgradeUser) {
            this.upgradeUser = upgradeUser;
            return this;
        }
    }
}
