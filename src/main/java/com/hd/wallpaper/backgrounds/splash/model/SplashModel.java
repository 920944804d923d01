package com.hd.wallpaper.backgrounds.splash.model;

import com.hd.wallpaper.backgrounds.splash.model.store.EnterTimeSource;
import com.torvetec.module.framework.base.model.IBaseModel;

/**
 * SplashModel 接口
 */
public interface SplashModel extends EnterTimeSource, IBaseModel {
}
