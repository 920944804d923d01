/*
 * Runs the app's home screen, which shows four tab fragments in one container and uses a bottom
 * indicator to choose the tab. The indicator reports tab clicks to switchTab, which shows or adds
 * the fragment tagged with the tab's position and hides the one in currentFragment. The
 * indicator's mCurTab and the activity's currentFragment must agree, so restore and intent
 * handling update both. On first creation the launch intent is handled after a one-second delay,
 * and later intents arrive through onNewIntent. Back press opens an exit dialog, and confirming it
 * may show an interstitial ad before the app exits.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calnenor.ad.bean.BaseAdBean;
import com.calnenor.ad.commerce.BaseInterstitialAd;
import com.calnenor.ad.commerce.InterstitialAd;
import com.calnenor.ad.commerce.pool.InterstitialAdPool;
import com.airbnb.lottie.LottieAnimationView;
import com.hd.wallpaper.backgrounds.app.AppManager;
import com.hd.wallpaper.backgrounds.home.event.SwitchEvent;
import com.hd.wallpaper.backgrounds.home.presenter.home.HomeAdContract;
import com.hd.wallpaper.backgrounds.home.presenter.home.HomeAdPresenter;
import com.hd.wallpaper.backgrounds.home.presenter.home.HomeGuildPresenter;
import com.hd.wallpaper.backgrounds.home.presenter.home.HomeToPhotoMaskPresenter;
import com.hd.wallpaper.backgrounds.home.view.PageFragmentContract;
import com.hd.wallpaper.backgrounds.home.view.category.CategoryFragment;
import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendEvent;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.hd.wallpaper.backgrounds.home.view.vip.VipFragment;
import com.hd.wallpaper.backgrounds.version.VersionChecker;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.framework.base.presenter.IBasePresenter;

import flow.frame.ad.requester.AdRequester;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the view for the home and ad presenters, as the listener for the exit dialog's buttons
 * and as a click listener for the bottom ad's close button.
 */
public class HomeActivity extends CommonActivity implements HomeView, HomeAdView,
        DialogFragmentInterface.OnDialogClickListener, View.OnClickListener {

    /**
     * 记录类似index这种功能的状态
     */
    private static final String INDEX = "restore_fragment_post";

    /**
     * Bottom tab bar whose position constants (Rec..MORE) are the same indices used for the
     * fragment list and the fragment tags.
     */
    private HomeIndicator indicator;
    /**
     * Used only as an indexed holder of the tab fragments through getItem; it is never attached to
     * a pager here.
     */
    private HomePagerAdapter pagerAdapter;
    /**
     * The fragment currently shown, set only by switchTab; it is null until the first switch and
     * receives every activity result.
     */
    public Fragment currentFragment;
    private HomeToPhotoMaskPresenter photoMaskPresenter;
    /**
     * A recreated page handled its launch intent when it was first created.
     */
    private boolean restored;
    /**
     * Kept so onDestroy can cancel the pending delayed intent handling if the activity goes away
     * within the first second.
     */
    private Disposable launchIntentTimer;

    @Override
    public IBasePresenter providePresenter() {
        // The presenter is always a HomeAdPresenter, which onStart and onClick rely on when they
        // cast presenter to HomeAdContract.
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查更新
        VersionChecker.checkUpdateDaily(this);
        photoMaskPresenter = HomeToPhotoMaskPresenter.fromContext(this);
        new HomeGuildPresenter(this).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the report and the ad preload repeat each time the screen comes
        // back to the foreground.
        AnalyticsReporter.reportNextDayMain();
        ((HomeAdContract)presenter).preloadAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents sent to an already running instance are handled at once, without the start-up
        // delay.
        handleIntent(intent);
    }

    /**
     * 处理传进来的数据，选择推荐编辑MapId:int data:String
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra reads as 0, so only a non-zero mapId opens the detail page; otherwise
        // the "data" extra is tried.
        int mapId = intent.getIntExtra("mapId", 0);
        if (mapId != 0) {
            WallPaperDetialActivity.startByMapId(this, mapId);
        } else {
            int editId = 0;
            int position = 0;
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                // The data holds "editId-position"; for example "12-3" gives editId 12 and
                // position 3, and "12" gives editId 12 and position 0. A part that is not a number
                // makes Integer.valueOf throw NumberFormatException.
                String[] strs = data.split("-");
                if (strs.length > 0) {
                    editId = Integer.valueOf(strs[0]);
                }
                if (strs.length > 1) {
                    position = Integer.valueOf(strs[1]);
                }
                // setCurTab only changes the icons and does not call the listener, so the
                // Recommend fragment is shown directly before the event is posted for it.
                switchTab(0);
                indicator.setCurTab(HomeIndicator.Rec);
                EventManager.getInstance().post(new RecommendEvent(editId, position));
            }
        }
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NONE;
    }

    @Override
    public void initViews() {
        indicator = findViewById(R.id.cl_indicator);

        // The add order must match the indicator constants (Rec 0, CATEGORY 1, VIP 2, MORE 3),
        // because a tab position indexes this list.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RecommendFragment());
        fragments.add(new CategoryFragment());
        fragments.add(new VipFragment());
        fragments.add(new MoreFragment());
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);

        // On a recreated activity the fragment manager may already hold the fragment tagged "0",
        // so switchTab reuses it instead of adding the new instance.
        switchTab(0);
        // 延迟1秒后在主线程处理启动时的intent
        if (!restored) {
            // Waits 1000 ms and delivers on the main thread, because handleIntent touches views,
            // fragments and the activity.
            launchIntentTimer = Single.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> onDelayFinished(aLong));
        }
    }

    /**
     * Handles the launch intent, on the first creation only. Later intents arrive through
     * onNewIntent.
     */
    private void onDelayFinished(Long aLong) throws Exception {
        // The timer value is ignored, and the activity's current intent is handled.
        handleIntent(getIntent());
    }

    @Override
    public void initListeners() {
        // Both callbacks run on the main thread from the indicator's click handling.
        indicator.setListener(new HomeIndicator.IndicatorListener() {
            @Override
            public void onTabChanged(int lastPosition, int position) {
                switchTab(position);
            }

            @Override
            public void onAddClick() {
                AnalyticsReporter.reportEd("3");
                photoMaskPresenter.setSourceAndEntrance(1, 2);
                // The image picker result comes back through onActivityResult with request code
                // 3445, where photoMaskPresenter receives it.
                photoMaskPresenter.pickImage(HomeActivity.this, 3445);
            }
        });
    }

    @Override
    public void initData(Bundle extraData) {
        // A non-null bundle means the activity is being recreated from saved state.
        restored = extraData != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The visible tab and the photo presenter both receive each result, whatever its request
        // code.
        currentFragment.onActivityResult(requestCode, resultCode, data);
        photoMaskPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 存下来类似index这种
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the indicator's tab index is saved; the fragments themselves are restored by the
        // fragment manager under their position tags.
        outState.putInt(INDEX, indicator.getCurTab());
        super.onSaveInstanceState(outState);
    }

    /**
     * 恢复之前选中的tab
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // If the key is missing, the default is the current tab, so nothing changes. For example,
        // if 2 was saved and the indicator shows 0, VIP is highlighted and fragment "2" is shown.
        int index = savedInstanceState.getInt(INDEX, indicator.getCurTab());
        if (index != indicator.getCurTab()) {
            indicator.setCurTab(index);
            switchTab(indicator.getCurTab());
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 跳转时选中的tab，这里基于fragment跳转页面
     */
    private void switchTab(int position) {
        // Tags are the position as text ("0".."3"), so fragments restored by the fragment manager
        // are found again rather than added twice.
        final Fragment findFragment = getSupportFragmentManager().findFragmentByTag("" + position);
        if (findFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            Fragment targetFragment = pagerAdapter.getItem(position);
            // commitAllowingStateLoss lets the switch happen even after state has been saved, for
            // example from the delayed intent handler, without throwing.
            transaction.add(R.id.fl_container, targetFragment, "" + position).commitAllowingStateLoss();
            currentFragment = targetFragment;
        } else {
            if (currentFragment == findFragment) {
                // Reselecting the visible fragment returns early, so no SwitchEvent is posted and
                // onPageSelected is not called again.
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(currentFragment == null){
                transaction.show(findFragment).commitAllowingStateLoss();
            }else {
                transaction.hide(currentFragment).show(findFragment).commitAllowingStateLoss();
            }
            currentFragment = findFragment;
        }
        boolean isRecommend = currentFragment instanceof RecommendFragment;
        // Posted sticky so that subscribers which register later still receive whether the
        // Recommend tab is showing.
        EventManager.getInstance().postSticky(new SwitchEvent(isRecommend));
        if (currentFragment instanceof PageFragmentContract) {
            ((PageFragmentContract) currentFragment).onPageSelected();
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {

    }



    /**
     * create presenter
     */
    public HomeAdContract createPresenter() {
        return new HomeAdPresenter(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (launchIntentTimer != null) {
            launchIntentTimer.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean isStateSaved = fragmentManager.isStateSaved();
        // On API 25 and below, once state is saved, back does nothing at all. On newer versions
        // the pop is skipped and the exit dialog is shown.
        if (isStateSaved && Build.VERSION.SDK_INT <= 25) {
            return;
        }
        // Fragments on the back stack are popped first, and the exit dialog appears only when
        // there is nothing to pop.
        if (!isStateSaved && fragmentManager.popBackStackImmediate()) {
            return;
        }
        showExitDialog();
    }

    public void showExitDialog() {
        // Starts loading the exit ad while the dialog is open, so it may be ready by the time the
        // user confirms.
        InterstitialAdPool adPool = InterstitialAd.getInstance().
                getAdPosition(BaseInterstitialAd.AdEntrance.ExitApp);
        if (!adPool.isReady()) {
            adPool.load();
        }
        // The button clicks come back to onDialogClick, where the positive button is identified by
        // its view id.
        new CommonAlertDialog.Builder()
                .message(getString(R.string.app_exist_confirm_dialog_title))
                .positiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
                .negativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
                .show(this, HomeActivity.class.getSimpleName());
    }

    @Override
    public void onDialogClick(CommonDialog dialog, View view, int positionOfButton) {
        // Only the positive button leads to exit; every button, including negative, dismisses the
        // dialog.
        if (view.getId() == R.id.dialog_positive) {
            AdRequester.AdRequestCallback callback = new AdRequester.AdRequestCallback() {
                @Override
                public void onAdClosed(AdRequester adRequester) {
                    finishOnIdle();
                }
            };
            // If the ad is shown, exit waits for its close callback. If it is not shown, the app
            // exits at once.
            boolean isShown = InterstitialAd
                    .getInstance()
                    .tryShowWithListener(this, BaseInterstitialAd.AdEntrance.ExitApp, callback);
            if(!isShown){
                AppManager.exitApp();
                finish();
            }
        }
        dialog.dismiss();
    }

    private void finishOnIdle() {
        // The exit is deferred until the main message queue is idle, so the ad's close handling
        // can finish first.
        Looper.myQueue().addIdleHandler(() -> finishAppOnIdle());
    }

    private boolean finishAppOnIdle() {
        finish();
        AppManager.exitApp();
        // Returning false removes the idle handler, so the exit runs only once.
        return false;
    }

    @Override
    public void displayAd(BaseAdBean baseAdBean) {

    }

    @Override
    public boolean isAdReady() {
        return false;
    }

    @Override
    public void closeAd() {

    }

    @Override
    public void onClick(View v) {
        // Closing the bottom ad asks the presenter to load a new one instead of removing the slot.
        if(v.getId() == R.id.home_bottom_ad_layout_iv_close_btn){
            ((HomeAdContract)presenter).reloadAd();
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * 首页各tab fragment的适配器
     */
    public static class HomePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Custom bottom bar that turns button clicks into tab positions, shows the current tab with a
     * highlighted icon and sends the add button to a separate callback.
     */
    public static class HomeIndicator extends FrameLayout implements View.OnClickListener {

        public static final int NONE = -1;
        public static final int Rec = 0;
        public static final int CATEGORY = 1;
        public static final int VIP = 2;
        public static final int MORE = 3;
        public static final int ADD = 4;

        private IndicatorListener mListener;

        /**
         * Starts at Rec, and initView highlights the home icon to match.
         */
        private int mCurTab = Rec;
        private ImageView mHomeBtn;
        private ImageView mCategoryBtn;
        private LottieAnimationView mAddBtn;
        private ImageView mVipBtn;
        private ImageView mMoreBtn;
        private View mContentView;

        public HomeIndicator(Context context) {
            this(context, null);
        }

        public HomeIndicator(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public HomeIndicator(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initView();
        }


        private void initView() {
            // Inflated without a parent and then added as this view's only child.
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_indicator, null);
            if (mContentView != null) {
                mHomeBtn = mContentView.findViewById(R.id.iv_home);
                mCategoryBtn = mContentView.findViewById(R.id.iv_catogory);
                mAddBtn = mContentView.findViewById(R.id.iv_add);
                mVipBtn = mContentView.findViewById(R.id.iv_vip);
                mMoreBtn = mContentView.findViewById(R.id.iv_more);
                mHomeBtn.setOnClickListener(this);
                mCategoryBtn.setOnClickListener(this);
                mAddBtn.setOnClickListener(this);
                mVipBtn.setOnClickListener(this);
                mMoreBtn.setOnClickListener(this);
                addView(mContentView);
                // NONE matches no case in the first switch, so this call only sets the home icon
                // to its highlighted state.
                changeState(NONE, 0);
            }
        }

        private boolean onInitLongClick(View view) {
            AppManager.handleLongClick(getContext());
            return true;
        }

        public void setListener(IndicatorListener mListener) {
            this.mListener = mListener;
        }

        /**
         * Updates the icons and the stored tab without calling the listener; callers must switch
         * the fragment themselves.
         */
        public void setCurTab(int curTab) {
            changeState(mCurTab, curTab);
            mCurTab = curTab;
        }

        public int getCurTab() {
            return mCurTab;
        }

        /**
         * The first switch resets the old tab's icon and the second highlights the new one. For
         * example, changeState(1, 2) restores the categories icon and lights the VIP icon. NONE
         * and ADD match neither switch.
         */
        private void changeState(int lastPosition, int position) {
            if (lastPosition == position) {
                return;
            }
            switch (lastPosition) {
                case Rec:
                    if (mHomeBtn != null) {
                        mHomeBtn.setImageResource(R.mipmap.btn_icon_home);
                    }
                    break;
                case CATEGORY:
                    if (mCategoryBtn != null) {
                        mCategoryBtn.setImageResource(R.mipmap.btn_icon_categories);
                    }
                    break;
                case VIP:
                    if (mVipBtn != null) {
                        mVipBtn.setImageResource(R.mipmap.btn_icon_vip);
                    }
                    break;
                case MORE:
                    if (mMoreBtn != null) {
                        mMoreBtn.setImageResource(R.mipmap.btn_icon_more);
                    }
                    break;
            }
            switch (position) {
                case Rec:
                    if (mHomeBtn != null) {
                        mHomeBtn.setImageResource(R.mipmap.btn_icon_home_light);
                    }
                    break;
                case CATEGORY:
                    if (mCategoryBtn != null) {
                        mCategoryBtn.setImageResource(R.mipmap.btn_icon_categories_light);
                    }
                    break;
                case VIP:
                    if (mVipBtn != null) {
                        mVipBtn.setImageResource(R.mipmap.btn_icon_vip_light);
                    }
                    break;
                case MORE:
                    if (mMoreBtn != null) {
                        mMoreBtn.setImageResource(R.mipmap.btn_icon_more_light);
                    }
                    break;
            }
        }


        @Override
        public void onClick(View v) {
            // The add button never changes the selected tab.
            if (v == mAddBtn) {
                if (mListener != null) {
                    mListener.onAddClick();
                }
                return;
            }
            // An unrecognised view falls back to Rec.
            int position = Rec;
            if (v == mHomeBtn) {
                // 底部navigation
                position = Rec;
            } else if (v == mCategoryBtn) {
                // 底部navigation
                position = CATEGORY;
            } else if (v == mVipBtn) {
                // 底部navigation
                position = VIP;
            } else if (v == mMoreBtn) {
                position = MORE;
            }

            // The listener receives the old position before mCurTab is updated; clicking the
            // current tab changes nothing and does not notify.
            changeState(mCurTab, position);
            if (mCurTab != position) {
                if (mListener != null) {
                    mListener.onTabChanged(mCurTab, position);
                }
                mCurTab = position;
            }
        }

        /**
         * Implemented by the activity to switch fragments and to start image picking.
         */
        public interface IndicatorListener {
            /**
             * tab变化
             */
            void onTabChanged(int lastPosition, int position);

            /**
             * 添加
             */
            void onAddClick();
        }
    }


}
