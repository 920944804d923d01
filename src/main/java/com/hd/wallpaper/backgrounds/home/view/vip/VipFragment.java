/*
 * Shows the VIP stream under a clickable header. initViews takes the presenter from the context,
 * configures the inflated OnlineStreamPage for MODULE_VIP and gives it a fixed height that fits
 * below the header. Clicking the header applies the (12, 4) pair to the presenter and starts image
 * picking with request code 102. onActivityResult applies the same pair again before passing every
 * result to the presenter. On the event bus, a VIP LoadDataEvent received while resumed triggers
 * the page's upload right away, and requestAd loads the ad after one second.
 */
package com.hd.wallpaper.backgrounds.home.view.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;

import com.hd.wallpaper.backgrounds.home.presenter.home.HomeToPhotoMaskPresenter;
import com.hd.wallpaper.backgrounds.home.view.LoadDataEvent;
import com.hd.wallpaper.backgrounds.home.view.OnlineStreamPage;
import com.hd.wallpaper.backgrounds.home.view.PageFragmentContract;
import com.hd.wallpaper.backgrounds.util.DisplayUtils;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.base.retry.RetryView;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.StatusBarUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipFragment extends RetryView implements View.OnClickListener, PageFragmentContract {

    private View header;
    private AppBarLayout appBarLayout;
    private OnlineStreamPage streamPage;

    private HomeToPhotoMaskPresenter presenter;
    /**
     * The same pair object is applied before each pick and before each result, so the presenter
     * sees identical values on both ends of the request.
     */
    private HomeToPhotoMaskPresenter.IntPair pair = new HomeToPhotoMaskPresenter.IntPair(12, 4);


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
        // Destroys the page and clears the field so delayed callbacks and event handlers that
        // check for null skip it.
        if (streamPage != null) {
            streamPage.destroy();
            streamPage = null;
        }
        EventManager.getInstance().unregister(this);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadDataFinished(LoadDataEvent event) {
        if (!isResumed()) {
            return;
        }
        // Unlike the category page, the upload runs immediately on the main thread, and only if
        // initViews has already set streamPage.
        if (event.moduleId == NetConfig.MODULE_VIP && streamPage != null) {
            streamPage.uploadWpF000();
        }
    }

    @Override
    public void readIntentExtras(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        presenter = HomeToPhotoMaskPresenter.fromContext(requireContext());
        appBarLayout = rootView.findViewById(R.id.appbar);
        header = rootView.findViewById(R.id.common_header);
        streamPage = rootView.findViewById(R.id.swl_content);
        // The page comes from the layout, unlike pages built in code, and is bound to its module
        // here with the value 1.
        streamPage.setData(NetConfig.MODULE_VIP, 1);


        showHeader();

        // 内容高度 = 屏幕高度 - 210dp，再减去状态栏和导航栏的高度
        ViewGroup.LayoutParams layoutParams = streamPage.getLayoutParams();
        // Example: a 1920 px screen at density 3 gives 1920 − 630 = 1290, then 1218 after a 72 px
        // status bar, then 1074 with a 144 px navigation bar.
        layoutParams.height = DisplayUtils.getScreenHeight(context) - DensityUtils.dp2px(210);
        //4.4及以上顶部留出状态栏高度
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            layoutParams.height -= StatusBarUtils.getStatusBarHeight(context);
        }

        if (DisplayUtils.hasNavigationBar(getContext())) {
            layoutParams.height -= DisplayUtils.getNavigationBarHeight(getContext());
        }
        streamPage.setLayoutParams(layoutParams);
        showContent();
    }

    private void showHeader() {
        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListeners() {
        // header is only assigned in initViews, so this must run afterwards or the call throws on
        // null.
        header.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header:
                presenter.applyPair(pair);
                // 102 is the request code that comes back through onActivityResult below.
                presenter.pickImageFromFragment(this, 102);
                AnalyticsReporter.reportVipOld();
                AnalyticsReporter.reportEd("4");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is forwarded; the presenter decides which ones
        // to handle.
        presenter.applyPair(pair);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestAd() {
        // The subscription is not kept; loadAdDelayed checks for a page already cleared by
        // onDestroy.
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
        return R.layout.fragment_vip;
    }

}
