package com.hd.wallpaper.backgrounds.home.model;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.model.IModel;

import io.reactivex.r;
import io.reactivex.x;

/**
 * Remote module loading sits beside a status flag that is kept in local preferences.
 */
public interface HomeRepository extends IModel {
    /**
     * Loads the module data from the remote source.
     */
    r<ModuleDataBean> loadModuleData();

    /**
     * Stores the given state in the local preferences.
     */
    x<Boolean> updateStatus(boolean enabled);

    /**
     * Reads the state from the local preferences.
     */
    x<Boolean> checkStatus();

}
