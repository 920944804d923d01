/*
 * Publishes the home tab ids as LiveData and rebuilds the list whenever an observed success count
 * changes. The constructor creates the LiveData and runs initTabs, which sets ids 0 to 2, plus 3
 * when wallpaper is enabled. On its first run initTabs also subscribes to the count if the context
 * is a LifecycleOwner. Every storage factory here returns null.
 */
package com.hd.wallpaper.backgrounds.home.model;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.hd.wallpaper.backgrounds.home.model.local.HomeSpModel;
import com.torvetec.module.common.remote.module.ModuleRemoteModel;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.BaseDatabaseModel;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;

import java.util.ArrayList;
import java.util.List;

public class HomeLiveModelImpl extends BaseModel implements HomeLiveModel {

    /**
     * Guards the subscription so that rebuilds from onTabsChanged do not add another observer each
     * time.
     */
    private boolean initialized = false;
    private MutableLiveData<List<Integer>> tabList;

    public HomeLiveModelImpl(Context context) {
        super(context);
        tabList = new MutableLiveData<>();
        initTabs();
    }


    @Override
    public LiveData<List<Integer>> getTabList() {
        return tabList;
    }

    private void initTabs() {
        List<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(1);
        list.add(2);
        if (AbManager.getInstance().isWallpaperEnabled()) {
            list.add(3);
        }

        if (!initialized) {
            initialized = true;
            if (context instanceof LifecycleOwner) {
                // Rebuild the tab list whenever the observed value changes
                AbManager.getInstance().getSuccessCount()
                        .observe((LifecycleOwner) context, integer -> onTabsChanged(integer));
            }
        }

        // setValue must run on the main thread; both construction and LiveData observer callbacks
        // reach it there.
        tabList.setValue(list);
    }

    /**
     * The count itself is ignored; the whole list is recomputed from the current wallpaper flag.
     */
    private void onTabsChanged(Integer count) {
        initTabs();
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
        return null;
    }

    @Override
    protected BaseRemoteModel createNetSource() {
        return createRemoteSource();
    }

    protected ModuleRemoteModel createRemoteSource() {
        return null;
    }
}
