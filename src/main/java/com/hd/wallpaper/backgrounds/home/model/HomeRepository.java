package com.hd.wallpaper.backgrounds.home.model;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.model.IBaseModel;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Remote module loading sits beside a status flag that is kept in local preferences.
 */
public interface HomeRepository extends IBaseModel {
    /**
     * Loads the module data from the remote source.
     */
    Observable<ModuleDataBean> loadModuleData();

    /**
     * Stores the given state in the local preferences.
     */
    Single<Boolean> updateStatus(boolean enabled);

    /**
     * Reads the state from the local preferences.
     */
    Single<Boolean> checkStatus();

}
