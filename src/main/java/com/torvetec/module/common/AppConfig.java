package com.torvetec.module.common;

import com.torvetec.module.framework.base.BaseApplication;

/**
 * Build settings of the app.
 */
public class AppConfig {

    /**
     * The distribution channel, from the app_channel string.
     */
    public static String getChannel() {
        return BaseApplication.getApplication().getString(R.string.app_channel);
    }
}
