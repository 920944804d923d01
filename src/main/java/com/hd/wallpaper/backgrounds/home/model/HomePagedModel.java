/*
 * Loads one module category page by page from the remote module source. Callers fetch with
 * loadFirstPage or loadNextPage and must then report the returned position through setPage, since
 * loadNextPage asks for currentPage + 1.
 */
package com.hd.wallpaper.backgrounds.home.model;

import android.content.Context;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.remote.module.ModuleRemoteModel;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.BaseDatabaseModel;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;
import com.torvetec.module.framework.base.model.remote.net.BaseRemoteModel;

import io.reactivex.Observable;

/**
 * Paged loader for one module category.
 */

public class HomePagedModel extends BaseModel {

    private int category;
    private int currentPage;
    private int lastPage;

    public HomePagedModel(Context context, int category) {
        super(context);
        this.category = category;
    }

    @Override
    protected BaseSpModel createSpStore() {
        return null;
    }

    @Override
    protected BaseDatabaseModel createDatabaseSource() {
        return null;
    }

    protected ModuleRemoteModel createRemoteSource() {
        return new ModuleRemoteModel(context);
    }

    @Override
    protected BaseRemoteModel createNetSource() {
        return createRemoteSource();
    }

    public Observable<ModuleDataBean> loadFirstPage() {
        return ((ModuleRemoteModel) netStore).requestModuleData(category, 1);
    }

    public Observable<ModuleDataBean> loadNextPage() {
        // Category 0 never pages, so callers must handle the null result.
        if (category == 0) {
            return null;
        } else if (currentPage != 0 && currentPage == lastPage) {
            // No data to load.
            return null;
        }

        // Before any setPage currentPage is 0, so this asks for page 1. After setPage(2, 5) it
        // asks for page 3, and after setPage(5, 5) the branch above returns null.
        return ((ModuleRemoteModel) netStore).requestModuleData(category, currentPage + 1);
    }

    public boolean setPage(int currentPage, int lastPage) {
        this.currentPage = currentPage;
        this.lastPage = lastPage;

        // True means the last page has been reached.
        return this.currentPage == this.lastPage;
    }
}
