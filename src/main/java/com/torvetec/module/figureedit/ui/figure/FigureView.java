package com.torvetec.module.figureedit.ui.figure;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.framework.base.view.BaseView;

import java.util.List;

/**
 * Desc: 底图选择.
 */

public interface FigureView extends BaseView {
    /**
     * Screen contract: host activity for launching, lifecycle owner scoping observation, and a
     * receiver for template lists.
     */
    Activity getHostActivity();

    LifecycleOwner getLifecycleOwner();

    void showMoulds(List<FigureModel> list);
}
