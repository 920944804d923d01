/*
 * Hosts a photo filter screen: the picture from the launching intent is shown at full size, two
 * horizontal lists pick a filter group and a filter, and the chosen filter is rendered onto the
 * picture through the image loader with a FilterTransformation. FilterPresenter supplies the
 * groups and each group's filters through onCatalogsLoaded and onCatalogFiltersLoaded, while both
 * adapters read the shared catalogs list and the selected indices. For a non-VIP user, a filter
 * other than the first that is not at level 777 goes through an unlock dialog and a rewarded ad
 * before applyFilter runs. Archive filters are downloaded first, and a tap on one is parked until
 * extraction completes. Confirming saves the shown bitmap and returns its Uri to the caller, and a
 * long press offers share, gallery save and wallpaper actions.
 */
package com.torvetec.module.photoedit.filter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenor.ad.bean.BaseAdBean;
import com.calnenor.ad.commerce.EditInterceptAd;
import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.common.ad.AdListener;
import com.torvetec.module.common.ad.reward.unlock.UnlockPayAd;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.dialog.BottomSheetListDialog;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.dialog.reward.RewardModelType;
import com.torvetec.module.common.download.DownloadTask.DownloadListener;
import com.torvetec.module.common.event.EventManager;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.util.BitmapSaver;
import com.torvetec.module.common.util.NetworkUtils;
import com.torvetec.module.common.util.ShareUtil;
import com.torvetec.module.common.util.WallpaperUtil;
import com.torvetec.module.common.util.toast.ToastUtil;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.image.glide.GlideRequest;
import com.torvetec.module.framework.util.DensityUtils;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.ad.EditDoneAd;
import com.torvetec.module.photoedit.ad.FilterBannerAd;
import com.torvetec.module.photoedit.filter.processor.FilterGroup;
import com.torvetec.module.photoedit.filter.processor.FilterProcessor;
import com.torvetec.module.photoedit.filter.processor.FilterTransformation;
import com.torvetec.module.photoedit.filter.processor.OriginalFilterProcessor;
import com.torvetec.module.photoedit.filter.processor.UriFilterProcessor;
import com.torvetec.module.photoedit.filter.processor.age.LocalAgeFilter;
import com.torvetec.module.photoedit.filter.processor.resource.ZipDownloadProcessor;
import com.torvetec.module.photoedit.filter.processor.event.FilterFailedEvent;
import com.torvetec.module.photoedit.filter.processor.gpu.GpuImageProcessor;
import com.torvetec.module.figureedit.ui.other.CacheCleaner;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FilterActivity extends CommonActivity
        implements AdListener, DialogFragmentInterface.OnDialogClickListener {
    /**
     * Intent extra keys: start, startAutoEnter and startOldFaceFilter write them and initData
     * reads them back, so a key renamed on one side only falls back to the defaults there (null
     * Uri, 0, false).
     */
    private static final String EXTRA_URI = "filterActivity_key_uri";
    private static final String EXTRA_FROM_SOURCE = "filterActivity_key_from";
    private static final String EXTRA_AUTO_ENTER = "filterActivity_key_auto_enter";
    private static final String EXTRA_GO_OLD_FACE_FILTER = "filterActivity_go_old_face_filter";
    private static final String EXTRA_PRE_UNLOCK = "pre_unlock";

    private static final String TAG = "FilterActivity";
    /**
     * Source picture. Every filtered render reloads it from here, so a filter applies to the
     * original and never stacks on a previous result.
     */
    private Uri imageUri;
    /**
     * Entry code from the launcher, used only for analytics in initData; 0 when the extra is
     * absent.
     */
    private int sourceFrom;
    private ImageView filterImage;
    /**
     * Overlay shown while a render is in flight. Its visibility doubles as a busy flag that
     * onSaveClick and onFilterClick check.
     */
    private FrameLayout loadingLayout;
    /**
     * Banner ad container; removeBannerAd keeps its filter_banner_bg child.
     */
    private FrameLayout bannerAdLayout;
    private RecyclerView catalogueView; // 滤镜分类列表
    private RecyclerView filterSelector; // 选择滤镜列表
    /**
     * The same list instance lives for the whole activity. onCatalogsLoaded clears and refills it
     * instead of replacing it, because both adapters read it directly.
     */
    private List<FilterGroup> catalogs; // 滤镜分类列表
    /**
     * The applied indices describe what is rendered on the picture and are what saveAndReturn
     * reports. They change only in applyFilter and start at 0, 0.
     */
    private int appliedCatalog, appliedFilter; // 应用的滤镜索引
    /**
     * The selected indices drive what the lists highlight and which group FilterAdapter shows.
     * selectedFilter becomes -1 when the highlighted group is not the one whose filter is applied.
     */
    private int selectedCatalog, selectedFilter; // 当前选择的索引

    private CatalogAdapter catalogAdapter;
    private FilterAdapter filterAdapter;
    /**
     * True when launched by startAutoEnter or startOldFaceFilter. It picks the exit dialog message
     * and, together with oldFaceFilter, whether leaving goes through EditInterceptAd.
     */
    private boolean autoEnter = false;

    /**
     * Set only by startOldFaceFilter. It makes onCatalogsLoaded open the "变老" group and limits
     * preUnlock to that group's first five filters.
     */
    private boolean oldFaceFilter = false;

    /**
     * When true, onCatalogFiltersLoaded raises some filters of a freshly loaded group to level
     * 777, so they apply without the unlock dialog.
     */
    private boolean preUnlock = false;

    /**
     * Each layout switches between loading, error and content for one of the two lists; tapping
     * its error view retries through the listeners set in initListeners.
     */
    private MultiStateLayout catalogueStateLayout;
    private MultiStateLayout filterStateLayout;

    /**
     * Raised by FilterFailedEvent. It lets a tap on the already selected filter run it again once
     * instead of being ignored.
     */
    private boolean filterFailed = false;

    /**
     * Last custom toast, kept so that the next one and onDestroy can cancel it.
     */
    private Toast toast;

    @Override
    public BasePresenter providePresenter() {
        // Delegates to createPresenter, which needs imageUri already read from the intent.
        return createPresenter();
    }

    /**
     * Carries only the picture. Callers that use this directly leave the source, auto-enter and
     * unlock flags at their defaults.
     */
    public static Intent createIntent(Activity context, Uri imageUri) {
        Intent result = new Intent(context, FilterActivity.class);
        result.putExtra(EXTRA_URI, imageUri);
        return result;
    }

    /**
     * Starts the S3 transfer utility's TransferService alongside the screen; each start method
     * calls it right after launching the activity.
     */
    private static void startTransferService(Activity context) {
        Intent transferService = new Intent(context, TransferService.class);
        context.startService(transferService);
    }

    /**
     * Launches for a result. saveAndReturn sets RESULT_OK with the saved Uri and an is_use_vip
     * flag, or RESULT_CANCELED when the save fails.
     */
    public static void start(Activity context, Uri imageUri, int sourceFrom, int requestCode) {
        Intent intent = createIntent(context, imageUri);
        intent.putExtra(EXTRA_FROM_SOURCE, sourceFrom);
        context.startActivityForResult(intent, requestCode);
        startTransferService(context);
    }

    /**
     * Same as start, but marks the screen as auto-entered, which changes the exit message, the
     * analytics source and the exit path through an intercept ad. preUnlock lets every filter of
     * the first group apply without unlocking.
     */
    public static void startAutoEnter(Activity context, Uri imageUri, int sourceFrom, int requestCode, boolean preUnlock) {
        Intent intent = createIntent(context, imageUri);
        intent.putExtra(EXTRA_AUTO_ENTER, true);
        intent.putExtra(EXTRA_FROM_SOURCE, sourceFrom);
        intent.putExtra(EXTRA_PRE_UNLOCK, preUnlock);
        context.startActivityForResult(intent, requestCode);
        startTransferService(context);
    }

    /**
     * 跳转滤镜
     */
    public static void startOldFaceFilter(
            Activity context,
            Uri imageUri,
            int sourceFrom,
            int requestCode,
            boolean preUnlock,
            boolean oldFaceFilter) {
        // Also sets the old-face flag, so the screen opens on the "变老" group and preUnlock covers
        // only that group's first five filters.
        Intent intent = createIntent(context, imageUri);
        intent.putExtra(EXTRA_AUTO_ENTER, true);
        intent.putExtra(EXTRA_FROM_SOURCE, sourceFrom);
        intent.putExtra(EXTRA_PRE_UNLOCK, preUnlock);
        intent.putExtra(EXTRA_GO_OLD_FACE_FILTER, oldFaceFilter);
        context.startActivityForResult(intent, requestCode);
        startTransferService(context);
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void initNavigationBar(NavigationBarController controller) {
        // The right title acts as the confirm button and the left button as back; both are wired
        // here, not in initListeners.
        controller.setRightTitle(getString(android.R.string.ok));

        controller.getRightTitle().setOnClickListener(this::onSaveClick);
        controller.getLeftButton().setOnClickListener(this::onBackClick);
    }

    private void onSaveClick(View v) {
        // 编辑完成
        AnalyticsReporter.reportEdSure("1");

        // While a render is in flight the image view holds the downscaled placeholder from
        // applyFilter, so saving is refused until the render settles.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // The pay-unlock ad (shown only when that reward model is enabled) and the EditDoneAd load
        // run after the save has been subscribed, not after it completes.
        saveAndReturn();

        if (RewardModelType.UNLOCK_PAY.getModel().isEnabled()) {
            UnlockPayAd.get(activity, 4).show();
        }

        EditDoneAd.getInstance(activity).load();

    }

    private void onBackClick(View v) {
        showExitDialog();
    }

    private void saveAndReturn() {
        // doFinally runs after either onSuccess or onError, so it dismisses the dialog and
        // finishes the screen whether or not the save worked. The result set inside the observer
        // is what the caller receives.
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(this);
        // Saves the bitmap currently on screen rather than a fresh full render, and the cast
        // requires the image view to hold a BitmapDrawable. Files go into the filterlalalala
        // folder of internal storage under a millisecond timestamp name, and saveToGallery later
        // prunes that folder.
        BitmapSaver.save(this, getFilesDir() + "/filterlalalala",
                "FilterImg_" + System.currentTimeMillis(),
                ((BitmapDrawable) filterImage.getDrawable()).getBitmap())
                .doFinally(() -> finishAfterDialog(loadingDialog))
                .subscribe(new SingleObserver<Uri>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Uri uri) {
                        onUriSaved(uri);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                        ToastUtil.show(getString(R.string.save_failed), 2000);
                        setResult(RESULT_CANCELED);
                    }

                    // A null Uri is handled like an error: a failed-save toast and
                    // RESULT_CANCELED.
                    public void onUriSaved(Uri uri) {
                        if (uri == null) {
                            ToastUtil.show(getString(R.string.save_failed), 2000);
                            setResult(RESULT_CANCELED);
                            return;
                        }
                        Intent retData = new Intent()
                                .setData(uri);

                        // 增加是否使用付费的标记参数
                        FilterProcessor currentFilter = null;
                        // The applied filter is looked up only when groups are loaded and the
                        // applied group has filters. Before any group loads, the result reports no
                        // VIP use.
                        if (catalogs != null && catalogs.size() > 0) {
                            if (catalogs.get(appliedCatalog).getFilterCount() > 0) {
                                currentFilter = catalogs.get(appliedCatalog).getFilter(appliedFilter);
                            }
                        }
                        boolean isUseFireFilter = false;
                        // level等于-1是普通滤镜，其他是付费滤镜
                        if (currentFilter != null && currentFilter.getLevel() != -1) {
                            isUseFireFilter = true;
                        }
                        // A level-777 filter, unlocked by an ad or by preUnlock, also counts as
                        // VIP use here, because only -1 is treated as free.
                        retData.putExtra("is_use_vip", isUseFireFilter);

                        setResult(RESULT_OK, retData);

                    }
                });

    }

    /**
     * Dismisses the loading dialog only if it is still showing, then always finishes.
     */
    private void finishAfterDialog(LoadingDialog loadingDialog) throws Exception {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
        }
        finish();
    }

    /**
     * Auto-entered screens get a different message. The tag "return dialog" is how onDialogClick
     * tells this dialog's buttons apart from the long-press sheet.
     */
    private void showExitDialog() {
        int msgRes = R.string.please_save_your_artwork;
        if (autoEnter) {
            msgRes = R.string.exit_filter_old_from_home_entrance;
        }
        new CommonAlertDialog.Builder()
                .negativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
                .positiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
                .message(getString(msgRes))
                .show(this, "return dialog");
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Creates the catalogs list before anything reads it; the adapters and onCatalogsLoaded
        // use it without null checks.
        catalogs = new ArrayList<>();
        if (getIntent().getParcelableExtra(EXTRA_URI) != null) {
            imageUri = getIntent().getParcelableExtra(EXTRA_URI);
        }

        sourceFrom = getIntent().getIntExtra(EXTRA_FROM_SOURCE, 0);
        autoEnter = getIntent().getBooleanExtra(EXTRA_AUTO_ENTER, false);

        oldFaceFilter = getIntent().getBooleanExtra(EXTRA_GO_OLD_FACE_FILTER, false);

        preUnlock = getIntent().getBooleanExtra(EXTRA_PRE_UNLOCK, false);

        // Filter-screen analytics: an auto entry without the old-face flag reports "3"; otherwise
        // sources 1 and 2 report "1" and "2", and other sources report nothing.
        if (autoEnter && !oldFaceFilter) {
            AnalyticsReporter.reportEdFilterShow("3");
        } else if (sourceFrom == 1 || sourceFrom == 2) {
            AnalyticsReporter.reportEdFilterShow(sourceFrom == 1 ? "1" : "2");
        }

        // Old-face analytics by source: 11 reports "1", 12 reports "4" and 13 reports "5"; any
        // other source reports nothing.
        if (sourceFrom == 11) {
            AnalyticsReporter.reportEdOldShow("1");
        } else if (sourceFrom == 12) {
            AnalyticsReporter.reportEdOldShow("4");
        } else if (sourceFrom == 13) {
            AnalyticsReporter.reportEdOldShow("5");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_filter;
    }

    @Override
    public void initViews() {
        filterImage = findViewById(R.id.filter_gpu_image);

        catalogueView = findViewById(R.id.filer_catalogue);
        // Both lists scroll horizontally, and each adapter reads the shared catalogs list and the
        // selected indices rather than holding its own data.
        catalogueView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        catalogAdapter = new CatalogAdapter();
        catalogueView.setAdapter(catalogAdapter);

        filterSelector = findViewById(R.id.filter_selector);
        filterSelector.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        filterSelector.setAdapter(filterAdapter);
        ((SimpleItemAnimator) filterSelector.getItemAnimator()).setSupportsChangeAnimations(false);

        loadingLayout = findViewById(R.id.filter_loading);
        // Setting a click listener makes the overlay clickable, so while a render runs it swallows
        // taps meant for the views beneath it. The listener itself does nothing.
        loadingLayout.setOnClickListener(FilterActivity::onEmptyClick);

        // Both state layouts get the same treatment: the text tips of the error and loading views
        // are hidden, and the retry and loading icons are resized to 22dp squares.
        final int stateIconSize = DensityUtils.dp2px(22.0F);
        catalogueStateLayout = findViewById(R.id.cl_bottom_container);
        View errTips = catalogueStateLayout.findViewById(R.id.emoji_error_layout_tv_tips);
        errTips.setVisibility(View.GONE);
        View retry = catalogueStateLayout.findViewById(R.id.emoji_error_layout_iv_refresh);
        ViewGroup.LayoutParams retryLp = retry.getLayoutParams();
        retryLp.height = stateIconSize;
        retryLp.width = stateIconSize;
        retry.setLayoutParams(retryLp);
        //错误重试布局设置背景
        catalogueStateLayout.findViewById(R.id.emoji_error_layout)
                .setBackground(null);

        errTips = catalogueStateLayout.findViewById(R.id.common_loading_layout_tv_tips);
        errTips.setVisibility(View.GONE);
        View loading = catalogueStateLayout.findViewById(R.id.common_loading_layout_rv_loading);
        ViewGroup.LayoutParams loadingLp = loading.getLayoutParams();
        loadingLp.height = stateIconSize;
        loadingLp.width = stateIconSize;
        loading.setLayoutParams(loadingLp);

        filterStateLayout = findViewById(R.id.filter_activity_msl_filter_selector);
        errTips = filterStateLayout.findViewById(R.id.emoji_error_layout_tv_tips);
        errTips.setVisibility(View.GONE);
        retry = filterStateLayout.findViewById(R.id.emoji_error_layout_iv_refresh);
        retryLp = retry.getLayoutParams();
        retryLp.height = stateIconSize;
        retryLp.width = stateIconSize;
        retry.setLayoutParams(retryLp);
        //错误重试布局设置背景
        filterStateLayout.findViewById(R.id.emoji_error_layout)
                .setBackground(null);

        errTips = filterStateLayout.findViewById(R.id.common_loading_layout_tv_tips);
        errTips.setVisibility(View.GONE);
        loading = filterStateLayout.findViewById(R.id.common_loading_layout_rv_loading);
        loadingLp = loading.getLayoutParams();
        loadingLp.height = stateIconSize;
        loadingLp.width = stateIconSize;
        loading.setLayoutParams(loadingLp);

        // 先加载原图
        loadFilteredImage(new OriginalFilterProcessor(this), null);

        // The container is kept for removeBannerAd, which strips the ad view when the activity
        // finishes.
        bannerAdLayout = findViewById(R.id.filter_banner_ad);
        FilterBannerAd.getInstance(this).load(false);
    }

    /**
     * EasyPermissions calls this method again once request code 15335 is granted, so one entry
     * point covers both the first tap and the return from the permission prompt.
     */
    @AfterPermissionGranted(15335)
    private void storagePhotoWithRequestPermission() {
        if (EasyPermissions.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            saveToGallery();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.request_storage_permission_for_download),
                    15335, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    private void shareImage() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(this);
        // Writes the current bitmap to the crop folder of internal storage and shares it by file
        // path; onShareResult receives either the Uri or the error.
        BitmapSaver.save(this, getFilesDir() + "/crop",
                "share_" + System.currentTimeMillis(),
                ((BitmapDrawable) filterImage.getDrawable()).getBitmap())
                .doFinally(loadingDialog::dismissDialog)
                .subscribe(this::onShareResult);
    }

    /**
     * Any error shows the set_failed toast and shares nothing.
     */
    private void onShareResult(Uri uri, Throwable throwable) throws Exception {
        if (throwable != null) {
            showToast(getString(R.string.set_failed));
            return;
        }
        ShareUtil.shareImage(this, uri.getPath(),
                getString(R.string.share));
    }

    private void saveToGallery() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(this);
        BitmapSaver.saveToGallery(this, ((BitmapDrawable) filterImage.getDrawable()).getBitmap())
                .doFinally(loadingDialog::dismissDialog)
                .subscribe(this::onSaveResult);
        // Runs keepForOneDay on an io thread for the folder that saveAndReturn writes into; this
        // runs in parallel with the gallery save and does not wait for it.
        Single.just(getFilesDir() + "/filterlalalala")
                .subscribeOn(Schedulers.io())
                .subscribe(FilterActivity::keepForOneDay);
    }

    /**
     * A non-null Uri opens FilterSavedAdActivity with 1 and closes this screen. A null Uri, which
     * is also what arrives on error, only shows a toast.
     */
    private void onSaveResult(Uri uri, Throwable throwable) throws Exception {
        if (uri != null) { // 保存成功
            FilterSavedAdActivity.start(this, 1);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * DateUtils.DAY_IN_MILLIS is 86,400,000 ms, the age handed to CacheCleaner.clearExpired for
     * this path.
     */
    private static void keepForOneDay(String path) throws Exception {
        CacheCleaner.clearExpired(path, DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public void initListeners() {
        // Tapping either error layout retries only its own list: groups through the presenter,
        // filters through refreshFilters.
        catalogueStateLayout.findViewById(R.id.emoji_error_layout)
                .setOnClickListener(this::retryCatalogs);
        filterStateLayout.findViewById(R.id.emoji_error_layout)
                .setOnClickListener(this::retryFilters);
        filterImage.setOnLongClickListener(this::showWallpaperSetting);
    }

    /**
     * A long press on the picture offers what onDialogClick does for "wallpaperSetting".
     */
    private boolean showWallpaperSetting(View v) {
        // The numbers 29, 23, 25, 27 and 26 are the item ids that onDialogClick matches as which,
        // and the tag must equal the string it compares. Returning true consumes the long press.
        new BottomSheetListDialog.Builder()
                .addItem(getString(R.string.share), 29)
                .addItem(getString(R.string.edit_save), 23)
                .addItem(getString(R.string.photoedit_set_wallpaper), 25)
                .addItem(getString(R.string.photoedit_set_lock_screen), 27)
                .addItem(getString(R.string.photoedit_set_both), 26)
                .show(this, "wallpaperSetting");
        return true;
    }

    private static void onEmptyClick(View v) {
    }

    /**
     * Shows loading right after asking the presenter again; onCatalogsLoaded or
     * showCatalogLoadError later moves the layout to content or error.
     */
    private void retryCatalogs(View v) {
        ((FilterPresenter) presenter).loadCatalogs();
        catalogueStateLayout.switchState(MultiStateLayout.STATE_LOADING);
    }

    /**
     * refreshFilters decides whether the selected group still needs loading.
     */
    private void retryFilters(View v) {
        refreshFilters();
    }

    /**
     * The presenter is given the picture's file path from imageUri, so imageUri must already be
     * set.
     */
    public FilterPresenter createPresenter() {
        return new FilterPresenter(this, imageUri.getPath());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing activity drops its banner. releaseAd(false) removes the ad view without
        // releasing the FilterBannerAd instance, and the banner callback is then cleared.
        if (isFinishing()) {
            releaseAd(false);
            FilterBannerAd.getInstance(null)
                    .setCallback(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with unregister in onDestroy; onFilterProcessFailed receives
        // events only between the two calls.
        EventManager.getInstance().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a custom toast that is still on screen, so it does not outlive the activity.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Releases every filter processor of every loaded group; groups whose filters never loaded
        // are skipped.
        if (this.catalogs != null) {
            for (FilterGroup catalog : this.catalogs) {
                if (catalog.getFilterCount() <= 0) {
                    continue;
                }
                for (FilterProcessor filter : catalog.getFilters()) {
                    filter.release();
                }
            }
        }
        // Clears the unlock ad position for the entrance of the group that is selected at destroy
        // time.
        UnlockVIPFilterAd
                .getAdPosition(getAdEntrance())
                .clear();
        EventManager.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterProcessFailed(FilterFailedEvent event) {
        filterFailed = true;
    }

    public void onCatalogsLoaded(List<FilterGroup> catalogs) {
        if (isFinishing()) {
            return;
        }
        // Refills the existing list in place, so both adapters keep reading the same instance.
        this.catalogs.clear();
        this.catalogs.addAll(catalogs);
        this.catalogAdapter.notifyDataSetChanged();
        this.filterAdapter.notifyDataSetChanged();

        int pos = 0;
        // In old-face mode, the first group named "变老" or with module id 115021 is opened. If none
        // matches, the search leaves -1 and the first group is used. For groups [A, 变老, C], pos
        // becomes 1.
        if (oldFaceFilter) {
            pos = -1;
            for (int index = 0, n = this.catalogs.size(); index < n; index++) {
                FilterGroup group = this.catalogs.get(index);
                if (group.getGroupName().equals("变老") ||
                        group.getModuleId() == 115021) {
                    LogUtils.i("yzh", "变老 ID : " + group.getModuleId() + ", index : " + index);
                    pos = index;
                    break;
                }
            }
            // 没找到“变老”分类时选择第一个分类
            if (pos == -1) {
                pos = 0;
            }
        }

        // Selection starts at the first filter of the chosen group. Nothing is applied yet, so the
        // applied indices keep their 0 defaults while the original image is shown.
        this.selectedCatalog = pos;
        this.selectedFilter = 0;

        // Rebinds the filter list for the new selectedCatalog, then scrolls the group strip only
        // when a group other than the first was chosen.
        this.filterAdapter.notifyDataSetChanged();
        if (selectedCatalog != 0) {
            catalogueView.scrollToPosition(pos);
        }
        // refreshFilters requests the group's filters if they are not loaded yet and moves the
        // filter strip to loading or content.
        refreshFilters();
        catalogueStateLayout.switchState(MultiStateLayout.STATE_CONTENT);
    }

    /**
     * Ignored once the activity is finishing; otherwise the group strip shows its retry view.
     */
    public void showCatalogLoadError() {
        if (isFinishing()) {
            return;
        }
        catalogueStateLayout.switchState(MultiStateLayout.STATE_ERROR);
    }

    public void showFilterLoadError() {
        if (isFinishing()) {
            return;
        }
        filterStateLayout.switchState(MultiStateLayout.STATE_ERROR);
    }

    /**
     * A group counts as not loaded when it has no filters, or only the original-image placeholder.
     * For example, a group holding just an OriginalFilterProcessor triggers loadGroupFilters and
     * the loading state, while a group of 8 filters goes straight to content.
     */
    private void refreshFilters() {
        FilterGroup currCatalog = catalogs.get(selectedCatalog);
        if (currCatalog.getFilterCount() <= 0 || (currCatalog.getFilterCount() == 1 && currCatalog.getFilter(0) instanceof OriginalFilterProcessor)) {
            ((FilterPresenter) presenter).loadGroupFilters(currCatalog);
            filterStateLayout.switchState(MultiStateLayout.STATE_LOADING);
        } else {
            filterStateLayout.switchState(MultiStateLayout.STATE_CONTENT);
        }
    }

    /**
     * Called from a group cell tap. An out-of-range index throws, and tapping the group that is
     * already selected does nothing.
     */
    public void selectCatalog(int index) {
        if (index < 0 || index >= catalogs.size()) {
            throw new IllegalArgumentException("catalog position invalidate!!");
        } else if (this.selectedCatalog == index) {
            return;
        }
        int lastCatalog = selectedCatalog;
        this.selectedCatalog = index;
        // Rebinds both the old and the new group cell, so only the new one keeps the highlight
        // colour.
        catalogAdapter.notifyItemChanged(lastCatalog);
        catalogAdapter.notifyItemChanged(selectedCatalog);
        // The filter highlight moves to -1 when leaving the group whose filter is applied, unless
        // the applied filter is the original image. Otherwise appliedFilter is highlighted, so
        // returning to the applied group restores its highlight.
        if (selectedCatalog != appliedCatalog &&
                !(catalogs.get(appliedCatalog).getFilter(appliedFilter) instanceof OriginalFilterProcessor)) {
            selectedFilter = -1;
        } else {
            selectedFilter = appliedFilter;
        }
        // Tells the RecyclerView how the item count changed before rebinding: going from 10
        // filters to 6 removes 4 items at 6, going from 4 to 7 inserts 3 at 4, and equal counts
        // insert none. notifyItemRangeChanged then rebinds every remaining row.
        int lastFilterCount = catalogs.get(lastCatalog).getFilterCount();
        int nowFilterCount = catalogs.get(selectedCatalog).getFilterCount();
        if (nowFilterCount < lastFilterCount) {
            filterAdapter.notifyItemRangeRemoved(nowFilterCount, lastFilterCount - nowFilterCount);
        } else {
            filterAdapter.notifyItemRangeInserted(lastFilterCount, nowFilterCount - lastFilterCount);
        }
        filterAdapter.notifyItemRangeChanged(0, nowFilterCount);
        // Scrolls the filter strip back to its start, then loads the group's filters if needed.
        filterSelector.smoothScrollToPosition(0);
        refreshFilters();

        // Selecting the old-face group reports "2" for an auto entry without the old-face flag and
        // "3" for a plain entry; an entry in old-face mode reports nothing here.
        if (isOldFaceCatalog()) {
            if (isAutoEnterOnly()) {
                AnalyticsReporter.reportEdOldShow("2");
            } else if (!isAutoEnterOnly() && !isOldFaceMode()) {
                AnalyticsReporter.reportEdOldShow("3");
            }
        }

    }

    /**
     * True for startAutoEnter launches, which are auto-entered but not in old-face mode.
     */
    private boolean isAutoEnterOnly() {
        return autoEnter && !oldFaceFilter;
    }

    private boolean isOldFaceMode() {
        return oldFaceFilter;
    }

    /**
     * Called for any group whose filters finished loading, not only the selected one. The unlock
     * marking below applies regardless; the list update happens only for the selected group.
     */
    public void onCatalogFiltersLoaded(FilterGroup catalog) {
        if (isFinishing()) {
            return;
        }
        // preUnlock raises filters to level 777 and logs them as selected and applied. In old-face
        // mode only the "变老" group is marked, and only its first five filters (8 filters gives
        // indices 0 to 4). Outside old-face mode the whole first group is marked. Any other group
        // gets none.
        if (preUnlock && catalog != null) {
            List<FilterProcessor> allFilters = catalog.getFilters();
            int n = allFilters.size();
            if (oldFaceFilter && TextUtils.equals(catalog.getGroupName(), "变老")) {
                n = Math.min(n, 5);
            } else if (oldFaceFilter || this.catalogs.indexOf(catalog) != 0) {
                n = 0;
            }
            for (int index = 0; index < n; index++) {
                FilterProcessor filter = allFilters.get(index);
                filter.setLevel(777);
                logFilterSelect(filter);
                logFilterApply(filter);
            }
        }
        // A group that is not selected, or no longer in the list (indexOf gives -1), changes
        // nothing visible. Its filters show when it is selected later.
        if (selectedCatalog != this.catalogs.indexOf(catalog)) {
            return;
        }
        filterAdapter.notifyDataSetChanged();
        filterStateLayout.switchState(MultiStateLayout.STATE_CONTENT);
    }

    /**
     * downloadFinished is true only when the download listener replays a parked tap; in that case
     * the unlock ad is not preloaded.
     */
    public void onFilterClick(int index, boolean downloadFinished) {
        // Taps are refused with a toast while a render runs. An index outside the selected group
        // throws. Past those checks, a different filter always continues, a repeat tap is dropped,
        // and a repeat tap continues once after a FilterFailedEvent.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, getString(R.string.loading), Toast.LENGTH_SHORT).show();
            return;
        } else if (index < 0 || index >= catalogs.get(selectedCatalog).getFilterCount()) {
            throw new IllegalArgumentException("filter position invalidate!!");
        } else if (index != selectedFilter) { // 切换滤镜时才执行下边的逻辑
            // do nothing
        } else if (!filterFailed) { // 滤镜没有变，且之前没有滤镜应用失败的标志
            return;
        } else { // 滤镜应用失败重试 重置状态
            filterFailed = false;
        }
        // Uri-based processors are rejected with a toast. Index 0 and level-777 filters apply at
        // once, without any unlock.
        FilterProcessor filterProcessor = catalogs.get(selectedCatalog).getFilter(index);
        if (filterProcessor instanceof UriFilterProcessor) {
            showToast(getString(R.string.unsupport_filter));
            return;
        } else if (index == 0 || filterProcessor.getLevel() == 777) {
            applyFilter(index);
            return;
        }
        // Applies directly when no VIP service is registered or the user is VIP.
        final IVipService service = Router.getService(IVipService.class);
        if (service == null || service.isVip()) {
            applyFilter(index);
            return;
        }

        // Non-VIP path: the selection is logged, the unlock ad is preloaded unless a finished
        // download replayed this tap, and the presenter's unlock dialog is shown. The choice is
        // mapped to an outcome code, and showRewardLoading shows a toast when the ad could not be
        // shown.
        logFilterSelect(filterProcessor);
        if (!downloadFinished) {
            UnlockVIPFilterAd.preload(getAdEntrance());
        }
        logVipShow();
        ((FilterPresenter) presenter).showUnlockDialog(this)
                .map(choice -> resolveRewardResult(index, choice))
                .subscribe(this::showRewardLoading);
    }

    /**
     * Maps the dialog choice to 0 when the rewarded ad was shown, 2 when it could not be shown,
     * and 1 when the choice is null or 1. Only the ad path logs the VIP confirmation. The filter
     * itself is applied later by the ad callback in tryShowAd, not here.
     */
    private Integer resolveRewardResult(int idx, Integer choice)
            throws Exception {
        if (choice != null && choice != 1) {
            logVipConfirm();
            return tryShowAd(getAdEntrance(), idx, true) ? 0 : 2;
        } else {
            return 1;
        }
    }

    /**
     * Only outcome 2 gives feedback: a toast saying the reward ad is still loading.
     */
    private void showRewardLoading(Integer result) throws Exception {
        if (result != null && result == 2) {
            Toast.makeText(activity, R.string.reward_ad_loading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns whether UnlockVIPFilterAd accepted the show request. reload is true on the first
     * attempt and false on the single retry made after a load failure. A finishing or destroyed
     * activity returns false without trying.
     */
    private boolean tryShowAd(
            final UnlockVIPFilterAd.AdEntrance entrance,
            final int position,
            final boolean reload) {
        if (isFinishing() || isDestroyed()) {
            LogUtils.i("yzhAd", "tryShowAd false activity is destroy");
            return false;
        }
        LogUtils.i("yzhAd", "tryShowAd " + reload);
        boolean shown = UnlockVIPFilterAd.tryShow(FilterActivity.this,
                entrance, new AdRequester.AdRequestCallback() {
                    // After the rewarded ad completes, the filter is raised to level 777 so later
                    // taps skip the dialog, and then it is applied. The callback uses
                    // selectedCatalog as it stands when it fires, together with the position
                    // captured at the tap.
                    @Override
                    public void onAdFinished(AdRequester requester) {
                        prepareFilter(selectedCatalog, position); // 预处理
                        applyFilter(position);
                    }

                    @Override
                    public void onAdFailed(AdRequester requester, AdLoadError error) {
                        LogUtils.i("yzhAd", "onAdLoaded " + reload);
                        if (reload) {
                            // 只重试单次
                            UnlockVIPFilterAd
                                    .getAdPosition(entrance)
                                    .clear();
                            tryShowAd(entrance, position, false);
                        }
                    }
                });
        // 无VIP激励视频，取消之前的预加载，释放广告坑位
        if (!shown && !reload) {
            LogUtils.i("yzhAd", "onAdClear ");
            UnlockVIPFilterAd
                    .getAdPosition(entrance)
                    .clear();
        }
        return shown;
    }

    /**
     * True when the selected group has module id 115021 or is named "变老". It returns false while
     * catalogs is empty or the index is past its end, so it can be called before groups load.
     */
    private boolean isOldFaceCatalog() {
        if (this.catalogs == null || this.catalogs.size() <= this.selectedCatalog) {
            return false;
        }
        FilterGroup group = this.catalogs.get(this.selectedCatalog);
        return group.getModuleId() == 115021 || "变老".equals(group.getGroupName());
    }

    /**
     * Selection analytics, named by the filter's report name: the old-face show event in that
     * group, the edit-sure event everywhere else.
     */
    private void logFilterSelect(FilterProcessor filter) {
        if (isOldFaceCatalog()) {
            AnalyticsReporter.reportEdOldShow(filter.getReportName());
        } else {
            AnalyticsReporter.reportEdSure(filter.getReportName());
        }
    }

    /**
     * The VIP dialog event is split by whether the selected group is the old-face one, as is the
     * confirmation event below.
     */
    private void logVipShow() {
        if (isOldFaceCatalog()) {
            AnalyticsReporter.reportSimpleEvent("ed_old_vip_f000");
        } else {
            AnalyticsReporter.reportSimpleEvent("ed_filter_vip_f000");
        }
    }

    private void logVipConfirm() {
        if (isOldFaceCatalog()) {
            AnalyticsReporter.reportSimpleEvent("ed_old_vip_sure_a000");
        } else {
            AnalyticsReporter.reportSimpleEvent("ed_filter_vip_sure_a000");
        }
    }

    /**
     * Apply analytics: a sticker-show event with the report name for the old-face group; otherwise
     * the report name itself is sent as a simple event.
     */
    private void logFilterApply(FilterProcessor filter) {
        if (isOldFaceCatalog()) {
            AnalyticsReporter.reportEdStickerShow(filter.getReportName());
        } else {
            AnalyticsReporter.reportSimpleEvent(filter.getReportName());
        }
    }

    /**
     * The unlock ad entrance follows the selected group, so the preload, show and clear calls for
     * one tap reach the same entrance only while that group stays selected.
     */
    private UnlockVIPFilterAd.AdEntrance getAdEntrance() {
        if (isOldFaceCatalog()) {
            LogUtils.i("yzh", "变老滤镜 Id : " + this.catalogs.get(this.selectedCatalog).getModuleId());
            return UnlockVIPFilterAd.AdEntrance.UnlockOldFaceFilter;
        } else {
            return UnlockVIPFilterAd.AdEntrance.UnlockFilter;
        }
    }

    /**
     * Exit intercept entrance: OldFaceBackToHome when the old-face group is selected,
     * FilterBackToHome otherwise.
     */
    private EditInterceptAd.AdEntrance getEditInterceptEntrance() {
        return isOldFaceCatalog() ? EditInterceptAd.AdEntrance.OldFaceBackToHome : EditInterceptAd.AdEntrance.FilterBackToHome;
    }

    /**
     * Marks the filter as unlocked (level 777) and logs it as applied; bind then draws it with the
     * free mask.
     */
    private void prepareFilter(int catalog, int filter) {
        FilterProcessor processor = catalogs.get(catalog).getFilter(filter);
        processor.setLevel(777);
        logFilterApply(processor);
    }

    private int pendingFilter = -1; // 滤镜压缩包未解压时待应用的位置
    private int pendingCatalog = -1; // the catalog pendingFilter belongs to

    private void applyFilter(int index) {
        FilterProcessor filterProcessor = catalogs.get(selectedCatalog).getFilter(index);
        // An unextracted archive cannot be rendered yet. The index is parked, and the download
        // listener in bind re-clicks it when onComplete fires for the same position and catalog.
        if (filterProcessor instanceof ZipDownloadProcessor && !((ZipDownloadProcessor) filterProcessor).isExtracted()) {
            pendingFilter = index;
            pendingCatalog = selectedCatalog;
            Toast.makeText(activity, R.string.reward_resource_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        // Moves the highlight from the previous cell to the new one and records the pair as
        // applied before the render starts.
        int lastSelect = selectedFilter;
        selectedFilter = index;
        filterAdapter.notifyItemChanged(lastSelect);
        filterAdapter.notifyItemChanged(selectedFilter);
        appliedCatalog = selectedCatalog;
        appliedFilter = selectedFilter;

        // Builds a placeholder from the picture now on screen, scaled to a third of each side, so
        // the old image stays visible while the new render runs. For example, 1200×900 becomes
        // 400×300. A bitmap narrower or shorter than 3 pixels gives no placeholder.
        Drawable previewImage = null;
        BitmapDrawable originDrawable = (BitmapDrawable) filterImage.getDrawable();
        if (originDrawable != null) {
            Bitmap originBitmap = originDrawable.getBitmap();
            if (originBitmap != null && !originBitmap.isRecycled()) {
                int w = originBitmap.getWidth() / 3;
                int h = originBitmap.getHeight() / 3;
                if (w > 0 && h > 0) {
                    Bitmap previewBitmap = Bitmap.createScaledBitmap(originBitmap, w, h, true);
                    previewImage = new BitmapDrawable(getResources(), previewBitmap);
                }
            }
        }
        loadFilteredImage(filterProcessor, previewImage);
    }

    /**
     * Always reloads imageUri and applies the processor as a FilterTransformation.
     * Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the picture is decoded at full size, and
     * dontAnimate makes the placeholder swap instant.
     */
    private void loadFilteredImage(FilterProcessor filterProcessor, Drawable previewImage) {
        ImageLoader.with(this)
                .load(imageUri)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .dontAnimate()
                .placeholder(previewImage)
                .transform(new FilterTransformation(filterProcessor))
                .into(new CustomViewTarget<ImageView, Drawable>(filterImage) {
                    // When loading starts, the busy overlay appears and the placeholder goes on
                    // screen; onResourceReady or onLoadFailed hides the overlay again.
                    @Override
                    protected void onResourceLoading(Drawable placeholder) {
                        super.onResourceLoading(placeholder);
                        loadingLayout.setVisibility(View.VISIBLE);
                        filterImage.setImageDrawable(placeholder);
                    }

                    // When Glide clears the target, the drawable it passes replaces the image.
                    @Override
                    protected void onResourceCleared(Drawable errorDrawable) {
                        filterImage.setImageDrawable(errorDrawable);
                    }

                    // On failure the fallback is shown, the overlay hidden and an error toast
                    // raised. The selection and applied indices still point at the failed filter.
                    @Override
                    public void onLoadFailed(Drawable fallback) {
                        filterImage.setImageDrawable(fallback);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        showToast(getString(R.string.something_is_error));
                    }

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        filterImage.setImageDrawable(drawable);
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void onAdLoaded(BaseAdBean baseAdBean) {
    }

    @Override
    public void onAdClosed(Object o) {
    }

    @Override
    public void onAdClicked(Object o) {
    }

    /**
     * The exit dialog and the long-press sheet both report here and are told apart by tag. Exit
     * buttons are matched by view id, sheet items by which.
     */
    @Override
    public void onDialogClick(CommonDialog dialog, View view, int which) {
        int id = view.getId();
        if ("return dialog".equals(dialog.getTag())) {
            if (id == R.id.dialog_positive) {
                dialog.dismissDialog();
                // Auto-entered or old-face screens leave through the intercept ad with result
                // 4343. If the ad shows, the screen finishes 380 ms after it finishes; if it
                // cannot show, the entrance is released and the screen finishes at once. Other
                // entries finish without setting a result.
                if (isAutoEnterOnly() || isOldFaceMode()) {
                    EditInterceptAd.AdEntrance entrance = getEditInterceptEntrance();
                    boolean shown = EditInterceptAd
                            .tryShow(this,
                                    entrance,
                                    new AdRequester.AdRequestCallback() {
                                        @Override
                                        public void onAdFinished(AdRequester requester) {
                                            setResult(4343);
                                            finishDelayed();
                                        }
                                    });
                    if (!shown) {
                        EditInterceptAd.release(entrance);
                        setResult(4343);
                        finish();
                    }
                } else {
                    finish();
                }
            } else if (id == R.id.dialog_negative) {
                dialog.dismissDialog();
            }
        } else if ("wallpaperSetting".equals(dialog.getTag())) {
            if (which == 29) {
                shareImage();
                dialog.dismissDialog();
            } else if (which == 23) {
                storagePhotoWithRequestPermission();
                dialog.dismissDialog();
            } else if (which == 25) {
                // Each wallpaper action uses the bitmap now on screen, keeps a loading dialog up
                // until the operation ends, and dismisses the sheet right away. The result handler
                // reads only the Boolean, so an error arrives as null and is reported as a
                // failure.
                final LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.show(this);
                Bitmap bitmap = ((BitmapDrawable) filterImage.getDrawable()).getBitmap();

                WallpaperUtil.setWallpaper(dialog.getContext(), bitmap)
                        .doFinally(loadingDialog::dismissDialog)
                        .subscribe((wallpaper, throwable) -> setWallpaperResult(view, wallpaper, throwable));
                dialog.dismissDialog();
            } else if (which == 27) {
                final LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.show(this);

                Bitmap bitmap = ((BitmapDrawable) filterImage.getDrawable()).getBitmap();

                WallpaperUtil.setLockScreen(dialog.getContext(), bitmap)
                        .doFinally(loadingDialog::dismissDialog)
                        .subscribe((lockscreen, throwable) -> setLockscreenResult(view, lockscreen, throwable));
                dialog.dismissDialog();
            } else if (which == 26) {
                Bitmap bitmap = ((BitmapDrawable) filterImage.getDrawable()).getBitmap();
                final LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.show(this);
                WallpaperUtil.setBoth(dialog.getContext(), bitmap)
                        .doFinally(loadingDialog::dismissDialog)
                        .subscribe((both, throwable) -> setBothResult(view, both, throwable));
                dialog.dismissDialog();
            }
        }
    }

    /**
     * A true result opens FilterSavedAdActivity with 2 and closes this screen. False or null shows
     * the set_failed toast through the tapped view's context.
     */
    private void setWallpaperResult(View view, Boolean wallpaper, Throwable throwable) throws Exception {
        if (wallpaper != null && wallpaper) {
            FilterSavedAdActivity.start(this, 2);
            finish();
        } else {
            Toast.makeText(view.getContext(), getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void setLockscreenResult(View view, Boolean lockscreen, Throwable throwable) throws Exception {
        if (lockscreen != null && lockscreen) {
            FilterSavedAdActivity.start(this, 2);
            finish();
        } else {
            Toast.makeText(view.getContext(), getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void setBothResult(View view, Boolean both, Throwable throwable) throws Exception {
        if (both != null && both) {
            FilterSavedAdActivity.start(this, 2);
            finish();
        } else {
            Toast.makeText(view.getContext(), getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishes 380 ms later through the filter strip's message queue rather than at once.
     */
    private void finishDelayed() {
        filterSelector.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 380);
    }

    /**
     * Removes the first child that is not the filter_banner_bg background and stops, so one call
     * removes at most one ad view.
     */
    private void removeBannerAd() {
        for (int i = 0; i < bannerAdLayout.getChildCount(); i++) {
            View adView = bannerAdLayout.getChildAt(i);
            if (adView.getId() != R.id.filter_banner_bg) {
                bannerAdLayout.removeView(adView);
                break;
            }
        }
    }

    /**
     * all = true also releases the FilterBannerAd instance; false, as passed from onPause, only
     * strips the ad view.
     */
    private void releaseAd(boolean all) {
        if (all) {
            FilterBannerAd.getInstance(this).release();
        }

        removeBannerAd();
    }

    /**
     * Empty text shows nothing. A visible custom toast is cancelled first so toasts do not queue,
     * the layout's label is hidden, and the text shows at the bottom for 4000 ms.
     */
    private void showCustomToast(String toastStr) {
        if (TextUtils.isEmpty(toastStr)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }

        @SuppressLint("InflateParams")
        View toastView = LayoutInflater.from(activity).inflate(R.layout.toast_age, null);
        toastView.findViewById(R.id.iv_label).setVisibility(View.GONE);
        TextView toastText = toastView.findViewById(R.id.tv_toast);
        toastText.setText(toastStr);
        toast = ToastUtil.show(toastView, Gravity.BOTTOM, 4000);
    }

    /**
     * Lists the filters of the selected group. Positions are filter indices in that group, and the
     * row at selectedFilter is bound as selected.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter, parent, false);
            return new FilterViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            holder.bind(catalogs.get(selectedCatalog).getFilter(position), position,
                    position == selectedFilter);
        }

        @Override
        public int getItemCount() {
            // No rows while groups are absent or selectedCatalog is negative.
            if (catalogs.size() <= 0 || selectedCatalog < 0 || selectedCatalog > catalogs.size()) {
                return 0;
            }
            return catalogs.get(selectedCatalog).getFilterCount();
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView previewImage;
            ImageView maskImage;
            RelativeLayout ageContainer;
            ImageView topRightLabel;
            TextView nameView;
            /**
             * Inflated from its ViewStub the first time this holder binds an unextracted archive,
             * then reused. Its tag holds the archive whose listener currently points at this
             * holder.
             */
            View downloadLayout;

            FilterViewHolder(View itemView) {
                super(itemView);
                previewImage = itemView.findViewById(R.id.item_filter_preview);
                maskImage = itemView.findViewById(R.id.item_filter_mask);
                nameView = itemView.findViewById(R.id.item_filter_name);
                ageContainer = itemView.findViewById(R.id.item_age_container);
                topRightLabel = itemView.findViewById(R.id.item_filter_iv_top_right_label);
                itemView.setOnClickListener(this::onItemClick);
            }

            /**
             * getAdapterPosition is negative (NO_POSITION) while the row is being laid out or
             * removed, and such taps are dropped.
             */
            private void onItemClick(View v) {
                int index = getAdapterPosition();
                if (index < 0) {
                    return;
                }

                FilterProcessor filter = catalogs.get(selectedCatalog).getFilter(index);
                // An archive that is neither extracted nor downloading starts downloading here
                // after a network check, with its icon hidden and the unlock ad preloaded. The tap
                // still goes on to onFilterClick, and once it reaches applyFilter it is parked
                // until onComplete replays it.
                if (filter instanceof ZipDownloadProcessor) {
                    ZipDownloadProcessor zipFilter = (ZipDownloadProcessor) filter;
                    if (!zipFilter.isExtracted() && !zipFilter.isDownloading()) {
                        if (!NetworkUtils.isNetWorkAvailable(activity)) {
                            showCustomToast(getString(R.string.net_error));
                            return;
                        }
                        if (downloadLayout != null) {
                            downloadLayout.findViewById(R.id.item_filter_download_layout_iv_icon)
                                    .setVisibility(View.GONE);
                        }
                        zipFilter.startDownload();
                        UnlockVIPFilterAd.preload(getAdEntrance());
                    }
                }
                onFilterClick(index, false);
            }

            /**
             * Recycled holders may still be listening to another archive, so that listener is
             * detached and the tag cleared before this filter is bound.
             */
            void bind(FilterProcessor filter, int index, boolean selected) {
                if (downloadLayout != null && downloadLayout.getTag() != null) {
                    ZipDownloadProcessor lastProcessor = (ZipDownloadProcessor) downloadLayout.getTag();
                    lastProcessor.setListener(null); // 重置状态，防止View状态乱了
                    downloadLayout.setTag(null);
                }

                boolean isAgeFilter = filter instanceof LocalAgeFilter;

                // Age filters with age 0 and all other filters show the plain name; only a nonzero
                // age shows the age badge.
                if (!isAgeFilter || ((LocalAgeFilter) filter).getAge() == 0) {
                    ageContainer.setVisibility(View.GONE);
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(filter.getName());

                    if (filter instanceof ZipDownloadProcessor
                            && !((ZipDownloadProcessor) filter).isExtracted()) { // 滤镜包未解压
                        final ZipDownloadProcessor zipFilter = (ZipDownloadProcessor) filter;
                        if (downloadLayout == null) {
                            downloadLayout = ((ViewStub) itemView.findViewById(R.id.item_filter_vs_download_container)).inflate();
                        } else {
                            downloadLayout.setVisibility(View.VISIBLE);
                        }
                        downloadLayout.setTag(zipFilter);
                        final ProgressBar progressBar = downloadLayout.findViewById(R.id.item_filter_download_layout_pb);
                        final ImageView downloadIcon = downloadLayout.findViewById(R.id.item_filter_download_layout_iv_icon);
                        // Idle archives show a full bar (progressOf(0) is 100) with a failure or
                        // ready icon. A running download hides the icon and lets the listener
                        // drive the bar.
                        if (!zipFilter.isDownloading()) {
                            progressBar.setProgress(progressOf(0));
                            if (zipFilter.isFailed()) {
                                downloadIcon.setImageResource(R.mipmap.filter_download_fail);
                            } else {
                                downloadIcon.setImageResource(R.drawable.icon_toast_faceok2);
                            }
                            downloadIcon.setVisibility(View.VISIBLE);
                        } else {
                            downloadIcon.setVisibility(View.GONE);
                        }
                        // The listener captures this holder's views and index. bind replaces or
                        // clears it on rebind, so progress never lands on a cell that now shows
                        // another filter.
                        zipFilter.setListener(new DownloadListener() {
                            @Override
                            public void onProgress(long id, long have, long total) {
                                // The bar shows what is left: 30 of 120 bytes gives 0.25 and a
                                // progress of 75.
                                progressBar.setProgress(progressOf((float) have / total));
                                downloadIcon.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete(long id) {
                                // Hiding the layout here, together with isExtracted turning true,
                                // means later binds skip the download views for this filter.
                                downloadLayout.setVisibility(View.GONE);
                                // This replays, once, a click that applyFilter parked in
                                // pendingFilter of this catalog while the archive was still
                                // unextracted. It passes downloadFinished = true so that the unlock
                                // ad is not preloaded a second time.
                                if (index == pendingFilter && selectedCatalog == pendingCatalog) {
                                    pendingFilter = -1;
                                    onFilterClick(index, true);
                                }
                                zipFilter.setListener(null);
                            }

                            @Override
                            public void onFailed(long id, int errno, String error) {
                                // Animates the bar back to 100, taking time in proportion to the
                                // distance: from 40 the span is 60 of 100, so 0.6 × 2000 = 1200
                                // ms.
                                int normalPosition = progressBar.getProgress();
                                int vanishedPosition = progressOf(0);
                                ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", normalPosition, vanishedPosition);
                                animator.setDuration((long) ((float) Math.abs(normalPosition - vanishedPosition) / Math.abs(progressOf(1) - vanishedPosition) * 2000F));
                                animator.start();
                                downloadIcon.setImageResource(R.mipmap.filter_download_fail);
                                downloadIcon.setVisibility(View.VISIBLE);
                            }
                        });
                    } else if (downloadLayout != null) {
                        downloadLayout.setVisibility(View.GONE);
                    }
                } else {
                    ageContainer.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.GONE);
                    int age = ((LocalAgeFilter) filter).getAge();
                    // 设置中间的字
                    TextView ageNameView = ageContainer.findViewById(R.id.tv_age_filter_name);
                    ageNameView.setText(filter.getName());
                    // Badge for the age: 60 and 70 get their own labels, and any other nonzero age
                    // gets the 50s label.
                    int imgId = R.mipmap.label_50s;
                    if (age == 60) {
                        imgId = R.mipmap.label_60s;
                    } else if (age == 70) {
                        imgId = R.mipmap.label_70s;
                    }
                    ImageView image = ageContainer.findViewById(R.id.age_mask);
                    image.setImageResource(imgId);
                    if (downloadLayout != null) {
                        downloadLayout.setVisibility(View.GONE);
                    }
                }
                // VIP users, level -1 filters and level-777 filters get the normal frame without
                // the lock mask. Other filters get the locked frame, with the age mask shown only
                // on age filters.
                if (Router.getService(IVipService.class).isVip()
                        || filter.getLevel() == -1
                        || filter.getLevel() == 777) {
                    itemView.findViewById(R.id.item_filter_age_mask)
                            .setVisibility(View.GONE);
                    if (selected) {
                        maskImage.setImageDrawable(getResources().getDrawable(R.drawable.fg_filter_selected));
                    } else {
                        maskImage.setImageDrawable(getResources().getDrawable(R.drawable.fg_filter));
                    }
                } else {
                    int resId = selected ? R.drawable.fg_filter_age_selected : R.drawable.fg_filter_age;
                    itemView.findViewById(R.id.item_filter_age_mask)
                            .setVisibility(isAgeFilter ? View.VISIBLE : View.GONE);
                    maskImage.setImageDrawable(getResources().getDrawable(resId));
                }

                // 设置图片
                // 4.2dp
                int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.2F,
                        getResources().getDisplayMetrics());
                // Preview loads use ApplicationVersionSignature, so cached thumbnails are keyed to
                // the installed app version and fetched again after an update. The 4.2dp radius is
                // converted with the screen density: 12 px at density 3 (12.6 truncated).
                GlideRequest<Drawable> request = ImageLoader.with(FilterActivity.this)
                        .load(filter.getFileUri())
                        .apply(new RequestOptions().signature(
                                ApplicationVersionSignature.obtain(activity)));

                // Every branch applies CenterCrop before RoundedCorners, so the thumbnail is
                // cropped to the cell first and the corners are rounded on the cropped result.
                RoundedCorners roundedCorners = new RoundedCorners(cornerRadius);
                if (filter instanceof GpuImageProcessor) {
                    request = request.load(
                            filter.getFileUri()).transform(new CenterCrop(), roundedCorners);
                } else if (filter instanceof OriginalFilterProcessor) {
                    request = request.load(filter.getFileUri()).transform(new CenterCrop(), roundedCorners);
                } else {
                    request = request.transform(new CenterCrop(), roundedCorners);
                }

                // The top-right label shows for every non-VIP user, whatever the filter's level.
                if (Router.getService(IVipService.class).isVip()) {
                    topRightLabel.setVisibility(View.GONE);
                } else {
                    topRightLabel.setVisibility(View.VISIBLE);
                }

                request.dontAnimate()
                        .into(previewImage);
            }

            /**
             * Inverted scale: 0 gives 100, 0.5 gives 50 and 1 gives 0, so the bar empties as the
             * download completes.
             */
            private int progressOf(float percent) {
                return (int) ((1 - percent) * 100);
            }
        }
    }

    /**
     * Lists every group in catalogs. A tap calls selectCatalog, and the row at selectedCatalog
     * gets the highlight colour.
     */
    private class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> {

        @NonNull
        @Override
        public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_calalog, parent, false);
            return new CatalogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CatalogViewHolder holder, int position) {
            FilterGroup catalog = catalogs.get(position);
            holder.loadCover(catalog.getIconUrl());
            holder.setName(catalog.getGroupName());
            holder.setSelectedStyle(selectedCatalog == position);
        }

        @Override
        public int getItemCount() {
            return catalogs.size();
        }

        class CatalogViewHolder extends RecyclerView.ViewHolder {

            ImageView coverImage;
            TextView nameView;

            CatalogViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.item_filter_catalog_img);
                nameView = itemView.findViewById(R.id.item_filter_catalog_name);
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View v) {
                int index = getAdapterPosition();
                if (index < 0) {
                    return;
                }
                selectCatalog(index);
            }

            /**
             * An empty icon URL hides the cover instead of loading it. Covers use the same
             * app-version signature as the filter thumbnails.
             */
            void loadCover(String url) {
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.with(activity)
                            .load(url)
                            .apply(new RequestOptions().signature(
                                    ApplicationVersionSignature.obtain(activity)))
                            .centerCrop()
                            .dontAnimate()
                            .into(coverImage);
                    coverImage.setVisibility(View.VISIBLE);
                } else {
                    coverImage.setVisibility(View.GONE);
                }
            }

            void setName(String name) {
                nameView.setText(name);
            }

            /**
             * The selected group's name uses the highlight colour and all others the plain colour;
             * selectCatalog rebinds both cells so exactly one stays highlighted.
             */
            void setSelectedStyle(boolean selected) {
                if (selected) {
                    nameView.setTextColor(Color.parseColor("#f5a623"));
                } else {
                    nameView.setTextColor(Color.parseColor("#606367"));
                }
            }
        }
    }

}
