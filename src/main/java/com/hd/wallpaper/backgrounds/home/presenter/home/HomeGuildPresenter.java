/*
 * Decides whether the home screen shows a one-time guide dialog and, once the user accepts, starts
 * the photo pick or edit flow through the photo-mask presenter for the chosen feature type 1, 2 or
 * 3. At attach time the click guide type comes from the purchase-channel tag and a persisted
 * record of guides already shown. Lifecycle callbacks then schedule tryShowGuild, which runs the
 * interception check, then the pre-guide, then the click guide. The click guide also needs a
 * GuildHintEvent from the event bus. The guildShowing flag lets only one dialog be up at a time,
 * and the dismiss listeners route the user's answer into the launch methods.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.calnenor.ad.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.hd.wallpaper.backgrounds.home.event.GuildHintEvent;
import com.hd.wallpaper.backgrounds.home.view.home.HomeView;
import com.hd.wallpaper.backgrounds.home.widget.ClickGuildView;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.common.sdk.buychannel.BuyChannelManager;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;
import com.torvetec.module.framework.util.DensityUtils;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
* 功能：
* 1. 管理在首页里需要展示的拍摄传图的引导对话框的逻辑
* */
public class HomeGuildPresenter extends BasePresenter<HomeView> implements LifecycleObserver {

    /*
    *   统计功能使用次数和展示次数
    * */
    private int functionUseCount = 0;
    /**
     * Starts at -1 so that with no function used yet the gap functionUseCount - lastShownCount is
     * 1, which shouldInterceptGuild treats as too small to let a check through.
     */
    private int lastShownCount = -1;

    /*
    *   保存上次使用的功能
    * */
    private int lastFunctionType = -1;

    /**
     * Set when a dialog is about to be shown and cleared in both dismiss listeners, so a second
     * show attempt fails its compareAndSet while a dialog is up.
     */
    private AtomicBoolean guildShowing = new AtomicBoolean(false);
    // 在activity启动后首次判断显示前置启动引导
    private AtomicBoolean firstResume = new AtomicBoolean(true);

    /**
     * Kept so dismissGuildDialogs can close the dialog and the dismiss listener can read unlocked,
     * guildType and preGuild from it.
     */
    private PreGuildDialog preGuildDialog;
    private ClickGuildDialog clickGuildDialog;

    /**
     * Bound to the main looper, so tryShowGuild and the dialog work it starts run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so the removeCallbacks in onPause matches what onResume posted.
     */
    private Runnable checkGuildRunnable = this::tryShowGuild;

    private GuildRecordStore guildRecordStore;
    private IVipService vipService;

    /**
     * A non-null value means a pre-guide is pending. It makes the first resume post the check
     * without delay and holds back the click guide until it is cleared.
     */
    private Integer preGuildType = null;
    private Integer clickGuildType = null;
    /**
     * Flips to true once, on the first GuildHintEvent. Later events are ignored, and
     * tryShowClickGuild refuses to show until it is set.
     */
    private AtomicBoolean guildDataReady = new AtomicBoolean(false);

    // 拍摄传图管理类
    private HomeToPhotoMaskPresenter photoMaskPresenter;
    /**
     * Handed to each ActivityResultFragment created for the launch flows, so their results reach
     * photoMaskPresenter.
     */
    private ActivityResultFragment.ActivityResultListener activityResultListener;

    public HomeGuildPresenter(HomeView view) {
        super(view);
    }

    @Override
    public void onAttach() {
        // The store, VIP service and photo-mask presenter are created before the VIP check, so
        // onDetach and the launch paths find them set even for VIP users.
        FragmentActivity host = view.getHostActivity();
        guildRecordStore = new GuildRecordStore(host);
        vipService = Router.getService(IVipService.class);
        photoMaskPresenter = HomeToPhotoMaskPresenter.fromContext(host);
        activityResultListener = this::forwardActivityResult;

        // VIP 模式，不执行任何引导
        if (vipService != null && vipService.isVip()) {
            LogUtils.d("HomeGuildPresenter", " 引导功能 : VIP模式，不执行任何引导");
            return;
        }
        // Only non-VIP sessions get here. For VIP users no click type is chosen and no lifecycle
        // observer is added, so onCreate never registers with the bus and no guide check is ever
        // scheduled.
        resolveClickGuildType();
        // When an observer is added after ON_CREATE, the lifecycle registry brings it up to the
        // current state, so onCreate still runs and registers with the bus.
        view.getLifecycle().addObserver(this);
    }

    /**
     * Checks for null because onDetach clears photoMaskPresenter while a fragment may still hold
     * this listener.
     */
    private void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (photoMaskPresenter != null) {
            photoMaskPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDetach() {
        // Closes any visible guide dialog before the references the dismiss paths use are cleared.
        dismissGuildDialogs();
        guildRecordStore = null;
        vipService = null;
        photoMaskPresenter = null;
        activityResultListener = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // Registration pairs with onDestroy, or with stopObserving when neither guide is pending.
        EventManager.getInstance().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        EventManager.getInstance().unregister(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Preloading on every start gives the photo flow's ad time to be ready before a guide is
        // accepted.
        if (photoMaskPresenter != null) {
            photoMaskPresenter.preloadAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // compareAndSet makes only the first resume eligible for an immediate check. If no
        // pre-guide is pending then, that resume falls through to the delayed post as well.
        if (firstResume.compareAndSet(true, false)) {
            if (preGuildType != null) {
                // 首次显示前置引导, 无需等待
                handler.post(checkGuildRunnable);
                return;
            }
        }
        // 第2次开始，或者没有前置引导, 延期几百ms判断
        handler.postDelayed(checkGuildRunnable, 700);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Drops a check still waiting on the 700 ms delay, so no dialog opens while the host is
        // paused. The next onResume posts it again.
        handler.removeCallbacks(checkGuildRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFunctionRunEvent(HomeToPhotoMaskPresenter.IntBundle evt) {
        // 保存上次使用的功能
        lastFunctionType = evt.value;
        // Each bus-reported function run widens the gap that shouldInterceptGuild compares against
        // lastShownCount.
        functionUseCount++;
        LogUtils.d("HomeGuildPresenter", " 功能使用次数 +1 | 使用功能 : " + getFunctionLabel(lastFunctionType)
                        + " | 统计次数 : " + functionUseCount + " | 显示记录 : " + lastShownCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickGuildPrepared(GuildHintEvent ready) {
        // The first event may show the click guide at once if the other conditions in
        // tryShowClickGuild already hold. Otherwise it waits for the next tryShowGuild or a
        // pre-guide dismissal.
        if (guildDataReady.compareAndSet(false, true)) {
            LogUtils.d("HomeGuildPresenter", " 事件 : 推选界面准备完成");
            tryShowClickGuild();
        }
    }

    private void tryShowGuild() {
        // The state is checked again because the runnable may have been posted before the host
        // left RESUMED.
        if (!view.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // 不是 resumed, 放弃引导检测: 将在onResume时重新触发
            return;
        }
        // 先判是否需要拦截
        if (shouldInterceptGuild()) return;
        // 然后前置引导
        if (tryShowPreGuild()) return;
        // 点击引导
        if (tryShowClickGuild()) return;
        // 都没显示则关闭监听
        stopObserving();
    }

    /**
     * Returns false, so the check goes ahead, whenever either guide type is pending. Otherwise it
     * rate-limits by use count. For example, with functionUseCount 2 and lastShownCount -1 the gap
     * is 3, so the check goes ahead and lastShownCount becomes 2. With one use the gap is 2 and it
     * also goes ahead. With no uses the gap is 1 and the check is intercepted.
     */
    private boolean shouldInterceptGuild() {
        LogUtils.d("HomeGuildPresenter", " 统计次数 : " + functionUseCount + " | 显示记录 : " + lastShownCount);

        if (preGuildType != null) return false;
        if (clickGuildType != null) return false;

        if ((functionUseCount - lastShownCount) > 1) {
            lastShownCount = functionUseCount;
            return false;
        }

        LogUtils.d("HomeGuildPresenter", " 拦截当次引导");
        return true;
    }

    /*
    * 是否显示前置启动引导
    * */
    private boolean tryShowPreGuild() {
        // The pending type is consumed here. After this, preGuildType is null, which unblocks
        // tryShowClickGuild and the fallback in onPreGuildDismissed.
        if (preGuildType != null) {
            LogUtils.d("HomeGuildPresenter", " 前置引导 : 存在前置引导, 执行显示");
            showPreGuild(preGuildType, true);
            // toRecordSlot converts the guide numbering into the function numbering used by
            // onFunctionRunEvent: 1 becomes 2, 2 becomes 1, and 3 stays 3.
            lastFunctionType = toRecordSlot(preGuildType);
            LogUtils.d("HomeGuildPresenter", " 前置引导 : 记录为已显示");
            guildRecordStore.recordLastShown();
            // 记录完成 , 清除前置引导类型标识
            preGuildType = null;
            return true;
        }
        return false;
    }

    /**
     * The isPre flag reaches the dialog as its preGuild field and picks between the ad-unlock and
     * the free-try behaviour.
     */
    private void showPreGuild(int type, boolean isPre) {
        // 立刻锁定，防止连续触发显示
        if (!guildShowing.compareAndSet(false, true)) return;
        // 取消当前引导对话框的显示
        dismissGuildDialogs();

        // The dialog reads these keys back in its own onCreate, so the names must match
        // PreGuildDialog.
        Bundle bundle = new Bundle();
        bundle.putBoolean("PreGuild", isPre);
        bundle.putInt("GuildType", type);
        preGuildDialog = new PreGuildDialog();
        preGuildDialog.setArguments(bundle);
        preGuildDialog.setOnDismissListener(this::onPreGuildDismissed);
        preGuildDialog.show(view.getHostActivity());
    }

    private void stopObserving() {
        // Without the observer, onResume no longer schedules checks, so no guide is attempted
        // again for this host.
        view.getLifecycle().removeObserver(this);
        // ON_DESTROY is no longer heard, so the bus is left here unless a click guide still waits
        // for its GuildHintEvent.
        if (clickGuildType == null) {
            EventManager.getInstance().unregister(this);
        }
    }

    /*
    *   确定拍摄传图的点击引导类型
    * */
    private void resolveClickGuildType() {
        // The tag is lower-cased, trimmed and split on underscores, and the first part equal to a
        // key in buyTagKeys picks the type at the same index. For example, "Promo_OLD_x" gives the
        // parts promo, old and x, and "old" matches index 1, so the type is 1.
        String tag = BuyChannelManager.getChannelExtra(getContext());
        LogUtils.d("HomeGuildPresenter", " 买量数据 : " + tag);
        Integer newGuildType = null;
        if (tag != null && !TextUtils.isEmpty(tag)) {
            String mark = tag.toLowerCase().trim();
            String[] parts = mark.split("_");
            // 遍历买量识别字段, 取第一个匹配的标签
            search:
            for (String s : parts) {
                for (int i = 0; i < buyTagKeys.length; i++) {
                    if (TextUtils.equals(buyTagKeys[i], s)) {
                        // 匹配到买量标签字段
                        newGuildType = buyTagTypes[i];
                        break search;
                    }
                }
            }
        }

        if (newGuildType != null) {
            LogUtils.d("HomeGuildPresenter", " 买量标识 : " + getGuildTypeLabel(newGuildType));
        } else {
            LogUtils.d("HomeGuildPresenter", " 买量标识 : 没有对应有效的标识");
        }

        // 没有对应的标识，默认为抠图的引导
        if (hasNoBuyTag() || newGuildType == null) {
            // An invalid channel forces type 3 even when a key matched. A valid channel with no
            // matching part also ends up with 3.
            newGuildType = 3;
            LogUtils.d("HomeGuildPresenter", " 点击引导 : 没有匹配的类型，设置默认值 : " + getGuildTypeLabel(newGuildType));
        }

        // 设置点击引导类型标识
        if (!isClickGuildShown(newGuildType)) {
            // A type already recorded under CLICK is skipped, which leaves clickGuildType null, so
            // each click guide type is offered at most once per stored record.
            clickGuildType = newGuildType;
        }

        if (clickGuildType != null) {
            LogUtils.d("HomeGuildPresenter", " 点击引导 : " + getGuildTypeLabel(clickGuildType));
        } else {
            LogUtils.d("HomeGuildPresenter", " 点击引导 : 没有需要执行的引导类型");
        }
    }

    /**
     * Parallel to buyTagKeys: cart gives 2, old gives 1 and cut gives 3. The two arrays must stay
     * the same length and order.
     */
    private static final int[] buyTagTypes = {2, 1, 3};
    private static final String[] buyTagKeys = {"cart", "old", "cut"};

    /**
     * True when BuyChannelManager reports the channel as not valid, which sends
     * resolveClickGuildType to the default type.
     */
    private boolean hasNoBuyTag() {
        return !BuyChannelManager.isChannelValid(getContext());
    }

    /**
     * Looks up the CLICK record for the type, for example key guild_type_2_CLICK.
     */
    private boolean isClickGuildShown(int guildType) {
        boolean isShown = guildRecordStore.isShown("CLICK", guildType);
        if (isShown) {
            LogUtils.d("HomeGuildPresenter", " 点击引导 : 类型 " + getGuildTypeLabel(guildType) + " 已有显示记录");
        }
        return isShown;
    }

    /**
     * Returns true only when it actually opened the dialog, so tryShowGuild knows whether to stop
     * observing. Each early false leaves clickGuildType set for a later try.
     */
    private boolean tryShowClickGuild() {
        if (clickGuildType == null) {
            LogUtils.d("HomeGuildPresenter", " 点击引导 : 不存在点击引导类型");
            return false;
        }
        // This is set by onClickGuildPrepared. Until then the target views may not be tagged yet,
        // so a spotlight search would find nothing.
        if (!guildDataReady.get()) {
            LogUtils.d("HomeGuildPresenter", " 点击引导 : 点击引导界面数据未加载，延后展示");
            return false;
        }
        if (preGuildType != null) {
            LogUtils.d("HomeGuildPresenter", " 点击引导 : 前置引导未展示，延后展示");
            return false;
        }
        // Taking the lock here also blocks a concurrent pre-guide show. onClickGuildDismissed
        // releases it.
        if (!guildShowing.compareAndSet(false, true)) {
            LogUtils.d("HomeGuildPresenter", " 点击引导 : 前置引导正在展示，延后展示");
            return false;
        }
        LogUtils.d("HomeGuildPresenter", " 点击引导 : 执行显示");
        // 显示点击引导
        dismissGuildDialogs();
        // The rect and point are passed through unchanged, by way of ClickGuildDialog's arguments,
        // to ClickGuildView.setMaskView.
        Bundle bundle = new Bundle();
        bundle.putInt("GuildType", clickGuildType);
        bundle.putParcelable("MarginRect", new Rect(10, 0, 10, 10));
        bundle.putParcelable("AnimalPoint", new Point(30, 30));
        clickGuildDialog = new ClickGuildDialog();
        clickGuildDialog.setArguments(bundle);
        clickGuildDialog.setOnDismissListener(this::onClickGuildDismissed);
        clickGuildDialog.show(view.getHostActivity());
        // 记录为已显示
        LogUtils.d("HomeGuildPresenter", " 点击引导 : 记录为已显示");
        // The record is written when the guide is shown, not when it is accepted, so a dismissed
        // click guide is not offered again.
        guildRecordStore.markShown("CLICK", clickGuildType);
        // 完成展示后，清除点击引导类型标识
        clickGuildType = null;

        return true;
    }

    /**
     * Releases the show lock first. selectedType is non-null only when the user tapped the
     * highlighted area, in which case the flow for that type starts.
     */
    private void onClickGuildDismissed(DialogInterface dialog) {
        guildShowing.set(false);
        if (clickGuildDialog.selectedType != null) {
            onClickGuildConfirmed(clickGuildDialog.selectedType);
        }
    }

    /**
     * Closes only dialogs that are showing. Their dismiss listeners still fire, which is what
     * releases guildShowing.
     */
    private void dismissGuildDialogs() {
        if (preGuildDialog != null && preGuildDialog.isShowing()) {
            preGuildDialog.close();
        }
        if (clickGuildDialog != null && clickGuildDialog.isShowing()) {
            clickGuildDialog.close();
        }
    }

    /**
     * Releases the show lock, then goes either to the launch flow or, when nothing was unlocked,
     * to an attempt at the click guide.
     */
    private void onPreGuildDismissed(DialogInterface dialog) {
        guildShowing.set(false);
        if (preGuildDialog.unlocked) {
            // 相应引导已确认
            onGuildAdResult(preGuildDialog.guildType, preGuildDialog.preGuild);
        } else {
            // 未观看广告，走点击引导
            tryShowClickGuild();
        }
    }

    // 引导确认后，执行拍摄传图流程
    private void onGuildAdResult(int guildType, boolean preGuild) {
        // A watched pre-guide ad marks both the PRE and CLICK records for the type and clears
        // clickGuildType, so no click guide follows it.
        if (preGuild) {
            // 在引导广告观看成功后，
            LogUtils.d("HomeGuildPresenter", " 前置引导 : 广告显示成功 " + guildType);
            // 记录为已显示
            guildRecordStore.markShown("PRE", guildType);
            LogUtils.d("HomeGuildPresenter", " 前置引导 : 广告显示成功，禁用对应的点击引导");
            // 记录点击引导为已显示的
            guildRecordStore.markShown("CLICK", guildType);
            // 清除点击引导类型标识
            clickGuildType = null;
        }

        // 获取一个 activity result fragment
        ActivityResultFragment fragment = ActivityResultFragment.attach(view.getHostActivity());
        // The fragment is attached before the type switch, so an unknown type returns with a
        // fragment already in place but nothing launched.
        fragment.setListener(activityResultListener);
        // 根据当前类型设置拍图流程的参数
        switch (guildType) {
            // Each type sets its own source and entrance pair on the photo flow: 3 uses (15, 5), 1
            // uses (11, 4) and 2 uses (14, 3). The same pairs are used in onClickGuildConfirmed.
            case 3:
                photoMaskPresenter.setSourceAndEntrance(15, 5);
                break;
            case 1:
                photoMaskPresenter.setSourceAndEntrance(11, 4);
                break;
            case 2:
                photoMaskPresenter.setSourceAndEntrance(14, 3);
                break;
            default:
                return;
        }
        // The pre-unlock flag is set before launching, so the gallery flow treats the ad as
        // already watched.
        if (preGuild) {
            // 前置广告显示成功的话，直接执行
            photoMaskPresenter.markPreUnlocked();
            photoMaskPresenter.launchGalleryFromFragment(fragment, guildType);
        } else {
            // Raising lastShownCount narrows the gap seen by shouldInterceptGuild, which delays
            // the next guide check by one more function use.
            lastShownCount++;
            // 退出引导后的拍摄界面的展示
            if (guildType == 3) {
                photoMaskPresenter.openFigureEditFromFragment(fragment);
            } else {
                photoMaskPresenter.launchGalleryFromFragment(fragment, guildType);
            }
        }
    }

    // 点击推选界面后，执行拍摄传图流程
    private void onClickGuildConfirmed(int guildType) {
        // Reached only through the click guide. The flow is the same as in onGuildAdResult, but it
        // uses pickImageFromFragment and reports an analytics action name.
        LogUtils.d("HomeGuildPresenter", " 点击引导 : 成功点击 " + getGuildTypeLabel(guildType));

        // 获取一个 activity result fragment
        ActivityResultFragment fragment = ActivityResultFragment.attach(view.getHostActivity());
        fragment.setListener(activityResultListener);
        // 根据当前类型设置拍图流程的参数
        String action;
        // An unknown type returns before any image picking or reporting takes place.
        switch (guildType) {
            case 3:
                photoMaskPresenter.setSourceAndEntrance(15, 5);
                action = "main_cut_a000";
                break;
            case 1:
                photoMaskPresenter.setSourceAndEntrance(11, 4);
                action = "main_old_a000";
                break;
            case 2:
                photoMaskPresenter.setSourceAndEntrance(14, 3);
                action = "main_cart_a000";
                break;
            default:
                return;
        }
        photoMaskPresenter.pickImageFromFragment(fragment, guildType);
        // 汇报统计事件
        AnalyticsReporter.reportSimpleEvent(action);
    }

    /**
     * Persists guide records under keys built as guild_type_<type>_<PREFIX>. For example,
     * markShown("click", 3) writes guild_type_3_CLICK. The prefix is trimmed and upper-cased, so
     * prefixes that differ only in case or surrounding spaces share one key.
     */
    private static class GuildRecordStore extends BaseSpModel {
        GuildRecordStore(Context context) {
            super(context, "GuildRecord", Context.MODE_PRIVATE);
        }

        /*
        *   保存上次显示的记录
        * */
        void recordLastShown() {
            // Stores the current wall-clock time in milliseconds under last_show.
            putLong("last_show", System.currentTimeMillis());
        }

        void markShown(String prefix, int guildType) {
            putBoolean(buildKey(guildType) + "_" + prefix.trim().toUpperCase(), true);
        }

        boolean isShown(String prefix, int guildType) {
            return getBoolean(buildKey(guildType) + "_" + prefix.trim().toUpperCase(), false);
        }

        /**
         * The shared key stem. Both markShown and isShown append the prefix to it, so both must
         * keep using this method.
         */
        private String buildKey(int guildType) {
            return "guild_type_" + guildType;
        }
    }

    /**
     * Full-screen guide offering a feature, either unlocked by a rewarded video when preGuild is
     * true or tried for free when it is false. On dismissal, unlocked tells the presenter whether
     * to launch the feature.
     */
    public static class PreGuildDialog extends CommonDialog {

        /*
        * 是否已经确认解锁
        * */
        public boolean unlocked = false;
        private TextView cancelView;

        // 是否展示前置启动引导的对话框
        public boolean preGuild = false;
        /**
         * Read back from the GuildType argument. It picks the artwork and the statistics code, and
         * the presenter reads it on dismissal.
         */
        public int guildType = 0;
        /**
         * The confirm button's endless pulse; cancelled with the view.
         */
        private ValueAnimator animator;

        /**
         * Registered as the dialog's key listener. Returning true for the back key consumes it, so
         * back cannot close the guide.
         */
        private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }

        /**
         * The same entrance is used to preload, show and release the ad, so all three act on one
         * ad slot.
         */
        private UnlockVIPFilterAd.AdEntrance adEntrance = UnlockVIPFilterAd.AdEntrance.PreUnlock;

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // The arguments come from showPreGuild. Without them the defaults preGuild false and
            // guildType 0 stay in place.
            Bundle args = getArguments();
            if (args != null) {
                preGuild = args.getBoolean("PreGuild");
                guildType = args.getInt("GuildType");
            }
            // 预下载广告
            UnlockVIPFilterAd.preload(adEntrance);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Set here because the dialog exists once onCreateView runs.
            getDialog().setOnKeyListener(PreGuildDialog::isBackKey);
            return inflater.inflate(R.layout.dialog_home_guild, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // For a type outside 1 to 3 these stay 0 and are still passed to the image, text and
            // Glide calls below.
            int titleIcon = 0;
            int titleDesc = 0;
            int previewId = 0;

            ImageView ivTitle = view.findViewById(R.id.iv_title);
            TextView tvDescription = view.findViewById(R.id.tv_description);
            ImageView ivPreview = view.findViewById(R.id.iv_preview);
            switch (guildType) {
                case 3:
                    titleIcon = R.mipmap.ic_guide_title_cutout;
                    titleDesc = R.string.description_figure;
                    previewId = R.mipmap.gif_home_figure;
                    break;
                case 1:
                    titleIcon = R.mipmap.ic_guide_title_old;
                    titleDesc = R.string.description_old;
                    previewId = R.mipmap.gif_home_old_banner;
                    break;
                case 2:
                    titleIcon = R.mipmap.ic_guide_title_filter;
                    titleDesc = R.string.description_filter;
                    previewId = R.mipmap.gif_home_cartoon;
                    break;
            }
            ivTitle.setImageResource(titleIcon);
            tvDescription.setText(titleDesc);
            // Loads the type's preview as an animated GIF and shows the placeholder until it is
            // ready.
            Glide.with(ivPreview.getContext()).asGif().load(previewId).placeholder(R.mipmap.wallpaper_placehold).centerCrop()
                    .into(ivPreview);

            // 使用广告来尝试
            Button btnYes = view.findViewById(R.id.btn_config);
            // The label tells the user whether a video unlocks the feature or only offers a try.
            btnYes.setText(preGuild ? R.string.unlock_with_video_right_now : R.string.try_with_video_right_now);
            btnYes.setOnClickListener(this::onConfirmClicked);

            // 按钮大小变换的动画
            animator = ValueAnimator.ofFloat(0f, 2f);
            // The animator runs from 0 to 2 over 2000 ms, so each unit is 1000 ms and pulseButton
            // only changes the scale during the first 300 ms of each cycle.
            animator.addUpdateListener((animation) -> {
                pulseButton(btnYes, animation);
            });
            animator.setDuration(2000);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();

            // 取消按钮
            cancelView = view.findViewById(R.id.tv_cancel);
            cancelView.setOnClickListener(this::onCancelClicked);
        }

        @Override
        public void onDestroyView() {
            // Stops the infinitely repeating animator so it does not keep updating a button whose
            // view is gone.
            animator.cancel();
            super.onDestroyView();
        }

        /**
         * In free-try mode confirming marks the guide unlocked and closes it at once. In pre-guide
         * mode closing waits for the ad to finish.
         */
        private void onConfirmClicked(View view) {
            if (preGuild) {
                showUnlockAd();
            } else {
                unlocked = true;
                close();
            }
            // 汇报统计事件
            int action = toStatCode(guildType);
            if (preGuild) {
                AnalyticsReporter.reportMainVideoGuideAction(action);
            } else {
                AnalyticsReporter.reportMainOtherGuideAction(action);
            }
        }

        /*
        *   动画值在 0~0.15 时从1放大到1.06, 在 0.15~0.3 时恢复到1, 其余时为1
        *   计算后调用 button的setScaleX()/setScaleY()
        * */
        private static void pulseButton(Button buttonView, ValueAnimator animator) {
            // Worked values: 0.075 gives 1 + 0.5 × 0.06 = 1.03, 0.15 gives the peak of 1.06, 0.225
            // gives 1.03 again and 0.3 returns to 1. Above 0.3 the scale stays 1 until the cycle
            // restarts.
            float animationValue = (float) animator.getAnimatedValue();
            float scaleValue = 1f;
            if (animationValue > 0f && animationValue <= 0.15) {
                scaleValue = (float) (1. + animationValue / 0.15 * 0.06);
            } else if (animationValue > 0.15 && animationValue <= 0.3) {
                scaleValue = (float) (1. + (0.15 - (animationValue - 0.15)) / 0.15 * 0.06);
            }
            buttonView.setScaleX(scaleValue);
            buttonView.setScaleY(scaleValue);
        }

        /**
         * Releases the ad preloaded in onCreate and leaves unlocked false, so the dismiss listener
         * falls back to the click guide.
         */
        private void onCancelClicked(View view) {
            UnlockVIPFilterAd.getAdPosition(adEntrance).release();
            unlocked = false;
            close();
            // 汇报统计事件
            int action = toStatCode(guildType);
            if (preGuild) {
                AnalyticsReporter.reportMainVideoGuideClose(action);
            } else {
                AnalyticsReporter.reportMainOtherGuideClose(action);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Makes the window transparent, undimmed and full screen, and ignores touches outside
            // it, so only the buttons inside the layout end the guide.
            if (getShowsDialog()) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.dimAmount = 0;
                    window.setAttributes(params);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                }
                getDialog().setCanceledOnTouchOutside(false);
            }

            // The cancel option stays hidden for 2700 ms, then fades in over 300 ms. Because this
            // runs in onStart, each restart of the dialog hides it and starts the delay again.
            cancelView.setVisibility(View.GONE);
            cancelView.postDelayed(this::fadeInCancel, 2700);

            // 汇报统计事件
            int action = toStatCode(guildType);
            if (preGuild) {
                AnalyticsReporter.reportMainVideoGuideShow(action);
            } else {
                AnalyticsReporter.reportMainOtherGuideShow(action);
            }
        }

        /*
        *   使用动画的效果显示 TextView
        * */
        private void fadeInCancel() {
            // Alpha is set to 0 before the view is animated back to 1, so it does not flash at
            // full opacity first.
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setAlpha(0f);
            cancelView.animate().alpha(1f).setDuration(300).start();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // 汇报统计事件
            if (unlocked) {
                // A success event is reported only for an unlocked pre-guide. Free tries report
                // nothing here.
                int action = toStatCode(guildType);
                if (preGuild) {
                    AnalyticsReporter.reportMainVideoGuideSuccess(action);
                }
            }
        }

        private void showUnlockAd() {
            // When tryShow returns false, the user sees a toast asking them to wait for the video.
            // unlocked stays false and the dialog stays open.
            if (!UnlockVIPFilterAd.tryShow(getActivity(), adEntrance, new AdRequester.AdRequestCallback() {
                @Override
                public void onAdFailed(AdRequester requester, AdLoadError loadError) {
                    // After a load failure the slot is released and tryShow is called again with
                    // this same callback, so the retries continue until an attempt succeeds.
                    UnlockVIPFilterAd.getAdPosition(adEntrance).release();
                    // 继续尝试展示视频广告
                    UnlockVIPFilterAd.tryShow(getActivity(), adEntrance, this);
                }

                @Override
                public void onAdFinished(AdRequester requester) {
                    // 广告结束
                    UnlockVIPFilterAd.getAdPosition(adEntrance).release();
                    // Setting unlocked before close() means the presenter's dismiss listener sees
                    // the ad as watched and goes to the launch flow.
                    unlocked = true;
                    close();
                }
            })) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.pre_unlock_video_wait_for_download, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Transparent full-screen overlay that spotlights the home view tagged for this guide type. A
     * tap on the highlighted area sets selectedType, which the presenter reads on dismissal.
     */
    public static class ClickGuildDialog extends CommonDialog {
        private Rect markerRect;
        private Point animalPoint;
        private ClickGuildView guidView;
        private int guildType = 0;
        /**
         * This stays null unless the user confirms through onMaskClicked, so a close from any
         * other path launches nothing.
         */
        public Integer selectedType = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                // The rect and point are kept only to pass them on to setMaskView.
                guildType = args.getInt("GuildType");
                markerRect = args.getParcelable("MarginRect");
                animalPoint = args.getParcelable("AnimalPoint");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is built in code, and the view fills the dialog so its screen position
            // can be used as the origin for the spotlight.
            guidView = new ClickGuildView(inflater.getContext());
            guidView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            guidView.setOnClickMaskListener(this::onMaskClicked);
            return guidView;
        }

        /**
         * Sets selectedType to guildType on a yes tap and to null otherwise, then closes in both
         * cases.
         */
        private void onMaskClicked(boolean yes) {
            selectedType = yes ? guildType : null;
            close();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // 汇报统计事件
            int action = toStatCode(guildType);
            // The statistics code comes from toStatCode, so type 3 is reported as 1.
            AnalyticsReporter.reportMainFuncClickGuideShow(action);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Same window setup as PreGuildDialog: transparent, undimmed, full screen, and not
            // cancelled by outside touches.
            if (getShowsDialog()) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.dimAmount = 0;
                    window.setAttributes(params);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                }
                getDialog().setCanceledOnTouchOutside(false);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Waits for the guide view's first layout pass so that its screen location is known
            // before the target is measured.
            guidView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the target search runs once per resume and
                    // not on every later layout.
                    guidView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The extra 500 ms gives the home content time to settle before positions are
                    // read.
                    guidView.postDelayed(this::onLayoutSettled, 500);
                }

                private void onLayoutSettled() {
                    locateGuideTarget();
                }
            });
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // 汇报统计事件
            int action = toStatCode(guildType);
            if (selectedType != null) {
                AnalyticsReporter.reportMainFuncClickGuideAction(action);
            } else {
                AnalyticsReporter.reportMainFuncClickGuideCancel(action);
            }
        }

        /*
        *   找到所有的需要聚光灯显示的对象
        * */
        private void locateGuideTarget() {
            // Searches the host activity's window, not the dialog's, because the tagged target
            // views live on the home screen.
            ArrayList<View> container = new ArrayList<>();
            Window window = requireActivity().getWindow();
            if (window != null) {
                collectTaggedViews((ViewGroup) window.getDecorView(), container);
            }

            // With no tagged views at all, the guide closes with selectedType still null.
            if (container.isEmpty()) {
                LogUtils.d("HomeGuildPresenter", " 点击引导 : 无法查找到对应控件在屏幕上的位置");
                close();
            } else {
                showMaskAt(container);
            }
        }

        /**
         * Picks the first collected view whose id_click_guild tag equals either the type's GIF
         * resource id or the type number itself, then places the spotlight over it.
         */
        private void showMaskAt(ArrayList<View> container) {
            int searchTag = 0;
            int tipsDesc = 0;
            switch (guildType) {
                case 3:
                    searchTag = R.mipmap.gif_home_figure;
                    tipsDesc = R.string.tips_function_figure;
                    break;
                case 1:
                    searchTag = R.mipmap.gif_home_old_banner;
                    tipsDesc = R.string.tips_function_old;
                    break;
                case 2:
                    searchTag = R.mipmap.gif_home_cartoon;
                    tipsDesc = R.string.tips_function_filter;
                    break;
            }

            View targetView = null;
            for (View v : container) {
                Integer tag = (Integer) v.getTag(R.id.id_click_guild);
                // The Integer tag is unboxed for the comparison. Each view in the list has a
                // non-null tag because collectTaggedViews only adds those.
                if (tag == searchTag || tag == guildType) {
                    targetView = v;
                    break;
                }
            }
            if (targetView == null) {
                LogUtils.d("HomeGuildPresenter", " 点击引导 : 无法在控件列表中找到目标控件");
                close();
                return;
            }

            LogUtils.d("HomeGuildPresenter", " 点击引导 : 成功找到目标控件");
            // 设置遮盖区域的提示信息
            guidView.setMaskTips(getString(tipsDesc));
            // 控件在引导窗口中的位置
            Point maskPos = new Point();
            // The target's screen position minus the guide view's screen position gives
            // coordinates local to the guide view. For example, a target at (40, 600) with the
            // guide view at (0, 72) gives (40, 528).
            int[] pos = new int[2];
            // 控件的左上角在屏幕的位置
            targetView.getLocationOnScreen(pos);
            maskPos.x = pos[0];
            maskPos.y = pos[1];

            // 获取容器引导窗口的左上角在屏幕的位置
            guidView.getLocationOnScreen(pos);
            // 控件的左上角在引导窗口的位置
            maskPos.x -= pos[0];
            maskPos.y -= pos[1];

            // 聚光灯类型的挖空遮盖区域
            guidView.setMaskView(maskPos.x, maskPos.y, targetView.getWidth(), targetView.getHeight(), markerRect, animalPoint, DensityUtils.dp2px(10));
        }

        /**
         * Depth-first collection. A tagged view is added and its children are not searched, while
         * untagged ViewGroups are searched further.
         */
        private void collectTaggedViews(ViewGroup container, ArrayList<View> taggedViews) {
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = container.getChildAt(i);
                if (child.getTag(R.id.id_click_guild) != null) {
                    taggedViews.add(child);
                } else if (child instanceof ViewGroup) {
                    collectTaggedViews((ViewGroup) child, taggedViews);
                }
            }
        }
    }

    /**
     * Log label for the function numbering used by onFunctionRunEvent, in which 1 and 2 are
     * swapped compared with getGuildTypeLabel.
     */
    private static String getFunctionLabel(int type) {
        switch (type) {
            case 1:
                return "幻彩滤镜";
            case 2:
                return "变老相机";
            case 3:
                return "抠图";
        }

        return "未知类型";
    }

    /**
     * Converts a guide type into the function numbering: 1 becomes 2, 2 becomes 1, and 3 stays 3.
     * Any other value gives -1.
     */
    private static int toRecordSlot(int preGuildType) {
        switch (preGuildType) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
        }

        return -1;
    }

    /**
     * Log label for guide types, matching the numbering of buyTagTypes and the dialogs' switches.
     */
    private static String getGuildTypeLabel(int type) {
        switch (type) {
            case 1:
                return "变老相机";
            case 2:
                return "幻彩滤镜";
            case 3:
                return "抠图";
        }

        return "未知类型";
    }

    /*
    * 将引导类型转成对应上报的统计数值
    * */
    private static int toStatCode(int type) {
        // Mapping used by both dialogs: 1 becomes 2, 2 becomes 3, 3 becomes 1, and any other type
        // becomes 0.
        switch (type) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 1;
            default:
                return 0;
        }
    }
}
