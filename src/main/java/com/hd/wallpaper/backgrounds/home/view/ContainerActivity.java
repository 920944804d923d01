/*
 * Hosts one fragment whose class name arrives in the "FragmentClass" intent extra, with the
 * "Title" extra shown in the navigation bar. initData resolves and checks that class, or finishes
 * the activity; onCreate then builds a full-screen FrameLayout and adds the fragment to it, tagged
 * with the class's simple name. When the hosted fragment is a RecommendFragment, a main-thread
 * Handler reports an analytics event once the screen has stayed resumed for 700 ms. onPause and
 * onDestroy cancel any pending report.
 */
package com.hd.wallpaper.backgrounds.home.view;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.framework.base.presenter.BasePresenter;

public class ContainerActivity extends CommonActivity {

    private String title;
    private Class<? extends Fragment> fragmentClass;

    private Handler handler;
    private Runnable reportRunnable;

    @Override
    public BasePresenter providePresenter() {
        return null;
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {
        // Skips setup once the activity is finishing, for example after initData rejected the
        // fragment class; title stays null if the extra was missing.
        if (isFinishing()) {
            return;
        }
        controller.getLeftButton().setOnClickListener(this::onBackClicked);
        controller.getTitleView().setText(title);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Any failed check ends in finish(): a null or empty name, a class that cannot be loaded,
        // or a loadable class that does not extend Fragment, such as "java.lang.String".
        String fragmentClassName = getIntent().getStringExtra("FragmentClass");
        if (!TextUtils.isEmpty(fragmentClassName)) {
            try {
                Class<?> cls = Class.forName(fragmentClassName);
                if (Fragment.class.isAssignableFrom(cls)) {
                    //允许
                    fragmentClass = (Class<? extends Fragment>) cls;
                    title = getIntent().getStringExtra("Title");
                    return;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If initData rejected the class, fragmentClass is still null, so nothing should be built.
        if (isFinishing()) {
            return;
        }
        //内嵌一个fragment容器
        FrameLayout flContainer = new FrameLayout(this);
        // The same id is passed to transaction.add below, so the fragment lands in this container;
        // a layout id of 0 from getLayoutId means no XML layout supplies it.
        flContainer.setId(4081);
        flContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(flContainer);

        Fragment fragment = null;

        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // On a restore the FragmentManager may already hold an instance under the tag; that
            // instance is removed and added again in one transaction instead of creating a second
            // copy.
            if (savedInstanceState == null) {
                fragment = fragmentClass.newInstance();
            } else {
                fragment = fm.findFragmentByTag(fragmentClass.getSimpleName());
                if (fragment == null) {
                    fragment = fragmentClass.newInstance();
                } else {
                    transaction.remove(fragment);
                }
            }

            transaction.add(4081, fragment, fragmentClass.getSimpleName());

            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // fragment stays null when the transaction failed, so no handler is created and the
        // lifecycle callbacks below do nothing.
        if (fragment instanceof RecommendFragment) {
            handler = new Handler(Looper.myLooper());
            reportRunnable = this::reportPageStay;
        }
    }

    private void reportPageStay() {
        // Reports only while the activity is still at least RESUMED when the delayed runnable
        // fires.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            AnalyticsReporter.reportSimpleEvent("wp_f000");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending report and drops both references so nothing runs after destruction.
        if (handler != null && reportRunnable != null) {
            handler.removeCallbacks(reportRunnable);
        }
        handler = null;
        reportRunnable = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null && reportRunnable != null) {
            // Removing before posting keeps at most one pending report and restarts the 700 ms
            // countdown on every resume; pausing earlier cancels it.
            handler.removeCallbacks(reportRunnable);
            handler.postDelayed(reportRunnable, 700L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null && reportRunnable != null) {
            handler.removeCallbacks(reportRunnable);
        }
    }
}
