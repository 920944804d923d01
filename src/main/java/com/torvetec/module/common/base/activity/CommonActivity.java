/*
 * Base page that can set the full-screen window flag and, for the NORMAL navigation bar style,
 * wraps the content in a vertical layout with the bar on top. Both setContentView forms lead to
 * one place that applies the flag and builds the wrapper. Subclasses choose through isFullScreen,
 * getNavigationBarStyle and initNavigationBar, whose defaults give no full screen and no bar.
 */
package com.torvetec.module.common.base.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.framework.base.presenter.IBasePresenter;
import com.torvetec.module.framework.base.view.activity.BaseActivity;

/**
 * The app's page: full-screen flag and the navigation bar put above the content.
 */
public abstract class CommonActivity<P extends IBasePresenter> extends BaseActivity<P> implements INavigationBar {

    private NavigationBarController navigationBarController;

    protected boolean enableSwipeBack() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    @Override
    public NavigationBarStyle getNavigationBarStyle() {
        return NavigationBarStyle.NONE;
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {
    }

    @Override
    public void setContentView(int layoutResID) {
        if (getNavigationBarStyle() == NavigationBarStyle.NORMAL) {
            // Routed to the View form so the bar is added; the full-screen flag is then applied
            // there, once.
            setContentView(getLayoutInflater().inflate(layoutResID, null));
            return;
        }
        applyFullScreen();
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        applyFullScreen();
        if (getNavigationBarStyle() != NavigationBarStyle.NORMAL) {
            super.setContentView(view);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        navigationBarController = new NavigationBarController(this);
        root.addView(navigationBarController.getView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the content all the height the bar leaves.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        // Called after the bar is in the layout, with a new controller each time this runs.
        initNavigationBar(navigationBarController);
    }

    private void applyFullScreen() {
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
