package com.torvetec.module.framework.base.model;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.database.BaseDatabaseSource;
import com.torvetec.module.framework.base.model.local.sp.BaseSpSource;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;

/**
 * A model made of up to three sources: preferences, database and network. Each create method
 * may return null; context is set before they run.
 */
public abstract class BaseModel implements IBaseModel {

    protected Context context;
    protected BaseSpSource spStore;
    protected BaseDatabaseSource databaseStore;
    protected BaseRemoteModel netStore;

    public BaseModel(Context context) {
        this.context = context;
        spStore = createSpStore();
        databaseStore = createDatabaseSource();
        netStore = createNetSource();
    }

    protected abstract BaseSpSource createSpStore();

    protected abstract BaseDatabaseSource createDatabaseSource();

    protected abstract BaseRemoteModel createNetSource();
}
