// Stand-in for the closed com.cs.bd ad SDK: its start-up and settings (the client params are kept on the device).
package com.cs.bd.ad;

import android.content.Context;

import com.cs.bd.ad.params.ClientParams;

public final class AdSdkApi {
    private static boolean logEnabled;
    private static boolean testServer;

    private AdSdkApi() {
    }

    public static void initSDK(Context context, String processName, String imei, String xxx, String custom,
                               ClientParams params) {
        setClientParams(context, params);
    }

    public static void setEnableLog(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setTestServer(boolean test) {
        testServer = test;
    }

    public static boolean isTestServer() {
        return testServer;
    }

    public static void setClientParams(Context context, ClientParams params) {
        params.save(context);
    }
}
