/*
 * Recommend tab that hosts one OnlineStreamPage inside the layout's fl_container frame. The
 * fragment registers on the event bus in onCreate and unregisters in onDestroy. While registered,
 * a RecommendEvent scrolls the page to event.position. requestAd, which
 * PageFragmentContract.onPageSelected calls by default, is passed on to the page. Every call on
 * the page checks it first, because the page exists only between initViews and onDestroy.
 */
package com.hd.wallpaper.backgrounds.home.view.recommend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.hd.wallpaper.backgrounds.home.view.OnlineStreamPage;
import com.hd.wallpaper.backgrounds.home.view.PageFragmentContract;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.base.retry.RetryView;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.framework.base.presenter.IBasePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Recommend tab: the stream of the recommend module (NetConfig.firstServiceId). A RecommendEvent
 * scrolls it to the given position.
 */
public class RecommendFragment extends RetryView implements PageFragmentContract {

    /**
     * Null before initViews and after onDestroy; each use checks it.
     */
    private OnlineStreamPage streamPage;

    @Override
    public IBasePresenter createPresenter() {
        // No presenter: the page loads its own data.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before initViews has
        // built the page.
        EventManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page is destroyed before the fragment unregisters, and the field is cleared so later
        // events or ad requests become no-ops.
        if (streamPage != null) {
            streamPage.destroy();
            streamPage = null;
        }
        EventManager.getInstance().unregister(this);
    }

    /**
     * Delivered on the main thread because it scrolls a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendEvent(RecommendEvent event) {
        // An event that arrives while no page exists is dropped, not queued.
        if (streamPage != null) {
            streamPage.scrollToPosition(event.position);
        }
    }

    @Override
    public void initViews() {
        // The layout must contain fl_container, or the next addView fails on null.
        FrameLayout flContainer = rootView.findViewById(R.id.fl_container);
        streamPage = new OnlineStreamPage(context, NetConfig.firstServiceId);
        flContainer.addView(streamPage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The retry view switches to its content state here, right after the page is added.
        showContent();
    }

    @Override
    public void requestAd() {
        // A tab can be selected before its views exist, so an early ad request is ignored.
        if (streamPage != null) {
            streamPage.loadAd();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category;
    }
}
