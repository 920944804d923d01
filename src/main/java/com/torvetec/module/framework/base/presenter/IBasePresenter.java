package com.torvetec.module.framework.base.presenter;

/**
 * A page's presenter. The page calls onCreate once its views exist and onDestroy when it goes.
 */
public interface IBasePresenter {

    void onCreate();

    void onDestroy();
}
