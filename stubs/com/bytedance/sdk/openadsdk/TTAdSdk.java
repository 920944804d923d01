// Stand-in for the closed bytedance ad SDK (Pangle): start-up and the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager(config);
    }

    /** Null before init. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
