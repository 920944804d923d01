/*
 * Shows a horizontally paged, full-screen list of wallpapers: still images or, where live
 * wallpaper is supported, looping videos, with like, share, download and set-wallpaper actions.
 * The presenter supplies the list through setData and carries out every save, share and set
 * request. The activity keeps the page index, selected item and pending action. Paid items must be
 * unlocked by VIP status, a stored unlock flag or a rewarded ad first. Storage-dependent actions
 * either run at once, when the file is already on disk, or go through the permission step, which
 * replays pendingAction through performPendingAction. Only the snapped page's video plays, through
 * static WallPaperVideoView player calls that the scroll listener and lifecycle methods drive.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnenor.ad.bean.BaseAdBean;
import com.calnenor.ad.commerce.BaseInterstitialAd;
import com.calnenor.ad.commerce.InterstitialAd;
import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.home.widget.holder.ItemHolder;
import com.hd.wallpaper.backgrounds.home.widget.holder.adapter.BaseRecyclerAdapter;
import com.hd.wallpaper.backgrounds.home.widget.holder.adapter.SimpleViewHolder;
import com.hd.wallpaper.backgrounds.livewallpaper.LiveWallpaperUtils;
import com.hd.wallpaper.backgrounds.util.DisplayUtils;
import com.hd.wallpaper.backgrounds.util.ImageUrlUtils;
import com.hd.wallpaper.backgrounds.util.WallpaperUtils;
import com.hd.wallpaper.backgrounds.wallpaperdetial.manager.WallpaperStateManager;
import com.hd.wallpaper.backgrounds.wallpaperdetial.manager.WallpaperTaskManager;
import com.hd.wallpaper.backgrounds.wallpaperdetial.presenter.IWallPaperDetialPresenter;
import com.hd.wallpaper.backgrounds.wallpaperdetial.presenter.WallPaperDetialPresenter;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.TagBean;
import com.torvetec.module.common.base.model.bean.WallpaperBean;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.DownloadDialog;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.dialog.MessageDialog;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.base.presenter.IBasePresenter;
import com.torvetec.module.framework.base.view.widget.recyclerview.FixBugLinearLayoutManager;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.framework.util.StatusBarUtils;
import com.torvetec.module.framework.util.log.HttpLogger;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WallPaperDetialActivity extends CommonActivity implements WallPaperDetialView,
        DialogFragmentInterface.OnDialogClickListener {

    /**
     * Created on the first setData call and only refreshed after that, so code that runs before
     * data arrives (onResume, the scroll listener) must allow for it being null.
     */
    private WallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private WallpaperReceiver wallpaperReceiver;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Index of the page the pager last settled on, kept in step by setData and the scroll
     * listener. onResume uses it to pick the video to restart, and the scroll listener compares it
     * with the new page to decide whether to reset the controls and restart playback.
     */
    private int currentPosition = 0;
    private int selectedPosition; // 当前弹出下载/分享dialog的项
    /**
     * Action to replay through performPendingAction once storage access exists. Values set here: 1
     * download click, 2 share click, 3 home screen, 4 home and lock, 5 lock screen, 6 edit-save from
     * the dialog, 7 set-wallpaper click, 8 live download, 9 share from the dialog or, on Lollipop
     * and later, from the page. Each handler sets it before the storage step so the replay runs the
     * matching action.
     */
    private int pendingAction; // 允许存储空间权限后需要继续执行的操作

    //分享中dialog
    private LoadingDialog shareDialog;
    private View backButton;
    private RelativeLayout adContainer;
    private View topButtons;
    /**
     * True while a tap has slid the back button, top buttons and info panel out of view. Reset to
     * false whenever the pager settles on a different page, because those views are made visible
     * again there.
     */
    private boolean controlsVisible = false;
    /**
     * Read once from the VIP service in initData; when true, checkUnlockState and the bind code
     * treat every paid item as already unlocked.
     */
    private boolean vipUnlocked = false;

    /**
     * Maps adapter position to the video view bound there, filled in bind for items with a video
     * URL. Holders are reused, so one view instance can be stored under several positions, and the
     * scroll listener also checks page distance, not only identity.
     */
    private Map<Integer, WallPaperVideoView> videoViews = new HashMap<>(); //视频View缓存


    /**
     * Builds the presenter from launch extras. The list comes either from a serialized
     * ContentInfoBean list or from a parcelable WallpaperBean list converted item by item, and the
     * second is used only when the first is absent and non-empty. A non-zero "mapId" selects the
     * presenter constructor that loads by map id and ignores the list. Also seeds currentPosition
     * from "index".
     */
    public IWallPaperDetialPresenter createPresenter() {
        Intent intent = getIntent();
        List<ContentInfoBean> contentInfos = null;
        String tags = null;
        int moduleId = 0;
        int entrance = 0;
        int index = 0;
        int mapid = 0;
        if(intent != null) {
            contentInfos = (List<ContentInfoBean>) intent.getSerializableExtra("contentInfos");
            ArrayList<WallpaperBean> wallpapers = getIntent().getParcelableArrayListExtra("wallpapers");
            // With only wallpapers supplied, moduleId defaults to the first wallpaper's module;
            // the "moduleId" extra read below overrides it whenever present.
            if(contentInfos == null && null!=wallpapers&&!wallpapers.isEmpty()){
                moduleId = wallpapers.get(0).getModuleId();
                contentInfos = new ArrayList<>();
                for(WallpaperBean wallpaperBean:wallpapers) {
                    contentInfos.add(WallpaperBean.getConetnInfo(wallpaperBean));
                }
            }
            tags = getIntent().getStringExtra("tags");
            index = getIntent().getIntExtra("index",0);
            currentPosition = index;
            moduleId = getIntent().getIntExtra("moduleId",moduleId);
            entrance = getIntent().getIntExtra("entrance",0);
            mapid = getIntent().getIntExtra("mapId", 0);
        }
        // The index must point inside the list: with 3 items, index 3 gives size 3 <= 3 and counts
        // as invalid, as does a missing list. Launches that carry a map id are exempt in
        // onInvalidData.
        if(contentInfos == null||contentInfos.size()<=index){
            onInvalidData();
        }
        if (mapid == 0) {
            return new WallPaperDetialPresenter(this, contentInfos, tags, moduleId, entrance, index);
        } else {
            return new WallPaperDetialPresenter(this, entrance, mapid);
        }
    }


    /**
     * No list to show: leave, unless the presenter loads the item by map id.
     */
    private void onInvalidData() {
        // A map-id launch has no list by design, so only a launch without one is closed here.
        if (getIntent().getIntExtra("mapId", 0) == 0) {
            finish();
        }
    }

    @Override
    public IBasePresenter providePresenter() {
        return createPresenter();
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NONE;
    }

    @Override
    public void initNavigationBar(NavigationBarController navigationBar) {

    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallpaper_detial;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // VIP status is taken once at start, so a change while this screen is open is not picked
        // up until it is recreated.
        IVipService vipService = Router.getService(IVipService.class);
        if (vipService != null) {
            vipUnlocked = vipService.isVip();
        }
        // Loads the interstitial for the back action ahead of time so exitWithAd can usually show
        // it without waiting.
        InterstitialAd.getInstance().loadIfAbsent(BaseInterstitialAd.AdEntrance.SetWallPaperBackToFront);
        wallpaperReceiver = new WallpaperReceiver();
        // Registered here and unregistered in onDestroy; the receiver reports results of setting a
        // live wallpaper, which arrive by broadcast rather than through onActivityResult.
        registerReceiver(wallpaperReceiver, wallpaperReceiver.createFilter());
    }

    @Override
    public void initViews() {
        adContainer = findViewById(R.id.rl_ad_container);
        backButton = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.rv_wallpapers);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setChangeDuration(0);
        LinearLayoutManager linearLayoutManager = new FixBugLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // PagerSnapHelper turns the horizontal list into one-page-at-a-time paging; the scroll
        // listener asks it for the snapped view to learn which page is current.
        final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        // All page-change work happens when scrolling stops: fix the top layout, request more data
        // at the end, switch the playing video, and reset the controls. The dragging branch covers
        // only the first page, whose video otherwise has no idle event to start it when the pager
        // opens at position 0.
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                HttpLogger.log("WallPaperDetial","onScrollStateChanged:newStatee="+newState);
                super.onScrollStateChanged(recyclerView, newState);
                // lastVisible starts as the last visible position and is replaced by the snapped
                // page's position when there is one, so the later steps act on the page the user
                // actually landed on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View curSnapView = pagerSnapHelper.findSnapView(linearLayoutManager);
                    int itemCount = linearLayoutManager.getItemCount();
                    int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    if (curSnapView != null) {
                        int position = linearLayoutManager.getPosition(curSnapView);
                        // Points the shared topButtons field at the new page's button bar, which
                        // the page-change step below makes visible again.
                        topButtons = curSnapView.findViewById(R.id.item_wallpaper_detail_container_top_btns);
                        ViewGroup.MarginLayoutParams btnLayoutParams = (ViewGroup.MarginLayoutParams) topButtons.getLayoutParams();
                        // The button bar moves 70dp down while the ad strip is showing (alpha
                        // above 0) so the two do not overlap; otherwise it sits at the top with no
                        // margin. bind applies the same rule.
                        if (adContainer.getAlpha() > 0f) {
                            btnLayoutParams.topMargin = DensityUtils.dp2px(70f);
                        } else {
                            btnLayoutParams.topMargin = DensityUtils.dp2px(0f);
                        }
                        topButtons.setLayoutParams(btnLayoutParams);
                        FrameLayout curSnapCover = curSnapView.findViewById(R.id.fl_cover);
                        ViewGroup.MarginLayoutParams curSnapViewLayoutParams = (ViewGroup.MarginLayoutParams) curSnapCover.getLayoutParams();
                        curSnapViewLayoutParams.topMargin = DensityUtils.dp2px(0);
                        curSnapCover.setLayoutParams(curSnapViewLayoutParams);
                        lastVisible = position;
                    }
                    // Paging asks for more once the last item is reached: with 10 items, landing
                    // on position 9 gives 9 >= 9 and calls loadMore.
                    if(lastVisible>=itemCount-1&&(presenter != null)){
                        ((IWallPaperDetialPresenter)presenter).loadMore();
                    }
                    HttpLogger.log("jyj", "curPos=" + currentPosition);
                    HttpLogger.log("jyj", "lastVisible=" + lastVisible);
                    // Playback is switched only when the new page has a video and either a
                    // different view is showing or the jump is over one page. Example: moving from
                    // page 2 to 5 gives distance 3, so the player is stopped and restarted even if
                    // the cached view is the same reused instance.
                    if (WallpaperUtils.isLiveWallpaperSupported()) {
                        if (!TextUtils.isEmpty(((ContentInfoBean) adapter.getData().get(lastVisible)).getVideoUrl())) {
                            if (WallPaperVideoView.sShowingInstance != videoViews.get(lastVisible) || Math.abs(currentPosition - lastVisible) > 1) {
                                HttpLogger.log("jyj", "是否同一个SurfaceView=" + (WallPaperVideoView.sShowingInstance == videoViews.get(lastVisible)));
                                HttpLogger.log("jyj", "相隔几个位置=" + Math.abs(currentPosition - lastVisible));
                                WallPaperVideoView.stopPlayer();
                                WallPaperVideoView.sShowingInstance = videoViews.get(lastVisible);
                                WallPaperVideoView.startPlayer(((ContentInfoBean) adapter.getData().get(lastVisible)).getVideoUrl());
                            }
                        }
                    }
                    // On a real page change the controls are shown again and controlsVisible is
                    // reset, so a tap on the new page hides them. Paid items also get the reward
                    // unlock ad preloaded.
                    if (currentPosition != lastVisible) {
                        currentPosition = lastVisible;
                        controlsVisible = false;
                        backButton.setVisibility(View.VISIBLE);
                        topButtons.setVisibility(View.VISIBLE);
                        if (((ContentInfoBean) adapter.getData().get(lastVisible)).getChargetype() != 0) {
                            UnlockVIPFilterAd.preload(UnlockVIPFilterAd.AdEntrance.UnlockVipPicture);
                        }
                    }
                    // Assigned again outside the condition so currentPosition always matches the
                    // settled page, including when it did not change.
                    currentPosition = lastVisible;
                } else if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    // Uses 0 when no view has snapped yet, so the video check below applies only
                    // to the first page.
                    View curSnapView = pagerSnapHelper.findSnapView(linearLayoutManager);
                    int lastVisible = 0;
                    if (curSnapView != null) {
                        lastVisible = linearLayoutManager.getPosition(curSnapView);
                    }
                    // currentPosition is set to 0 before the distance check, so the distance is 0
                    // and only a differing showing instance triggers a restart.
                    if(lastVisible == 0) {
                        currentPosition = lastVisible;
                        if (WallpaperUtils.isLiveWallpaperSupported()) {
                            if (!TextUtils.isEmpty(((ContentInfoBean) adapter.getData().get(lastVisible)).getVideoUrl())) {
                                if (WallPaperVideoView.sShowingInstance != videoViews.get(lastVisible) || Math.abs(currentPosition - lastVisible) > 1) {
                                    HttpLogger.log("jyj", "是否同一个SurfaceView=" + (WallPaperVideoView.sShowingInstance == videoViews.get(lastVisible)));
                                    HttpLogger.log("jyj", "相隔几个位置=" + Math.abs(currentPosition - lastVisible));
                                    WallPaperVideoView.stopPlayer();
                                    WallPaperVideoView.sShowingInstance = videoViews.get(lastVisible);
                                    WallPaperVideoView.startPlayer(((ContentInfoBean) adapter.getData().get(lastVisible)).getVideoUrl());
                                }
                            }
                        }
                    }

                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // 设置状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 返回按钮增加padding值
            if (backButton != null) {
                // In full-screen mode content runs under the status bar, so the back button gets
                // extra top padding equal to the status bar height to stay below it.
                backButton.setPadding(backButton.getPaddingLeft(),
                        backButton.getPaddingTop() + StatusBarUtils.getStatusBarHeight(context),
                        backButton.getPaddingRight(),
                        backButton.getPaddingBottom());
            }
            //广告的位置调整
            if (adContainer != null) {
                // Pushes the ad strip down by the status bar height for the same reason; the
                // margin is added to whatever the layout already set.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
                params.topMargin += StatusBarUtils.getStatusBarHeight(context);
                adContainer.setLayoutParams(params);
            }
        }
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        exitWithAd();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch that lands on this existing instance passes a map id, and the current
        // presenter loads that item instead of a new screen being built. A missing extra passes 0.
        super.onNewIntent(intent);
        if(intent!=null){
            int mapId = intent.getIntExtra("mapId",0);
            if(presenter!=null){
                ((IWallPaperDetialPresenter)presenter).loadByMapId(mapId);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the player with the current page's video URL after returning, as onStop stops
        // it; videoViews is always non-null, so only the adapter and its data gate this.
        if(videoViews!=null&&adapter!=null&&adapter.getData()!=null) { // 重新播放当前项的视频
            WallPaperVideoView.startPlayer(((ContentInfoBean) adapter.getData().get(currentPosition)).getVideoUrl());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the shared player whenever the screen leaves view; onResume starts it again for
        // currentPosition.
        if(videoViews!=null) {
            WallPaperVideoView.stopPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAd();
    }

    /**
     * Both the back button and the system back key go through here. If the interstitial is shown,
     * the screen closes only when the ad finishes; if it cannot be shown, it closes at once.
     */
    private void exitWithAd() {
        boolean show = InterstitialAd.getInstance().tryShowWithListener(this, BaseInterstitialAd.AdEntrance.SetWallPaperBackToFront,
                new AdRequester.AdRequestCallback() {
            @Override
            public void onAdFinished(AdRequester adRequester) {
                finish();
            }
        });
        if(!show) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and listeners before dropping the reference keeps the pager from
        // calling back into holders and this activity after destruction.
        if(null!=recyclerView){
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
            recyclerView = null;
        }
        // Each cached video view is destroyed once per map entry, so a reused view stored under
        // several positions receives destroy more than once.
        if(!videoViews.isEmpty()) {
            HttpLogger.log("WallPaperDetial", "videoSize=" + videoViews.size());
            for(WallPaperVideoView videoView:videoViews.values()){
                videoView.destroy();
            }
        }
        videoViews.clear();
        WallpaperStateManager.getInstance(null).release();
        // The shared task manager is cancelled only when hasRunningTask(false) reports nothing
        // running, so work already under way is left to finish.
        if (!WallpaperTaskManager.getInstance(this).hasRunningTask(false)) {
            WallpaperTaskManager.getInstance(this).cancel();
        }
        // Clears the reward ad slot used for unlocking so a later screen requests a fresh one.
        UnlockVIPFilterAd.getAdPosition(UnlockVIPFilterAd.AdEntrance.UnlockVipPicture).clear();
        LogUtils.i("yzh_", "unregisterReceiver mWallpaperBroadcast");
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Launches with a ready list; index is the page to open on and must be below the list size or
     * the screen closes itself in createPresenter.
     */
    public static void startWithContentInfos(Context context, ArrayList<ContentInfoBean> contentInfos,
                                             String tags,int index, int moduleId, int entrance) {
        if(context != null) {
            Intent intent = new Intent(context, WallPaperDetialActivity.class);
            intent.putExtra("contentInfos", contentInfos);
            intent.putExtra("tags", tags);
            intent.putExtra("index",index);
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("entrance", entrance);
            context.startActivity(intent);
        }
    }

    /**
     * Launches from WallpaperBean objects, which createPresenter converts into ContentInfoBean
     * items. The module id is taken from the first wallpaper, or 0 for a null or empty list.
     */
    public static void startWithWallpapers(Context context, ArrayList<WallpaperBean> wallpaperBeans,int index,int entrance) {
        if(context != null) {
            Intent intent = new Intent(context, WallPaperDetialActivity.class);
            intent.putParcelableArrayListExtra("wallpapers", wallpaperBeans);
            intent.putExtra("index",index);
            intent.putExtra("moduleId", wallpaperBeans!=null&&!wallpaperBeans.isEmpty()?wallpaperBeans.get(0).getModuleId():0);
            intent.putExtra("entrance", entrance);
            context.startActivity(intent);
        }
    }

    /**
     * Launches with only a map id; createPresenter then uses the presenter constructor that loads
     * the item by that id.
     */
    public static void startByMapId(Context context, int mapId) {
        if (context != null) {
            Intent intent = new Intent(context, WallPaperDetialActivity.class);
            intent.putExtra("mapId", mapId);
            context.startActivity(intent);
        }
    }

    @Override
    public void onAdLoaded(BaseAdBean ad) {

    }

    @Override
    public void onAdClosed(Object ad) {

    }

    @Override
    public void onAdClicked(Object ad) {

    }

    @Override
    public void setData(List<ContentInfoBean> infoBeans, int index) {
        // The first call builds the adapter, jumps to the start index and schedules the state
        // manager switch. Later calls replace the list and refresh all pages without moving the
        // pager.
        if (adapter == null) {
            adapter = new WallpaperAdapter();
            adapter.setData(infoBeans);
            recyclerView.setAdapter(adapter);
            currentPosition = index;
            // scrollToPosition jumps without animation, so no idle scroll event fires;
            // currentPosition is set here for that reason.
            recyclerView.getLayoutManager().scrollToPosition(index);
            // Same preload as on a page change, for the page the screen opens on when it is a paid
            // item.
            if (infoBeans.get(index).getChargetype() != 0) {
                UnlockVIPFilterAd.preload(UnlockVIPFilterAd.AdEntrance.UnlockVipPicture);
            }
            // About 1000 ms after the first data arrives, grantWallpaperAfterDelay enables
            // WallpaperStateManager on the main thread.
            Single.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::grantWallpaperAfterDelay);
        } else {
            // The list reference is swapped and a full refresh is forced, which also rebinds the
            // page on screen.
            adapter.setData(infoBeans);
            adapter.notifyDataSetChanged();
        }
        hideLoading();
    }

    /**
     * Callback for the delayed timer; the emitted tick value is ignored.
     */
    private void grantWallpaperAfterDelay(Long x) throws Exception{
        WallpaperStateManager.getInstance(this).setEnabled(true);
    }

    /**
     * update item
     * @param position
     */
    @Override
    public void updateItem(int position) {
        // Updates are ignored before the first setData, when there is no adapter yet.
        if(adapter!=null){
            adapter.notifyItemChanged(position);
        }
    }


    /**
     * 显示分享进度
     */
    @Override
    public void showLoading() {
        // One LoadingDialog is kept and reused; the isShowing check stops repeat calls from
        // showing it twice.
        if (shareDialog == null) {
            shareDialog = new LoadingDialog();
        }
        if (!shareDialog.isShowing()) {
            shareDialog.showDialog(this);
        }
    }


    /**
     * 关闭分享进度
     */
    @Override
    public void hideLoading() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismissDialog();
        }
    }


    /**
     * 4097 ties this method to the permission request below: when the user grants it,
     * EasyPermissions calls this method again, which now finds the permission and replays the
     * pending action.
     */
    @AfterPermissionGranted(4097)
    private void storagePhotoWithRequestPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With permission already held the action runs at once for selectedPosition and
        // pendingAction, so both must be set before any path reaches here.
        if (EasyPermissions.hasPermissions(this,
                perms)) {
            ((IWallPaperDetialPresenter)presenter).performPendingAction(selectedPosition, pendingAction);
        } else {
            // The request result comes back through the library to onPermissionsDenied or, on
            // grant, to this method via the annotation.
            EasyPermissions.requestPermissions(this, getString(R.string.request_storage_permission), 4097,
                    perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Only a permanent denial for this request code shows an explanation, since the system
        // will no longer ask. A plain denial shows nothing.
        if (requestCode == 4097
                && EasyPermissions.permissionPermanentlyDenied(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String downloadMsg = getString(R.string.request_storage_permission_for_download);
            // pendingAction 2 or 9 are the share paths, which get share wording; every other
            // pending action gets the download wording.
            String msg = pendingAction == 2 || pendingAction == 9 ? getString(R.string.request_storage_permission_for_share) : downloadMsg;
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.setMessage(msg);
            messageDialog.showDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from an activity started with code 12679, the pending action is replayed only
        // if storage permission is now held.
        if (requestCode == 12679) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                ((IWallPaperDetialPresenter)presenter).performPendingAction(selectedPosition, pendingAction);
            }
        }else if (requestCode == 1) {// 桌面壁纸设置结果回调

            LogUtils.i("yzh_", "收到壁纸设置结果onActivityResult，是否成功：" + (resultCode == Activity.RESULT_OK));
            // A result of RESULT_OK counts as success, and so does a cancelled result when the
            // live wallpaper is already the current one.
            if (resultCode == Activity.RESULT_OK ||
                    LiveWallpaperUtils.getInstance().isCurrentWallpaper(this)) {
                onWallpaperSetSuccess();
            } else {
                onWallpaperSetFailed();
            }
        }
    }

    @Override
    public void onDialogClick(CommonDialog stateDialog, View view, int position) {
        // Only the download and edit dialogs opened by this screen are handled; other tags are
        // ignored.
        if ("wallpaperDetail_Download".equals(stateDialog.getTag()) || "wallpaperDetail_Edit".equals(stateDialog.getTag())) {

            // Each button code shows an interstitial through showOrRun and then runs its handler,
            // and reports the choice with its action code. 23 runs edit-save and 24 share, both
            // reporting "4"; 25 runs home with "1"; 27 lock with "2"; 26 both with "3"; and 28 the
            // live set, also reporting "3".
            if (position == 23) {
                InterstitialAd.getInstance().showOrRun(this, BaseInterstitialAd.AdEntrance.ImageOrVideoEditSaved, () -> onEditSaveChosen(stateDialog));
                AnalyticsReporter.reportWpUse(((ContentInfoBean) adapter.getData().get(selectedPosition)).getMapid(), ((IWallPaperDetialPresenter)presenter).getEntrance(), "4");
            } else if (position == 25) {
                InterstitialAd.getInstance().showOrRun(this, BaseInterstitialAd.AdEntrance.SetWallPaper, () -> onSetHomeChosen(stateDialog));
                AnalyticsReporter.reportWpUse(((ContentInfoBean) adapter.getData().get(selectedPosition)).getMapid(), ((IWallPaperDetialPresenter)presenter).getEntrance(), "1");
            } else if (position == 27) {
                InterstitialAd.getInstance().showOrRun(this, BaseInterstitialAd.AdEntrance.SetWallPaper, () -> onSetLockChosen(stateDialog));
                AnalyticsReporter.reportWpUse(((ContentInfoBean) adapter.getData().get(selectedPosition)).getMapid(), ((IWallPaperDetialPresenter)presenter).getEntrance(), "2");
            } else if (position == 26) {
                InterstitialAd.getInstance().showOrRun(this, BaseInterstitialAd.AdEntrance.SetWallPaper, () -> onSetBothChosen(stateDialog));
                AnalyticsReporter.reportWpUse(((ContentInfoBean) adapter.getData().get(selectedPosition)).getMapid(), ((IWallPaperDetialPresenter)presenter).getEntrance(), "3");
            } else if (position == 24) {
                InterstitialAd.getInstance().showOrRun(this, BaseInterstitialAd.AdEntrance.ImageOrVideoEditSaved, () -> onShareChosen(stateDialog));
                AnalyticsReporter.reportWpUse(((ContentInfoBean) adapter.getData().get(selectedPosition)).getMapid(), ((IWallPaperDetialPresenter)presenter).getEntrance(), "4");
            }
            else if (position == 28) {
                InterstitialAd.getInstance().showOrRun(this, BaseInterstitialAd.AdEntrance.SetWallPaper, () -> onDownloadChosen(stateDialog));
                AnalyticsReporter.reportWpUse(((ContentInfoBean) adapter.getData().get(selectedPosition)).getMapid(), ((IWallPaperDetialPresenter)presenter).getEntrance(), "3");
            }
        }
    }

    /**
     * Every dialog handler follows the same order: record a save type with the presenter, set
     * pendingAction, close the dialog, then run the action directly if the file is already on
     * disk, otherwise go through the storage step that replays pendingAction.
     */
    private void onEditSaveChosen(CommonDialog stateDialog) {
        if (presenter != null) {
            ((IWallPaperDetialPresenter)presenter).setSaveType(selectedPosition, 2);
        }
        pendingAction = 6;
        stateDialog.dismissDialog();
        // saveWallpaperIfPossible returns false only when storage permission is held and the file
        // already exists, so the presenter is called directly only in that case.
        if (!adapter.saveWallpaperIfPossible(selectedPosition)) {
            ((IWallPaperDetialPresenter)presenter).saveForEdit(selectedPosition);
        }
    }

    /**
     * Save type 1 is used for every set-wallpaper choice; 2 is used for edit-save and share.
     */
    private void onSetHomeChosen(CommonDialog stateDialog) {
        if (presenter != null) {
            ((IWallPaperDetialPresenter)presenter).setSaveType(selectedPosition, 1);
        }
        pendingAction = 3;
        stateDialog.dismissDialog();
        if (!adapter.saveWallpaperIfPossible(selectedPosition)) {
            ((IWallPaperDetialPresenter)presenter).setHomeWallpaper(selectedPosition);
        }
    }

    /**
     * Same sequence as the other handlers, with pendingAction 5 for the lock screen.
     */
    private void onSetLockChosen(CommonDialog stateDialog) {
        if (presenter != null) {
            ((IWallPaperDetialPresenter)presenter).setSaveType(selectedPosition, 1);
        }
        stateDialog.dismissDialog();
        pendingAction = 5;
        stateDialog.dismissDialog();
        if (!adapter.saveWallpaperIfPossible(selectedPosition)) {
            ((IWallPaperDetialPresenter)presenter).setLockWallpaper(selectedPosition);
        }
    }

    /**
     * pendingAction 4 makes the storage replay set both home and lock screens.
     */
    private void onSetBothChosen(CommonDialog stateDialog) {
        if (presenter != null) {
            ((IWallPaperDetialPresenter)presenter).setSaveType(selectedPosition, 1);
        }
        pendingAction = 4;
        stateDialog.dismissDialog();
        if (!adapter.saveWallpaperIfPossible(selectedPosition)) {
            ((IWallPaperDetialPresenter)presenter).setBothWallpaper(selectedPosition);
        }
    }

    /**
     * pendingAction 9 makes the storage replay share, and onPermissionsDenied picks the share
     * wording for it.
     */
    private void onShareChosen(CommonDialog stateDialog) {
        if (presenter != null) {
            ((IWallPaperDetialPresenter)presenter).setSaveType(selectedPosition, 2);
        }
        pendingAction = 9;
        stateDialog.dismissDialog();
        if (!adapter.saveWallpaperIfPossible(selectedPosition)) {
            ((IWallPaperDetialPresenter)presenter).share(selectedPosition);
        }
    }

    /**
     * pendingAction 8 routes the replay to the live wallpaper path; directly, the presenter's
     * setLiveWallpaper runs.
     */
    private void onDownloadChosen(CommonDialog stateDialog) {
        if (presenter != null) {
            ((IWallPaperDetialPresenter)presenter).setSaveType(selectedPosition, 1);
        }
        pendingAction = 8;
        stateDialog.dismissDialog();
        if (!adapter.saveWallpaperIfPossible(selectedPosition)) {
            ((IWallPaperDetialPresenter)presenter).setLiveWallpaper(selectedPosition);
        }
    }


    /**
     * upanddown true slides from the view's rest position to one own height away (up when out,
     * down when not); false slides back from that offset to rest. Example: (true, true) goes 0 to
     * -1, off the top; (false, false) comes from +1 back to 0. Runs for 500 ms.
     */
    private Animation createSlideAnimation(boolean upanddown, boolean out) {
        float fromYValue = upanddown ? 0 : (out ? -1 : 1);
        float toYValue = upanddown ? (out ? -1 : 1) : 0;
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromYValue,
                Animation.RELATIVE_TO_SELF, toYValue);
        // fillAfter keeps the view at the end offset after the animation, so a slid-out panel
        // stays out of sight until the reverse animation runs.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);//设置动画持续时间
        return translateAnimation;
    }

    /**
     * Shared by onActivityResult and the broadcast receiver; it closes the progress dialog,
     * records action "5" and shows the success toast.
     */
    private void onWallpaperSetSuccess() {
        hideLoading();
        onActionResult(false, "5");
        showToast(getString(R.string.set_successful));
    }

    /**
     * Also reached from both result paths; it only closes the dialog and shows the failure toast.
     */
    private void onWallpaperSetFailed() {
        hideLoading();
        showToast(getString(R.string.set_failed));
    }

    @Override
    public void onActionResult(boolean success, String action) {
    }

    /**
     * Callbacks from a page's buttons to the adapter's listener, which sets selectedPosition and
     * pendingAction before handing off to the presenter or the unlock flow.
     */
    public interface ItemActionListener extends ItemHolder.ItemListener {
        void onLikeStateChanged(int position, boolean newState);

        void onDownloadClick(int position);

        void onShareClick(int position);

        void onSetWallpaperClick(int position);

        void onDetailClick(int position);
    }

    /**
     * Inner, non-static adapter: it reads and writes the activity's presenter, selectedPosition,
     * pendingAction, vipUnlocked and videoViews, and its data list holds ContentInfoBean items.
     */
    public class WallpaperAdapter extends BaseRecyclerAdapter {

        /**
         * Bind view for item
         *
         * @param holder
         * @param position
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemHolder<ContentInfoBean>) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Create view holder
         *
         * @param parent
         * @param viewType
         * @return
         */
        public ItemHolder<ContentInfoBean> createItemHolder(ViewGroup parent, int viewType) {
            // Each page is forced to fill the pager in both directions, which PagerSnapHelper
            // needs to snap one whole page at a time.
            View itemContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_detial, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemContainer.setLayoutParams(layoutParams);
            WallpaperViewHolder holder = new WallpaperViewHolder(itemContainer);
            // One listener per holder; every button callback records the tapped position as
            // selectedPosition so dialog handlers and the permission replay act on that item.
            holder.setListener(new ItemActionListener() {
                @Override
                public void onLikeStateChanged(int position, boolean newState) {
                    ((IWallPaperDetialPresenter)presenter).updateLikeState(position, newState);
                }

                @Override
                public void onDownloadClick(int position) {
                    // 记录下position
                    pendingAction = 1;
                    selectedPosition = position;
                    // The unlock check is asynchronous, so the download runs only once its Single
                    // emits, and only when the result is true.
                    checkUnlockState(position).subscribe((aBoolean, throwable) -> onDownloadUnlockResult(parent, position, aBoolean, throwable));
                }

                // Unlocked items go through the storage step with pendingAction 1, downloading at
                // once only when the file already exists; locked items only get a short toast.
                private void onDownloadUnlockResult(ViewGroup parent, int position, Boolean aBoolean, Throwable throwable) throws Exception {
                    if (aBoolean != null && aBoolean) {
                        if (!saveWallpaperIfPossible(position)) {
                            ((IWallPaperDetialPresenter)presenter).download(position);
                        }
                    } else {
                        Toast.makeText(parent.getContext(),"请先解锁该资源", Toast.LENGTH_SHORT).show();
                    }
                }


                // Mirrors the download path but hands the result to onShareUnlockResult, which
                // also offers an unlock for locked items.
                @Override
                public void onShareClick(int position) {
                    // 记录下position
                    pendingAction = 2;
                    selectedPosition = position;
                    checkUnlockState(position).subscribe((aBoolean, throwable) -> onShareUnlockResult(position, aBoolean, throwable));

                }

                // On Lollipop and later, pendingAction is switched to 9 and the adapter call uses
                // selectedPosition; on older versions pendingAction stays 2 and the passed
                // position is used.
                private void onShareUnlockResult(int position, Boolean aBoolean, Throwable throwable) throws Exception{
                    if (aBoolean != null && aBoolean) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            pendingAction = 9;

                            if(!adapter.saveWallpaperIfPossible(selectedPosition)){
                                ((IWallPaperDetialPresenter)presenter).share(selectedPosition);
                            }
                        } else {
                            if (!saveWallpaperIfPossible(position)) {
                                ((IWallPaperDetialPresenter)presenter).share(position);
                            }
                        }
                    } else {
                        ((IWallPaperDetialPresenter)presenter).showUnlockConfirm(WallPaperDetialActivity.this).map(new Function() {
                            @Override
                            public Object apply(Object o) throws Exception {
                                return confirmUnlock((IWallPaperDetialPresenter.ConfirmResult) o);
                            }

                            // A cancel passes straight through. Otherwise a rewarded ad is
                            // attempted, and the result reports confirm when it started or
                            // showAdFail when it did not, which the subscriber turns into a toast.
                            private IWallPaperDetialPresenter.ConfirmResult confirmUnlock(IWallPaperDetialPresenter.ConfirmResult confirmResult) throws Exception {
                                if (confirmResult == IWallPaperDetialPresenter.ConfirmResult.cancel) {
                                    return IWallPaperDetialPresenter.ConfirmResult.cancel;
                                }
                                boolean showAd = showRewardAd(UnlockVIPFilterAd.AdEntrance.UnlockVipPicture, true,
                                        () -> markUnlocked(position));
                                if (!showAd) {
                                    return  IWallPaperDetialPresenter.ConfirmResult.showAdFail;
                                } else {
                                    return IWallPaperDetialPresenter.ConfirmResult.confirm;
                                }
                            }

                            // Runs after the rewarded ad finishes: the item is marked free in
                            // memory, the unlock is stored for its map id, and the share is
                            // started again, which now passes the unlock check.
                            private void markUnlocked(int position) {
                                ((ContentInfoBean) adapter.dataList.get(position)).setChargetype(0);
                                WallpaperUtils.setUnlocked(WallPaperDetialActivity.this.context, ((ContentInfoBean) adapter.dataList.get(position)).getMapid());
                                onShareClick(position);
                            }
                        }).subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                showAdFailToast((IWallPaperDetialPresenter.ConfirmResult) o);
                            }

                            private void showAdFailToast(IWallPaperDetialPresenter.ConfirmResult confirmResult) throws Exception{
                                if (confirmResult == IWallPaperDetialPresenter.ConfirmResult.showAdFail) {
                                    Toast.makeText(WallPaperDetialActivity.this.context, R.string.reward_ad_loading, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSetWallpaperClick(int position) {
                    // 记录下position
                    pendingAction = 7;
                    selectedPosition = position;

                    // Paid items open the unlock flow unless the user is VIP. This check uses the
                    // item's charge type only; the stored unlock flag is consulted by
                    // checkUnlockState and the button labels, not here.
                    if (!vipUnlocked && ((ContentInfoBean) dataList.get(position)).getChargetype() != 0) {
                        int mapId = ((ContentInfoBean) dataList.get(position)).getMapid();
                        AnalyticsReporter.reportWpPay(mapId, ((IWallPaperDetialPresenter) presenter).getEntrance());
                        ((IWallPaperDetialPresenter) presenter).showUnlockConfirm(WallPaperDetialActivity.this).map(new Function() {
                            @Override
                            public Object apply(Object o) throws Exception {
                                return confirmUnlock((IWallPaperDetialPresenter.ConfirmResult) o);
                            }

                            // A confirm choice is reported before the ad is tried; a showAdFail
                            // result from the presenter skips that report but still tries the ad.
                            private IWallPaperDetialPresenter.ConfirmResult confirmUnlock(IWallPaperDetialPresenter.ConfirmResult confirmResult) throws Exception {
                                if (confirmResult == IWallPaperDetialPresenter.ConfirmResult.cancel) {
                                    return IWallPaperDetialPresenter.ConfirmResult.cancel;
                                }
                                if (confirmResult == IWallPaperDetialPresenter.ConfirmResult.confirm) {
                                    AnalyticsReporter.reportWpPaySure(mapId);
                                }
                                boolean showAd = showRewardAd(UnlockVIPFilterAd.AdEntrance.UnlockVipPicture, true,
                                        () -> markUnlockedAndReport(position, mapId));
                                if (!showAd) {
                                    return  IWallPaperDetialPresenter.ConfirmResult.showAdFail;
                                } else {
                                    return IWallPaperDetialPresenter.ConfirmResult.confirm;
                                }
                            }

                            // After the rewarded ad: marks the item free so later taps skip the
                            // unlock, stores the unlock, reports success and opens the download
                            // dialog for that item.
                            private void markUnlockedAndReport(int position, int mapId) {
                                ((ContentInfoBean) dataList.get(position)).setChargetype(0);
                                WallpaperUtils.setUnlocked(WallPaperDetialActivity.this.context, mapId);
                                AnalyticsReporter.reportWpPaySuccess(mapId);
                                showDownloadDialog(position);
                            }
                        }).subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                showAdFailToast((IWallPaperDetialPresenter.ConfirmResult) o);
                            }

                            private void showAdFailToast(IWallPaperDetialPresenter.ConfirmResult confirmResult) throws Exception{
                                if (confirmResult == IWallPaperDetialPresenter.ConfirmResult.showAdFail) {
                                    Toast.makeText(WallPaperDetialActivity.this.context, R.string.reward_ad_loading, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // Free items, or any item for a VIP, go straight to the dialog, and the
                        // download is reported with the item's map id and entrance.
                        showDownloadDialog(position);
                        AnalyticsReporter.reportWpDownload(((ContentInfoBean) dataList.get(position)).getMapid(), ((IWallPaperDetialPresenter) presenter).getEntrance());
                    }
                }

                @Override
                public void onDetailClick(int position) {
                    ((IWallPaperDetialPresenter)presenter).showDesignerInfo(position);
                }

                @Override
                public void onTagClick(int position, int tagPosition) {
                    ((IWallPaperDetialPresenter)presenter).onTagClick(position, tagPosition);
                }

                @Override
                public void onItemClick(int pos) {

                }

            });

            return holder;
        }

        /**
         * Tries to show the unlock reward ad and runs r when it finishes. When the first attempt
         * fails to load, the ad slot is cleared and one more attempt is made with firstCheck
         * false. Returns whether the ad could be shown right away.
         */
        private boolean showRewardAd(final UnlockVIPFilterAd.AdEntrance adEntrance, final boolean firstCheck, final Runnable r) {
            boolean showAd = UnlockVIPFilterAd.tryShow(WallPaperDetialActivity.this, adEntrance, new AdRequester.AdRequestCallback() {
                @Override
                public void onAdFinished(AdRequester adRequester) {
                    if (r != null) {
                        r.run();
                    }
                }

                @Override
                public void onAdFailed(AdRequester adRequester, AdLoadError adLoadError) {
                    // The retry happens only once: the second call passes false, so a second load
                    // failure does nothing further.
                    if (firstCheck) {
                        UnlockVIPFilterAd.getAdPosition(adEntrance).clear();
                        showRewardAd(adEntrance, false, r);
                    }
                }
            });
            // A retry that could not show right away also clears the slot, so the next tap
            // requests a new ad.
            if (showAd == false && firstCheck == false) {
                LogUtils.i("yzhAd", "onAdClear ");
                UnlockVIPFilterAd.getAdPosition(adEntrance).clear();
            }
            return showAd;
        }

        /**
         * Preloads the interstitial that onDialogClick shows, then opens the dialog tagged
         * "wallpaperDetail_Download". The video option is enabled only when live wallpaper is
         * supported and the item has a video URL.
         */
        private void showDownloadDialog(int position) {
            InterstitialAd.getInstance().loadIfAbsent(BaseInterstitialAd.AdEntrance.SetWallPaper);
            new DownloadDialog().setShowVideo(WallpaperUtils.isLiveWallpaperSupported() && !TextUtils.isEmpty(((ContentInfoBean) dataList.get(position)).getVideoUrl())).showDialog(WallPaperDetialActivity.this, WallPaperDetialActivity.this, "wallpaperDetail_Download");
        }

        /**
         * Returns true at once for VIP users and free items (charge type 0); paid items ask
         * WallpaperUtils whether this map id was unlocked earlier.
         */
        private Single<Boolean> checkUnlockState(int position) {
            if (vipUnlocked) {
                return Single.just(true);
            }
            boolean unlockState = ((ContentInfoBean) dataList.get(position)).getChargetype() == 0;
            if (!unlockState) { // 收费资源，查询是否已解锁
                return WallpaperUtils.isUnlocked(WallPaperDetialActivity.this.context, ((ContentInfoBean) dataList.get(position)).getMapid());
            } else {
                return Single.just(true);
            }
        }

        /**
         * save wallpaper to local storage if possible
         *
         * @param position
         * @return false if the wallpaper file already exists, true otherwise (storage is requested when possible)
         */
        private boolean saveWallpaperIfPossible(int position) {
            // Looks up the item's file name and, with storage permission, checks whether that file
            // already exists.
            ContentInfoBean data = (ContentInfoBean) dataList.get(position);
            if (data != null) {
                String newName = WallpaperUtils.getFileName(WallPaperDetialActivity.this.context, data);
                if (!TextUtils.isEmpty(newName)) {
                    // Permission held and file missing: storagePhotoWithRequestPermission replays
                    // pendingAction right away, and true tells the caller not to act again. File
                    // present: returns false so the caller acts directly.
                    if (EasyPermissions.hasPermissions(WallPaperDetialActivity.this.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        boolean saved = WallpaperUtils.fileExists(WallPaperDetialActivity.this.context, newName);
                        if (!saved) {
                            storagePhotoWithRequestPermission();
                        }
                        return !saved;
                    } else {
                        storagePhotoWithRequestPermission();
                    }
                }
            }
            // Also reached when permission is missing, after the request has been started, and
            // when the item is null or has no file name; in both cases the caller does nothing
            // more.
            return true;
        }

        public void bindItem(ItemHolder<ContentInfoBean> holder, int position) {
            holder.bind((ContentInfoBean) dataList.get(position), position);
        }

        /**
         * Holds one full-screen page: preview image, optional video, designer info, tags, counts
         * and action buttons. It reaches activity state directly for the controls toggle, the
         * shared top buttons and the video cache.
         */
        public class WallpaperViewHolder extends ItemHolder<ContentInfoBean> {
            private ImageView wallpaperImage;
            private ImageView vipBadge;
            private ImageView likeButton;
            private ImageView shareButton;
            private ImageView designerAvatar;
            private TextView designerName;
            private TextView likeCountText;
            private TextView downloadCountText;
            private TextView editButton;
            private TextView downloadButton;
            private TextView downloadVideoButton;
            private WallPaperVideoView videoView;
            private RecyclerView tagList;
            private TagAdapter tagAdapter;
            private View infoContainer;
            private View loadingContainer;
            private ProgressBar loadingProgress;
            private View topButtonsView;
            private View coverView;

            private Fade fadeTransition;

            public WallpaperViewHolder(View itemView) {
                super(itemView);
                wallpaperImage = itemView.findViewById(R.id.iv_wallpaper);
                vipBadge = itemView.findViewById(R.id.iv_vip);
                likeButton = itemView.findViewById(R.id.iv_like);
                shareButton = itemView.findViewById(R.id.iv_share);
                designerAvatar = itemView.findViewById(R.id.iv_head);
                designerName = itemView.findViewById(R.id.tv_name);
                likeCountText = itemView.findViewById(R.id.tv_like_count);
                downloadCountText = itemView.findViewById(R.id.tv_download_count);
                editButton = itemView.findViewById(R.id.tv_edit);
                downloadButton = itemView.findViewById(R.id.tv_download);
                downloadVideoButton = itemView.findViewById(R.id.tv_download_video);
                videoView = itemView.findViewById(R.id.fl_video);
                // Videos loop, so a live wallpaper preview keeps playing until the player is
                // stopped.
                videoView.setLooping(true);

                tagList = itemView.findViewById(R.id.rv_tags);
                LinearLayoutManager linearLayoutManager = new FixBugLinearLayoutManager(itemView.getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                tagList.setLayoutManager(linearLayoutManager);
                // Puts a 6dp gap to the left of every tag except the first, so the row starts
                // flush with its container.
                tagList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        if (parent.getChildLayoutPosition(view) != 0) {
                            outRect.left = DensityUtils.dp2px(6f);
                        } else {
                            outRect.left = 0;
                        }
                    }
                });
                tagAdapter = new TagAdapter();
                tagList.setAdapter(tagAdapter);
                infoContainer = itemView.findViewById(R.id.item_wallpaper_detail_container_info);
                loadingContainer = itemView.findViewById(R.id.item_wallpaper_detail_container_loading);
                loadingProgress = itemView.findViewById(R.id.item_wallpaper_detail_pb_loading);
                topButtonsView = itemView.findViewById(R.id.item_wallpaper_detail_container_top_btns);
                coverView = itemView.findViewById(R.id.fl_cover);
                // On KitKat and later, the top bar and cover grow by the status bar height and get
                // the same extra top padding, so their content sits below the status bar while
                // their background reaches the top edge.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
                    if (topButtonsView != null) {
                        int statusBarHeight = StatusBarUtils.getStatusBarHeight(WallPaperDetialActivity.this.context);
                        ViewGroup.LayoutParams layoutParams = topButtonsView.getLayoutParams();
                        layoutParams.height += statusBarHeight;
                        topButtonsView.setPadding(topButtonsView.getPaddingLeft(),
                                topButtonsView.getPaddingTop() + statusBarHeight,
                                topButtonsView.getPaddingRight(),
                                topButtonsView.getPaddingBottom());
                        topButtonsView.setLayoutParams(layoutParams);
                    }

                    if (coverView != null) {
                        int statusBarHeight = StatusBarUtils.getStatusBarHeight(WallPaperDetialActivity.this.context);
                        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                        layoutParams.height += statusBarHeight;
                        coverView.setPadding(coverView.getPaddingLeft(),
                                coverView.getPaddingTop() + statusBarHeight,
                                coverView.getPaddingRight(),
                                coverView.getPaddingBottom());
                        coverView.setLayoutParams(layoutParams);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    fadeTransition = new Fade();
                }

            }

            /**
             * Rebinds everything for one item, because the holder may have shown another item.
             * Order matters: the video cache entry and loading state are set first, then counts
             * and designer, then image and video listener, then like state, buttons and the tap
             * toggle. Button labels for paid items are filled in later by an asynchronous unlock
             * check.
             */
            @Override
            public void bind(ContentInfoBean data, int position) {
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getVideoUrl())) {
                        // Registers this page's video view under its position for the scroll
                        // listener; entries are only added or overwritten, never removed on
                        // rebind.
                        videoViews.put(position, videoView); //加入缓存
                    }
                    // For a video item the loading bar restarts at 0 and the live download button
                    // stays hidden until playback begins; still items hide the loading overlay.
                    if (WallpaperUtils.isLiveWallpaperSupported()) {
                        if (!TextUtils.isEmpty(data.getVideoUrl())) {
                            downloadVideoButton.setVisibility(View.GONE);
                            loadingProgress.setProgress(0);
                        } else {
                            loadingContainer.setVisibility(View.GONE);
                        }
                    }
                    if (data.getContentConfigInfo() != null) {
                        int downloadCount = data.getContentConfigInfo().getDownCount();
                        // The count gets one extra when this device has the file on disk and
                        // permission to see it. Example: a server count of 41 shows 42 after a
                        // local download.
                        if (EasyPermissions.hasPermissions(itemView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                WallpaperUtils.isDownloaded(itemView.getContext(), data)) {
                            downloadCountText.setText("" + (downloadCount + 1));
                        } else {
                            downloadCountText.setText("" + (downloadCount));
                        }
                        if (data.getContentConfigInfo().getDesignerList() != null &&
                                !data.getContentConfigInfo().getDesignerList().isEmpty()) {
                            // The designer's avatar is loaded as a bitmap and drawn through a
                            // circular RoundedBitmapDrawable; items without a designer show the
                            // placeholder.
                            ImageLoader.with(itemView.getContext()).asBitmap().load(data.getContentConfigInfo().getDesignerList().get(0).getHeadUrl())
                                    .placeholder(R.mipmap.designer_placehold).applyDefaultOptions()
                                    .into(new BitmapImageViewTarget(designerAvatar) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(itemView.getContext().getResources(), resource);
                                            drawable.setCircular(true);
                                            this.view.setImageDrawable(drawable);
                                        }
                                    });
                        } else {
                            designerAvatar.setImageResource(R.mipmap.designer_placehold);
                        }
                        designerName.setText(data.getName());
                        designerAvatar.setOnClickListener(v -> onInfoClick(position, v));
                        tagAdapter.setData(data.getContentConfigInfo().getTagList());
                        tagAdapter.setOnItemClickListener((v, tagPosition) -> onTagItemClick(position, v, tagPosition));
                        tagAdapter.notifyDataSetChanged();
                    }
                    String imageUrl;
                    // The detail preview is preferred and the plain preview used only when it is
                    // empty; either way the URL is built for the screen width.
                    if (!TextUtils.isEmpty(data.getDpreview())) {
                        imageUrl = ImageUrlUtils.buildUrl(data.getDpreview(), DisplayUtils.getScreenWidth(itemView.getContext()));
                    } else {
                        imageUrl = ImageUrlUtils.buildUrl(data.getPreview(), DisplayUtils.getScreenWidth(itemView.getContext()));
                    }
                    ImageLoader.with(itemView.getContext()).load(imageUrl).applyDefaultOptions().into(wallpaperImage);
                    HttpLogger.log("WallPaperDetial", "bindData##pos:" + position);
                    if (WallpaperUtils.isLiveWallpaperSupported()) {
                        if (!TextUtils.isEmpty(data.getVideoUrl())) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                TransitionManager.beginDelayedTransition((ViewGroup) itemView, fadeTransition);
                            }
                            videoView.setVisibility(View.VISIBLE);
                            downloadVideoButton.setVisibility(View.GONE);
                            loadingContainer.setVisibility(View.VISIBLE);
                            // Listener callbacks drive the overlay: buffering updates the bar,
                            // onInfo swaps the image for the playing video, and onError falls back
                            // to the image.
                            videoView.setListener(new WallPaperVideoView.VideoListener() {

                                @Override
                                public void onBufferingUpdate(int progress) {
                                    HttpLogger.log("WallPaperDetial", "onBufferingUpdate:" + progress);
                                    // Progress only moves forward: a value below what is shown is
                                    // ignored, so the bar never jumps back during buffering.
                                    if (loadingProgress.getProgress() > progress) {
                                        return;
                                    }
                                    // Below 100 the preview is reloaded under the overlay and the
                                    // bar set, with negative values clamped to 0. The overlay is
                                    // brought back only when the bar itself is hidden and has
                                    // passed 40.
                                    if (progress < 100) {
                                        ImageLoader.with(itemView.getContext()).load(imageUrl).applyDefaultOptions().into(wallpaperImage);
                                        loadingProgress.setProgress(progress < 0?0:progress);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            TransitionManager.beginDelayedTransition((ViewGroup) itemView, fadeTransition);
                                        }
                                        if (loadingProgress.getVisibility() == View.GONE && loadingProgress.getProgress() > 40) {
                                            downloadVideoButton.setVisibility(View.GONE);
                                            loadingContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void onPrepared() {
                                    HttpLogger.log("WallPaperDetial", "onPrepared");
                                }

                                // Playback has started: the still image and loading overlay are
                                // hidden and the live download button is shown.
                                @Override
                                public void onInfo() {
                                    HttpLogger.log("WallPaperDetial", "onInfo");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        TransitionManager.beginDelayedTransition((ViewGroup) itemView, fadeTransition);
                                    }
                                    wallpaperImage.setVisibility(View.GONE);
                                    downloadVideoButton.setVisibility(View.VISIBLE);
                                    loadingContainer.setVisibility(View.GONE);
                                }

                                // Restores the still image, offers the download button and resets
                                // the bar to 0 so a later retry starts from empty.
                                @Override
                                public void onError() {
                                    HttpLogger.log("WallPaperDetial", "onError");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        TransitionManager.beginDelayedTransition((ViewGroup) itemView, fadeTransition);
                                    }
                                    wallpaperImage.setVisibility(View.VISIBLE);
                                    downloadVideoButton.setVisibility(View.VISIBLE);
                                    loadingContainer.setVisibility(View.GONE);
                                    loadingProgress.setProgress(0);
                                }
                            });
                            videoView.setVideoUrl(data.getVideoUrl());
                        } else {
                            // Clears the listener and URL so a reused holder does not keep playing
                            // or reporting for the previous video item.
                            videoView.setListener(null);
                            wallpaperImage.setVisibility(View.VISIBLE);
                            downloadVideoButton.setVisibility(View.GONE);
                            loadingContainer.setVisibility(View.GONE);
                            videoView.setVideoUrl("");
                        }
                    }
                    // Like state is read asynchronously; onLikeResult sets the count, icon and the
                    // like button's click handler.
                    WallpaperUtils.isLiked(itemView.getContext(), data.getMapid()).subscribe((liked, error) -> onLikeResult(data, position, liked, error));
                }
                // The share icon calls onDownloadClick and the edit text calls onShareClick, as
                // wired through the two helpers below.
                shareButton.setOnClickListener(v -> onDownloadViewClick(position, v));
                editButton.setOnClickListener(v -> onShareViewClick(position, v));
                // With live wallpaper support, still items show the normal download and edit
                // buttons, while video items hide the download button and keep edit in place but
                // invisible. Without support every item is treated as a still image.
                if (WallpaperUtils.isLiveWallpaperSupported()) {
                    if (TextUtils.isEmpty(data.getVideoUrl())) { //静态图
                        downloadVideoButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.VISIBLE);
                        downloadButton.setText(getString(R.string.free_download));
                        // Paid items not unlocked by VIP start with the free label and switch to
                        // the reward-ad unlock label once the stored unlock check returns false.
                        if (data.getChargetype() != 0 && !vipUnlocked) {
                            WallpaperUtils.isUnlocked(WallPaperDetialActivity.this.context, data.getMapid())
                                    .subscribe((aBoolean) -> {
                                        updateFreeButton(aBoolean);
                                    });
                        }
                    } else { //动态图
                        downloadButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.INVISIBLE);
                        downloadVideoButton.setText(getString(R.string.free_download));
                        if (data.getChargetype() != 0 && !vipUnlocked) {
                            WallpaperUtils.isUnlocked(WallPaperDetialActivity.this.context, data.getMapid())
                                    .subscribe((aBoolean) -> {
                                        updateVideoButton(aBoolean);
                                    });
                        }
                        downloadVideoButton.setOnClickListener(v -> onVideoDownloadClick(position, v));
                    }
                } else {//都是普通的图片
                    downloadButton.setText(getString(R.string.free_download));
                    if (data.getChargetype() != 0 && !vipUnlocked) {
                        WallpaperUtils.isUnlocked(WallPaperDetialActivity.this.context, data.getMapid())
                                .subscribe((aBoolean) -> {
                                    updateDownloadLabel(aBoolean);
                                });
                    }
                }
                downloadButton.setOnClickListener(v -> onFreeDownloadClick(position, v));

                // Tapping the image or video toggles the overlay controls, and does nothing while
                // the loading overlay is showing. Running animations are cleared first so a quick
                // second tap starts from a known state.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps while a video is still buffering, so the controls cannot be
                        // hidden over the loading progress.
                        if (loadingContainer.getVisibility() == View.VISIBLE) { //缓存中
                            return;
                        }
                        backButton.clearAnimation();
                        topButtonsView.clearAnimation();
                        infoContainer.clearAnimation();
                        coverView.clearAnimation();
                        // Hiding slides the back button, top bar and cover up and the info panel
                        // down. The first two do not fill after; their end listeners make them
                        // INVISIBLE instead, so they also stop taking taps.
                        if (!controlsVisible) {
                            Animation backButtonAnimation = createSlideAnimation(true, true);
                            backButtonAnimation.setFillAfter(false);
                            backButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The check guards against a toggle back to visible before
                                    // this animation ends, which would otherwise hide the button
                                    // just shown.
                                    if(controlsVisible) {
                                        backButton.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            Animation topButtonsAnimation = createSlideAnimation(true, true);
                            topButtonsAnimation.setFillAfter(false);
                            topButtonsAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if(controlsVisible) {
                                        topButtonsView.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            backButton.startAnimation(backButtonAnimation);
                            topButtonsView.startAnimation(topButtonsAnimation);
                            infoContainer.startAnimation(createSlideAnimation(true, false));
                            coverView.startAnimation(createSlideAnimation(true, true));
                            controlsVisible = true;
                        } else {
                            // Showing slides each view back from its offset to rest. The back
                            // button and top bar keep whatever visibility they had, and were made
                            // visible again on the last page change.
                            backButton.startAnimation(createSlideAnimation(false, true));
                            topButtonsView.startAnimation(createSlideAnimation(false, true));
                            infoContainer.startAnimation(createSlideAnimation(false, false));
                            coverView.startAnimation(createSlideAnimation(false, true));
                            controlsVisible = false;
                        }
                    }
                };
                wallpaperImage.setOnClickListener(listener);
                if (WallpaperUtils.isLiveWallpaperSupported()) { //支持动态壁纸的情况下为视频播放区域添加点击事件
                    videoView.setOnClickListener(listener);
                }
                // Gives the scroll listener a top bar to use before the first settle, which sets
                // the field to the snapped page's bar.
                if (topButtons == null) {
                    topButtons = topButtonsView;
                }
                // Same 70dp rule as in the scroll listener, applied at bind time so a newly bound
                // page already clears the ad strip.
                ViewGroup.MarginLayoutParams btnLayoutParams = (ViewGroup.MarginLayoutParams) topButtonsView.getLayoutParams();
                if (adContainer.getAlpha() > 0f) {
                    btnLayoutParams.topMargin = DensityUtils.dp2px(70f);
                } else {
                    btnLayoutParams.topMargin = DensityUtils.dp2px(0f);
                }
                topButtonsView.setLayoutParams(btnLayoutParams);
            }

            private void onInfoClick(int position, View v) {
                // 详情点击
                if(listener != null){
                    ((ItemActionListener)listener).onDetailClick(position);
                }
            }

            private void onTagItemClick(int position, View v, int tagPosition) { // tag点击
                if(listener != null){
                    listener.onTagClick(position, tagPosition);
                }
            }

            /**
             * Shows the server like count plus one when this device has liked the item, so the
             * user's own like is counted. Example: 9 from the server shows 10 with the filled
             * icon.
             */
            private void onLikeResult(ContentInfoBean bean, int position, Boolean userLiked, Throwable error) throws Exception {
                if (userLiked) {// 已赞过，显示已赞图片
                    if (bean.getContentConfigInfo() != null) {
                        likeCountText.setText("" + (bean.getContentConfigInfo().getLikeCount() + 1));
                    } else {
                        if (bean.getContentConfigInfo() != null) {
                            likeCountText.setText("" + (1));
                        }
                    }
                    likeButton.setImageResource(R.mipmap.wallpaper_detial_btn_liked);
                } else {
                    if (bean.getContentConfigInfo() != null) {
                        likeCountText.setText("" + (bean.getContentConfigInfo().getLikeCount()));
                    }
                    likeButton.setImageResource(R.drawable.selector_wallpaper_detial_btn_like);
                }
                likeButton.setOnClickListener(v -> onLikeClicked(bean, position, v));
            }

            private void onLikeClicked(ContentInfoBean bean, int position, View v) {
                // 判断用户是否已经点赞
                WallpaperUtils.isLiked(itemView.getContext(), bean.getMapid())
                        .subscribe((liked, error) -> onLikeToggled(position, liked, error));
            }

            /**
             * Flips the like from the on-screen state. Example: shown liked with "10", a tap gives
             * the empty icon and "9". The new state then goes to the presenter through
             * onLikeStateChanged.
             */
            private void onLikeToggled(int position, Boolean userLiked, Throwable error) throws Exception {
                if (userLiked) {// 已赞过，显示未赞图片
                    likeButton.setImageResource(R.drawable.selector_wallpaper_detial_btn_like);
                    likeCountText.setText("" + (Integer.valueOf(likeCountText.getText().toString().trim()) - 1));
                } else {
                    likeButton.setImageResource(R.mipmap.wallpaper_detial_btn_liked);
                    likeCountText.setText("" + (Integer.valueOf(likeCountText.getText().toString().trim()) + 1));
                }
                if(listener!=null){
                    ((ItemActionListener)listener).onLikeStateChanged(position, !userLiked);
                }
            }

            private void onDownloadViewClick(int position, View v) {
                if(listener!=null){
                    ((ItemActionListener)listener).onDownloadClick(position);
                }
            }

            private void onShareViewClick(int position, View v) {
                if(listener!=null){
                    ((ItemActionListener)listener).onShareClick(position);
                }
            }

            /**
             * The three label helpers share one rule: a true unlock result shows the free label,
             * and false or null shows the reward-ad unlock label.
             */
            private void updateFreeButton(Boolean aBoolean) throws Exception{
                if (aBoolean != null && aBoolean) {
                    downloadButton.setText(getString(R.string.free_download));
                } else {
                    downloadButton.setText(getString(R.string.unlock_wallpaper_by_reward_video_ad));
                }
            }

            private void updateVideoButton(Boolean aBoolean) throws Exception {
                if (aBoolean != null && aBoolean) {
                    downloadVideoButton.setText(getString(R.string.free_download));
                } else {
                    downloadVideoButton.setText(getString(R.string.unlock_wallpaper_by_reward_video_ad));
                }
            }

            private void onVideoDownloadClick(int position, View v) {
                if(listener!=null){
                    ((ItemActionListener)listener).onSetWallpaperClick(position);
                }
            }

            private void updateDownloadLabel(Boolean aBoolean) throws Exception{
                if (aBoolean != null && aBoolean) {
                    downloadButton.setText(getString(R.string.free_download));
                } else {
                    downloadButton.setText(getString(R.string.unlock_wallpaper_by_reward_video_ad));
                }
            }

            private void onFreeDownloadClick(int position, View v) {
                if(listener!=null){
                    ((ItemActionListener)listener).onSetWallpaperClick(position);
                }
            }

            /**
             * Adapter for one page's tag row; its data is set from the item's tag list in bind,
             * and a tag click passes both the page position and the tag position.
             */
            public class TagAdapter extends BaseRecyclerAdapter {

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
                    bindTag((TagViewHolder) holder, position, payloads);
                }

                public void bindTag(TagViewHolder holder, int position, List<Object> payloads) {
                    super.onBindViewHolder(holder, position, payloads);
                    holder.bindTagName((TagBean) dataList.get(position));
                }

                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return createTagHolder(parent, viewType);
                }

                public TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
                    return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag,
                            parent, false));
                }

                public class TagViewHolder extends SimpleViewHolder<TagBean> {
                    private TextView tagText;

                    public TagViewHolder(View itemView) {
                        super(itemView);
                        tagText = itemView.findViewById(R.id.tv_tag);
                    }

                    public void bindTagName(TagBean bean) {
                        if (bean != null) {
                            tagText.setText(bean.getName());
                        }
                    }
                }
            }

        }

    }


    /**
     * Receives the broadcast sent when a simple live wallpaper has been set, and turns it into the
     * same success or failure handling as onActivityResult.
     */
    private class WallpaperReceiver extends BroadcastReceiver {

        private IntentFilter createFilter() {
            return new IntentFilter("action_simple_live_wallpaper_done");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action from createFilter is handled; others are ignored.
            if(intent.getAction().equals("action_simple_live_wallpaper_done")){
                LogUtils.i("yzh_","收到壁纸设置结果广播");
                // A broadcast without the result extra counts as success, since the default passed
                // is true.
                boolean isSuccess = intent.getBooleanExtra("extra_result",true);
                LogUtils.i("yzh_","收到壁纸设置结果广播，是否成功："+isSuccess );
                if(isSuccess) {
                    onWallpaperSetSuccess();
                }else{
                    onWallpaperSetFailed();
                }
            }
        }
    }

}
