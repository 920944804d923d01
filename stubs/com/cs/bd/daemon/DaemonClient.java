// Stand-in for the closed process keep-alive SDK (com.cs.bd.daemon). There are no daemon processes here:
// init and start only note that the client was set up and started.
package com.cs.bd.daemon;

import android.content.Context;

public class DaemonClient {
    private static final DaemonClient INSTANCE = new DaemonClient();

    private final DaemonConfig daemonConfig = new DaemonConfig();
    private Context context;
    private boolean started;

    public static DaemonClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public DaemonConfig getDaemonConfig() {
        return daemonConfig;
    }

    public void start(Context context) {
        started = this.context != null;
    }

    public static class DaemonConfig {
        private boolean debugMode;
        private boolean keepAliveEnabled;

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }

        public void setKeepAliveEnabled(boolean keepAliveEnabled) {
            this.keepAliveEnabled = keepAliveEnabled;
        }
    }
}
