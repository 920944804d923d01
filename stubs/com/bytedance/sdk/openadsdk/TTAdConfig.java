// Stand-in for the closed bytedance ad SDK (Pangle): the SDK settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    final String appId;
    int[] directDownloadNetworkType;

    private TTAdConfig(Builder b) {
        appId = b.appId;
        directDownloadNetworkType = b.directDownloadNetworkType;
    }

    public static class Builder {
        private String appId;
        private int[] directDownloadNetworkType = new int[0];

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * This stub ignores appName, useTextureView, titleBarTheme, allowShowNotify,
         * allowShowPageWhenScreenLock, debug and supportMultiProcess, while the SDK's builder
         * keeps them in its config.
         */
        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            directDownloadNetworkType = types;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
