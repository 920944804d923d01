/*
 * Fixed client timeouts with no setters: 15 000 for connecting and 30 000 each for writing and
 * reading. Each getter returns its field unchanged.
 */
package com.torvetec.module.framework.base.model.remote.net;

/**
 * Timeouts of the HTTP client, in milliseconds.
 */
public class NetConfig {
    private long connectTimeout = 15 * 1000L;
    private long writeTimeout = 30 * 1000L;
    private long readTimeout = 30 * 1000L;

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }
}
