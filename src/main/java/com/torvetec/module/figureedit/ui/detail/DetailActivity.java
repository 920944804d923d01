/*
 * Shows one template's detail page, chosen by the integer id passed to launch, and moves it from
 * locked to unlocked before the user can pick a photo. A tap on the action text is routed first by
 * the unlocked flag and then by the template's VIP-only flag. VIP-only templates go through the
 * presenter's unlock flow, and other templates open MaskDialog, whose 2000 ms progress run ends in
 * onVipUnlocked. Once the page is unlocked, the same tap asks the presenter to pick an image with
 * request code 499. The returned Uri goes to the editor with request code 500, and the editor's
 * result codes are passed back to this page's caller through finishWithResult.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.Group;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.Target;
import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.figureedit.ojb.IImageMould;
import com.torvetec.module.figureedit.view.MaskPreviewTransformation;
import com.torvetec.module.framework.base.presenter.IBasePresenter;
import com.torvetec.module.framework.image.ImageLoader;

/**
 * 剪影模板详情页。
 * <p>
 * 页面展示模板预览、锁定状态文案、VIP 角标与底部/蒙层广告，
 * 并提供选图进入编辑页的入口。
 * <p>
 * 这层类里注意区分两种生命周期：
 * 1. Activity 级别生命周期，负责页面初始化、广告挂载；
 * 2. MaskDialog 级别生命周期，负责蒙层自身的进度推进和蒙层广告展示。
 */
public class DetailActivity extends CommonActivity {
    /**
     * The value -1 means no id was given. Every lifecycle override, initViews and initListeners
     * return early through isInvalid while it stays -1, so views and the template are never
     * touched on that path.
     */
    private int mouldId = -1;
    /**
     * Built in initData from 4 dp converted to pixels, so it stays null until initData has run.
     */
    private RoundedCorners cornerTransform;
    private ImageView previewImage;
    private ImageView vipMarkImage;
    private TextView prepareTips;
    private TextView tips;
    private TextView actionText;
    /**
     * Set in initMould from the presenter. It is null when the id has no template, and in that
     * case initMould finishes the page.
     */
    private FigureModel mould;
    /**
     * Replaced on each showMask, so dismissMask acts only on the latest instance.
     */
    private MaskDialog maskDialog;
    private ViewGroup bottomAdContainer;
    /* 模板是否已解锁 */
    private boolean unlocked = false;
    /** 解锁后是否需要在 onResume 时播放 VIP 角标的隐藏动画。 */
    private boolean pendingVipAnimation = false;
    /**
     * Limits the VIP mark fade to a single run. Once it is set, refreshViewState no longer arms
     * pendingVipAnimation, and onResume skips the fade.
     */
    private boolean vipAnimationPlayed = false;
    /**
     * Posted from onStart with a 1000 ms delay and removed in onStop, so a show event is sent only
     * when the page stays started for that long.
     */
    private Runnable stateCheckRunnable = this::reportState;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared by onCloseClick, requestUnlock and requestPickImage, so a tap on any one of them
     * blocks all three for 500 ms. The starting value of -1 lets the first tap through.
     */
    private long lastClickTime = -1;

    //屏幕尺寸
    private Point screenSize = new Point();

    @Override
    public IBasePresenter providePresenter() {
        return createPresenter();
    }

    /**
     * The lifecycle is checked again because this runs a second after it was posted. It reads
     * unlocked at run time, so an unlock during that second reports the done event instead of the
     * detail event.
     */
    private void reportState() {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (unlocked) {
                AnalyticsReporter.reportCutDoneShow();
            } else {
                AnalyticsReporter.reportCutDetailShow();
            }
        }
    }

    /**
     * 跳转到剪影模板配置页面
     * @param context 上下文
     * @param mouldId 模板 id
     * @param requestCode 请求码
     * @return true 可以跳转, false 不能跳转
     */
    public static boolean launch(Activity context, int mouldId, int requestCode) {
        // Uses the same -1 sentinel that initData checks. Returning false lets the caller react
        // instead of opening a page that would close itself at once.
        if (mouldId == -1) {
            return false;
        }
        Intent intent = new Intent(context, DetailActivity.class);
        // This key must match the one read in initData.
        intent.putExtra("mouldID", mouldId);
        context.startActivityForResult(intent, requestCode);
        return true;
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {
        controller.getLeftButton().setOnClickListener(this::onCloseClick);
    }

    /**
     * Taps at 1000 ms and 1400 ms give only one close, because 400 <= 500.
     */
    private void onCloseClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime <= 500) {
            return;
        }
        lastClickTime = now;
        // Reports the back event and finishes with 11, the same result the system back key gives.
        finishWithResult(true, 11);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mouldId = getIntent().getIntExtra("mouldID", -1);
        // A missing extra falls back to -1, which closes the page with result 12 and no back
        // report.
        if (mouldId == -1) {
            showToast(getString(R.string.unknown_mould));
            finishWithResult(false, 12);
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        /*预览图的圆角半径*/
        int radius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        cornerTransform = new RoundedCorners(radius);
        loadScreenSize();//加载屏幕的尺寸
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_figure_detail;
    }

    @Override
    public void initViews() {
        // The view lookups are skipped for a missing id, and the page is already finishing.
        if (isInvalid()) return;

        previewImage = findViewById(R.id.iv_preview);
        vipMarkImage = findViewById(R.id.iv_vip_mark);
        prepareTips = findViewById(R.id.tv_tips_prepare);
        tips = findViewById(R.id.tv_tips);
        actionText = findViewById(R.id.tv_config);
        bottomAdContainer = findViewById(R.id.fl_bottom_ad_container);
    }

    @Override
    public void initListeners() {
        if (isInvalid()) return;
        //点击事件
        actionText.setOnClickListener(this::onConfigClick);
    }

    /**
     * Each branch reports its own action event before acting. Locked templates split on VIP-only,
     * so only non-VIP templates reach the progress mask.
     */
    private void onConfigClick(View v) {
        if (unlocked) {
            AnalyticsReporter.reportCutDoneAction();
            requestPickImage();
        } else {
            AnalyticsReporter.reportCutDetailAction();
            if (mould.isVipOnly()) {
                requestUnlock();
            } else {
                showMask();
            }
        }
    }

    public DetailPresenter createPresenter() {
        return new DetailPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early for a missing id so that initMould never looks up template -1.
        if (isInvalid()) return;

        initMould();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isInvalid()) return;
        /* 延时一秒统计打点 */
        handler.postDelayed(stateCheckRunnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isInvalid()) return;

        // Stopping within the first second cancels the pending report, so a short visit sends no
        // show event.
        handler.removeCallbacks(stateCheckRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInvalid()) return;
        // 在 resume 时播放 VIP 角标隐藏动画，只播放一次。
        if (pendingVipAnimation && !vipAnimationPlayed) {
            // Both flags are set before the fade runs, so a second resume cannot replay it.
            pendingVipAnimation = false;
            vipAnimationPlayed = true;
            playVipHideAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isInvalid()) return;
        // 离开当前页面时主动关闭蒙层。
        dismissMask();
    }

    /* 处理系统相册选图与编辑页的返回结果 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 499 is the code requestPickImage passes. Only an OK result with a non-null Uri goes
            // on to the editor, and a cancelled pick leaves the page as it was.
            case 499 /*系统相册选中照片的回调*/:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        ((DetailPresenter) presenter).openEditor(mould.getId(), uri, 500);
                    }
                }
                break;
            // 500 is the editor request code. Codes 11 and 10 are forwarded to this page's caller
            // without a back report, code 12 keeps the page open and shows a toast, and any other
            // code is ignored.
            case 500:
                switch (resultCode) {
                    case 11:
                        finishWithResult(false, 11);
                        break;
                    case 10:
                        finishWithResult(false, 10);
                        break;
                    case 12:
                        Toast.makeText(this, R.string.figure_progress_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Acts like the close button but without the 500 ms debounce.
        finishWithResult(true, 11);
    }

    /*模板解锁成功后调用*/
    public void onVipUnlocked() {
        unlocked = true;
        if (mould.isVipOnly()) {
            mould.lock();
        }
        updateViews();
        // When the page is not started, the show event is left to reportState, which reads
        // unlocked as true on the next start.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            AnalyticsReporter.reportCutDoneShow();
        }
    }

    /*模板 id 是否无效*/
    private boolean isInvalid() {
        return mouldId == -1;
    }

    private void initMould() {
        mould = ((DetailPresenter) presenter).loadMould(mouldId);
        // With no template the page closes as it does without an id, but the bottom banner is
        // still requested.
        if (mould != null) {
            loadPreview(previewImage);
            updateViews();
        } else {
            showToast(getString(R.string.unknown_mould));
            finishWithResult(false, 12);
        }
        // 显示底部横幅广告
        ((DetailPresenter) presenter).showBottomBanner(bottomAdContainer);
    }

    private void updateViews() {
        refreshViewState();
    }

    private void loadPreview(ImageView image) {
        // A null URL leaves the image unloaded and its layout params untouched.
        Object previewSrc = mould.getListUrl();
        if (previewSrc == null) return;
        loadScreenSize();
        ViewGroup.LayoutParams params = image.getLayoutParams();
        IImageMould.RatioType type = mould.getRatioType();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int marginDp;
        // The preview width is the screen width minus the margin on both sides. For example, at
        // 1080 px and density 3, VERTICAL uses 72 dp = 216 px, giving 1080 - 432 = 648 px.
        switch (type) {
            case SQUARE:
                marginDp = 56;
                break;
            case VERTICAL:
                marginDp = 72;
                break;
            case HORIZONTAL:
                marginDp = 24;
                break;
            default:
                marginDp = 0;
        }
        // The width comes from the display metrics, not from screenSize.
        int width = getResources().getDisplayMetrics().widthPixels;
        params.width = (int) (width - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, displayMetrics) * 2.f);
        // WRAP_CONTENT lets the height follow the loaded image's aspect ratio.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        image.setLayoutParams(params);
        // Decoded in ARGB_8888, and cornerTransform from initData runs after FitCenter.
        ImageLoader.with(this).load(previewSrc).format(DecodeFormat.PREFER_ARGB_8888).override(Target.SIZE_ORIGINAL).
                transforms(new Transformation[]{new FitCenter(), cornerTransform}).dontAnimate().into(image);
    }

    /**
     * 根据最新的 unlocked 状态刷新页面文案与按钮。
     * <p>
     * 解锁成功后把提示文案切换为“已准备完成”，并把主按钮文案切到“立即使用”；
     * 未解锁时则根据当前模板是否仍需解锁，决定是否显示解锁提示与 VIP 角标。
     */
    private void refreshViewState() {
        // The unlocked branch does not change the VIP mark's visibility. It only decides whether a
        // fade is needed.
        if (unlocked) {
            prepareTips.setVisibility(View.VISIBLE);
            tips.setText(R.string.prepared_and_use);
            tips.setVisibility(View.VISIBLE);
            actionText.setText(R.string.use_now);
            // Only an unlocked refresh before the first fade can arm it, and a mark that is
            // already hidden arms nothing.
            if (!vipAnimationPlayed) {
                /* 解锁后模板有 VIP 角标展示，需要播放隐藏动画 */
                pendingVipAnimation = vipMarkImage.getVisibility() == View.VISIBLE;
            }
        } else {
            // For a template that is not VIP-only, the tip text and VIP mark are hidden, leaving
            // just the action button.
            prepareTips.setVisibility(View.GONE);
            if (mould.isVipOnly()) {
                /* 未解锁 */
                tips.setText(R.string.video_to_unlock);
                tips.setVisibility(View.VISIBLE);
                vipMarkImage.setVisibility(View.VISIBLE);
            } else {
                prepareTips.setVisibility(View.GONE);
                tips.setVisibility(View.GONE);
                vipMarkImage.setVisibility(View.GONE);
            }
        }
    }

    /*播放VIP marker 隐藏动画*/
    private void playVipHideAnimation() {
        LogUtils.i("DetailActivity", "播放Vip隐藏动画");
        // Fades the mark from fully opaque to transparent in one second. setFillAfter keeps it
        // transparent even though its visibility stays VISIBLE.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        vipMarkImage.startAnimation(alphaAnimation);
    }

    /*加载屏幕的尺寸*/
    @SuppressWarnings("all")
    private void loadScreenSize() {
        // The display is queried only while either dimension is still zero, and later calls reuse
        // the stored size.
        if (screenSize.x == 0 || screenSize.y == 0) {
            getWindowManager().getDefaultDisplay().getSize(screenSize);
        }
    }

    /*返回设置结果，以供调用逻辑处理*/
    private void finishWithResult(boolean reportBack, int result) {
        // Only the close button and the back key pass true. Invalid ids and editor results close
        // the page without a back report.
        if (reportBack) {
            if (unlocked) {
                AnalyticsReporter.reportCutDoneBack();
            } else {
                AnalyticsReporter.reportCutDetailBack();
            }
        }
        // No Intent is attached, so the caller receives only the result code.
        setResult(result, null);
        finish();
    }


    //====================================广告处理板块================================================
    /**请求解锁模板*/
    private void requestUnlock() {
        // Uses the same shared debounce as close and pick.
        long now = System.currentTimeMillis();
        if (now - lastClickTime <= 500) {
            return;
        }
        lastClickTime = now;

        ((DetailPresenter) presenter).onUnlockRequested();
    }

    /*显示蒙层*/
    private void showMask() {
        // The previous mask is closed before a new one is built, so no more than one mask is shown
        // by this page.
        dismissMask();
        maskDialog = new MaskDialog();
        if (!isFinishing() && !maskDialog.isShowing()) {
            maskDialog.showDialog(this);
        }
    }

    /*销毁蒙层对话框*/
    private void dismissMask() {
        if (maskDialog != null && maskDialog.isShowing()) {
            maskDialog.dismissDialog();
        }
    }

    /*请求系统图库调用*/
    private void requestPickImage() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime <= 500) {
            return;
        }
        lastClickTime = now;
        // 由 presenter 决定是否先展示插屏广告，再拉起系统相册。
        ((DetailPresenter) presenter).pickImageWithAd(499);
    }

    /**
     * 详情页上的蒙层对话框。
     * <p>
     * 带进度条与蒙层广告：进度走完后通知 Activity 把当前模板标记为已解锁并刷新页面状态。
     */
    public static class MaskDialog extends CommonDialog {
        /**
         * Looked up in onViewCreated, so it is null until the view exists.
         */
        private ProgressBar progressBar;
        private Group maskGroup;
        /*进度总时长（毫秒）*/
        private long durationMs = 2000;
        /*进度条是否正在推进*/
        private boolean running = false;
        /*进度是否已经走完*/
        private boolean finished = false;
        /*进度更新*/
        private Runnable progressTicker = new Runnable() {
            @Override
            public void run() {
                if (!running) return;
                long progress = progressBar.getProgress();
                if (progress < durationMs) {
                    progressBar.setProgress((int) (progress + 16));
                } else {
                    finished = true;
                    onProgressComplete();
                }
                if (!finished) {
                    progressBar.postDelayed(this, 16);
                } else {
                    running = false;
                }
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Cancelable lets back close the mask, while the key listener only reports the event.
            setCancelable(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // 监听返回键用于打点
            getDialog().setOnKeyListener(MaskDialog::onDialogKey);
            return inflater.inflate(R.layout.layout_figure_detail_mask, container, false);
        }

        private static boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                AnalyticsReporter.reportCutSourceDownloadBack();
            }
            // Returning false leaves the back key to the dialog's normal handling, so the mask
            // still closes.
            return false;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            progressBar = view.findViewById(R.id.progress_mask);
            maskGroup = view.findViewById(R.id.group_mask);
            final ImageView preview = view.findViewById(R.id.iv_preview);
            // 在绘制前把预览图修正成正方形。
            preview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the squaring runs once. Returning false
                    // cancels this draw so the next pass uses the new size.
                    preview.getViewTreeObserver().removeOnPreDrawListener(this);
                    ViewGroup.LayoutParams params = preview.getLayoutParams();
                    // Both sides take the measured width, so the preview becomes square at the
                    // width the layout gave it.
                    params.width = params.height = preview.getMeasuredWidth();
                    preview.setLayoutParams(params);
                    return false;
                }
            });

            // The template preview and mask banner are loaded only when the host is a
            // DetailActivity.
            FragmentActivity activity = getActivity();
            if (activity instanceof DetailActivity) {
                DetailActivity detailActivity = (DetailActivity) activity;
                ImageLoader.with(detailActivity).load(detailActivity.mould.getListUrl()).
                        format(DecodeFormat.PREFER_ARGB_8888).transform(new MaskPreviewTransformation()).dontAnimate().into(preview);

                FrameLayout frameLayout = view.findViewById(R.id.fl_mask_ad_container);
                ((DetailPresenter) detailActivity.presenter).showMaskBanner(frameLayout);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // When shown as a dialog, the window gets no dim, a transparent background,
            // full-screen size and no decor padding, so the mask layout covers the whole page.
            // Touching outside does not close it.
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

            // Runs on every start. Because onStop resets the bar to zero, coming back from the
            // background restarts the 2000 ms run.
            startProgress();
            AnalyticsReporter.reportCutSourceDownloadShow();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Stopping also hides the mask banner, so the ad is not left showing behind a hidden
            // dialog.
            stopProgress();
            FragmentActivity activity = getActivity();
            if (activity instanceof DetailActivity) {
                ((DetailPresenter) ((DetailActivity) activity).presenter).hideMaskBanner();
            }
        }

        private void startProgress() {
            // The running check stops the ticker from being posted twice, which would advance the
            // bar at double speed.
            if (progressBar != null && !running) {
                progressBar.setProgress(0);
                progressBar.setMax((int) durationMs);
                running = true;
                progressBar.post(progressTicker);
            }
        }

        private void stopProgress() {
            if (progressBar != null && running) {
                running = false;
                progressBar.removeCallbacks(progressTicker);
                // The bar is reset to zero so a later startProgress begins from an empty bar.
                progressBar.setProgress(0);
            }
        }

        private void onProgressComplete() {
            // Only the mask group is hidden and the dialog stays open. The unlock itself is handed
            // to the host page.
            maskGroup.setVisibility(View.GONE);
            FragmentActivity activity = getActivity();
            if (activity instanceof DetailActivity) {
                ((DetailActivity) activity).onVipUnlocked();
            }
        }
    }
}
