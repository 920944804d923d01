package com.torvetec.module.framework.base.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.torvetec.module.framework.base.BaseApplication;

/**
 * Presenter holding its view. The view is an activity, a fragment, or an interface one of them
 * implements.
 */
public abstract class BasePresenter<V> implements IBasePresenter {

    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

    /**
     * The view itself when it is a Context, the fragment's context for a fragment, otherwise the
     * application.
     */
    public Context getContext() {
        if (view instanceof Context) {
            return (Context) view;
        }
        if (view instanceof Fragment && ((Fragment) view).getContext() != null) {
            return ((Fragment) view).getContext();
        }
        return BaseApplication.getApplication();
    }

    /**
     * The page is created: starts the presenter.
     */
    @Override
    public void onCreate() {
        start();
    }

    public void start() {
        onAttach();
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    @Override
    public void onDestroy() {
        onDetach();
    }
}
