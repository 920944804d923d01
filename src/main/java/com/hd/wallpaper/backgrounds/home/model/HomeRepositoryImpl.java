/*
 * Home repository that draws remote module data from ModuleRemoteModel and a saved on/off status
 * from HomeSpModel. The factory methods supply those two stores and no database. Each public
 * method casts the matching store back to its concrete type and returns that store's Rx stream
 * unchanged.
 */
package com.hd.wallpaper.backgrounds.home.model;

import android.content.Context;

import com.hd.wallpaper.backgrounds.home.model.local.HomeSpModel;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.remote.module.ModuleRemoteModel;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.BaseDatabaseModel;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;

import io.reactivex.Observable;
import io.reactivex.Single;

public class HomeRepositoryImpl extends BaseModel implements HomeRepository {


    public HomeRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    protected BaseSpModel createSpStore() {
        return createLocalStore();
    }

    @Override
    protected BaseDatabaseModel createDatabaseSource() {
        return null;
    }

    protected HomeSpModel createLocalStore() {
        return new HomeSpModel(context);
    }

    @Override
    protected BaseRemoteModel createNetSource() {
        return createRemoteSource();
    }

    protected ModuleRemoteModel createRemoteSource() {
        return new ModuleRemoteModel(context);
    }

    @Override
    public Observable<ModuleDataBean> loadModuleData() {
        // Always asks for the first service id with 0 as the second argument, while HomePagedModel
        // counts pages from 1.
        return ((ModuleRemoteModel) netStore).requestModuleData(NetConfig.firstServiceId, 0);
    }

    @Override
    public Single<Boolean> updateStatus(boolean enabled) {
        // Both status methods rely on createSpStore returning a HomeSpModel; an override that
        // returns another type would fail this cast.
        return ((HomeSpModel) spStore).saveStatus(enabled);
    }

    @Override
    public Single<Boolean> checkStatus() {
        return ((HomeSpModel) spStore).loadStatus();
    }
}
