/*
 * Model contract that exposes the home tab ids as an observable list.
 */
package com.hd.wallpaper.backgrounds.home.model;

import android.arch.lifecycle.LiveData;

import com.torvetec.module.framework.base.model.IBaseModel;

import java.util.List;

public interface HomeLiveModel extends IBaseModel {

    LiveData<List<Integer>> getTabList();
}
