package com.torvetec.module.common.base.retry;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvetec.module.framework.base.presenter.IBasePresenter;

/**
 * Base page fragment. onCreateView runs readIntentExtras, createPresenter, the layout,
 * initViews, setListeners, the presenter's onCreate and requestAd.
 */
public abstract class RetryView extends Fragment {

    protected Context context;
    protected View rootView;
    protected IBasePresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        readIntentExtras(savedInstanceState);
        presenter = createPresenter();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        setListeners();
        if (presenter != null) {
            presenter.onCreate();
        }
        requestAd();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * Shows the loaded content.
     */
    public void showContent() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public abstract IBasePresenter createPresenter();

    public abstract int getLayoutId();

    public abstract void initViews();

    public void readIntentExtras(Bundle savedInstanceState) {
    }

    public void setListeners() {
    }

    public void requestAd() {
    }

    public void onResumeView() {
    }
}
