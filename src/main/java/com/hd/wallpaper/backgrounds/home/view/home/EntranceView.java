/*
 * Contract through which a presenter hands the screen its list of entrance values and reaches its
 * host activity.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import android.support.v4.app.FragmentActivity;

import com.torvetec.module.framework.base.view.BaseView;

import java.util.List;

/**
 * 入口展示
 */

public interface EntranceView extends BaseView {

    void showEntrances(List<Integer> entrances);

    FragmentActivity getHostActivity();
}
