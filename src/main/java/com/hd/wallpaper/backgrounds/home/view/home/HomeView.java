/*
 * Exposes the home screen's lifecycle and its host activity through the base view contract.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.FragmentActivity;

import com.torvetec.module.framework.base.view.BaseView;

/**
 * 首页展示四个入口
 */

public interface HomeView extends BaseView {

    Lifecycle getLifecycle();

    FragmentActivity getHostActivity();

}
