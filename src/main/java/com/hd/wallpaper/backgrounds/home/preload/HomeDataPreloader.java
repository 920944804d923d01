/*
 * Holds one request for the Recommend module's first page, started ahead of time. preload starts
 * it on the io scheduler and caches its result. take hands that same observable to
 * OnlineStreamPage once and forgets it. A failed request is dropped so a later preload can start
 * anew. All three methods lock the instance.
 */
package com.hd.wallpaper.backgrounds.home.preload;

import com.hd.wallpaper.backgrounds.home.model.HomePagedModel;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.framework.base.BaseApplication;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the first page of the Recommend stream ahead of time; the stream takes it once.
 */
public class HomeDataPreloader {

    private static final HomeDataPreloader INSTANCE = new HomeDataPreloader();

    /**
     * null when nothing is preloaded, when the page was taken, or when the request failed.
     */
    private Observable<ModuleDataBean> firstPage;

    public static HomeDataPreloader getInstance() {
        return INSTANCE;
    }

    public synchronized void preload() {
        if (firstPage == null) {
            Observable<ModuleDataBean> request = new HomePagedModel(BaseApplication.getApplication(), NetConfig.firstServiceId)
                    .loadFirstPage().subscribeOn(Schedulers.io()).cache();
            firstPage = request;
            // Subscribing here starts the request right away. The error handler drops it unless it
            // has already been taken or replaced.
            request.subscribe(data -> { }, error -> dropFailed(request));
        }
    }

    /**
     * The preloaded first page of moduleId, or null when there is none.
     */
    public synchronized Observable<ModuleDataBean> take(int moduleId) {
        // Only the first service module is preloaded.
        if (moduleId != NetConfig.firstServiceId) {
            return null;
        }
        Observable<ModuleDataBean> taken = firstPage;
        // Clearing it makes each preload serve a single first load. A later refresh goes to the
        // network.
        firstPage = null;
        return taken;
    }

    private synchronized void dropFailed(Observable<ModuleDataBean> request) {
        // Identity check, so a failure of an older request never clears a newer one.
        if (firstPage == request) {
            firstPage = null;
        }
    }
}
