/*
 * Shows the category stream: initViews puts an OnlineStreamPage for MODULE_CATEGORY into the
 * layout's container and pads it below the status bar. The fragment is on the event bus from
 * onCreate to onDestroy. While resumed, a LoadDataEvent for the category module makes the page
 * upload its report one second later. requestAd likewise loads the page's ad after one second, on
 * the main thread. Both delayed callbacks check streamPage for null because onDestroy destroys and
 * clears it.
 */
package com.hd.wallpaper.backgrounds.home.view.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.hd.wallpaper.backgrounds.home.view.LoadDataEvent;
import com.hd.wallpaper.backgrounds.home.view.OnlineStreamPage;
import com.hd.wallpaper.backgrounds.home.view.PageFragmentContract;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.base.retry.RetryView;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.util.StatusBarUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryFragment extends RetryView implements PageFragmentContract {

    private OnlineStreamPage streamPage;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (streamPage != null) {
            streamPage.destroy();
            streamPage = null;
        }
        EventManager.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadDataFinished(LoadDataEvent event) {
        // Events that arrive while the fragment is not resumed, or that belong to other modules,
        // are ignored.
        if (!isResumed()) {
            return;
        }
        if (event.moduleId == NetConfig.MODULE_CATEGORY) {
            // observeOn(Schedulers.io()) means uploadWpF000 runs on an io thread, not on the main
            // thread.
            Single.timer(1000, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe(this::uploadWpF000);
        }
    }

    private void uploadWpF000(Long time) throws Exception {
        if (streamPage != null) {
            streamPage.uploadWpF000();
        }
    }

    @Override
    public void readIntentExtras(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        FrameLayout flContainer = rootView.findViewById(R.id.fl_container);
        // The page is created in code rather than inflated, and fills the container in both
        // directions.
        streamPage = new OnlineStreamPage(context, NetConfig.MODULE_CATEGORY);
        flContainer.addView(streamPage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        streamPage.setEntrance(2);
        showContent();
        //4.4及以上顶部留出状态栏高度
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            flContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        }
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void requestAd() {
        // The subscription is not kept, so the one-second delay is never cancelled; loadAdDelayed
        // relies on its null check after onDestroy.
        Single.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadAdDelayed);
    }

    private void loadAdDelayed(Long time) throws Exception {
        if (streamPage != null) {
            streamPage.loadAd();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category;
    }
}
