/*
 * Presenter contract for a home page that opens functions and the more page.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import com.torvetec.module.framework.base.presenter.IBasePresenter;

public interface NewHomeContract extends IBasePresenter {
    void openFunction(int functionCode);

    void openMore();
}
