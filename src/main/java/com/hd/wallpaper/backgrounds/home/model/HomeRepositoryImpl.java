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

import io.reactivex.r;
import io.reactivex.x;

/**
 * Supplies both a HomeSpModel store and a remote source; the casts in the methods below depend on
 * them.
 */
public class HomeRepositoryImpl extends BaseModel implements HomeRepository {


    public HomeRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    protected BaseSpModel provideSpModel() {
        return createLocalStore();
    }

    @Override
    protected BaseDatabaseModel provideDatabaseModel() {
        return null;
    }

    protected HomeSpModel createLocalStore() {
        return new HomeSpModel(mContext);
    }

    @Override
    protected BaseRemoteModel provideNetModel() {
        return createRemoteSource();
    }

    protected ModuleRemoteModel createRemoteSource() {
        return new ModuleRemoteModel(mContext);
    }

    @Override
    public r<ModuleDataBean> loadModuleData() {
        // Asks for page 0 of firstServiceId, while HomePagedModel numbers its pages from 1.
        return ((ModuleRemoteModel) mNetModel).requestModuleData(NetConfig.firstServiceId, 0);
    }

    @Override
    public x<Boolean> updateStatus(boolean enabled) {
        // createLocalStore is declared to return HomeSpModel, so this cast also holds for
        // overrides.
        return ((HomeSpModel) mSpModel).saveStatus(enabled);
    }

    @Override
    public x<Boolean> checkStatus() {
        return ((HomeSpModel) mSpModel).loadStatus();
    }
}
