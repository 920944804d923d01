// Stand-in for the closed bytedance ad SDK (Pangle): changes settings after start-up.
package com.bytedance.sdk.openadsdk;

public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        config.directDownloadNetworkType = types;
        return this;
    }
}
