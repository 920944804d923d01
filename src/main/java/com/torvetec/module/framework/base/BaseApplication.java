package com.torvetec.module.framework.base;

import android.app.Application;
import android.content.Context;

/**
 * The framework's Application: keeps the one instance for code that has no context at hand.
 */
public class BaseApplication extends Application {

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
