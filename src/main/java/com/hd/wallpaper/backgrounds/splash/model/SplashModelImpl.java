/*
 * Splash-screen model whose only data source is an EnterTimeStore preference store, which supplies
 * the last entry time. The database and network sources are both null.
 */
package com.hd.wallpaper.backgrounds.splash.model;

import android.content.Context;

import com.hd.wallpaper.backgrounds.splash.model.store.EnterTimeStore;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.BaseDatabaseSource;
import com.torvetec.module.framework.base.model.local.sp.BaseSpSource;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;

/**
 * SplashModel 实现
 */
public class SplashModelImpl extends BaseModel implements SplashModel {

    @Override
    protected BaseSpSource createSpStore() {
        // Delegates to createStore. getLastEnterSubsTime casts spStore to EnterTimeStore, so any
        // override must return that type.
        return createStore();
    }

    protected EnterTimeStore createStore() {
        return new EnterTimeStore(context);
    }

    @Override
    protected BaseDatabaseSource createDatabaseSource() {
        // No database source is used by this model.
        return null;
    }

    @Override
    protected BaseRemoteModel createNetSource() {
        return null;
    }

    public SplashModelImpl(Context context) {
        super(context);
    }

    /**
     * 获取上次进入时间
     *
     * @return 上次进入时间
     */
    @Override
    public long getLastEnterSubsTime() {
        // Reads the stored time directly from the preference store.
        return ((EnterTimeStore) spStore).getLastEnterSubsTime();
    }
}
