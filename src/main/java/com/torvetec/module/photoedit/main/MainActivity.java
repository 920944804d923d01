/*
 * Shows one image for editing and sends it to the filter, crop, emoji and save screens, whose
 * results come back through onActivityResult. The image comes from the launching intent or, when
 * that has none, from the system picker. compressAndSetImage reads the image size, asking for
 * storage permission if the read fails without it. It then scales the image to at most 1.3 times
 * the display, writes it to a private temp folder off the main thread and publishes the new URI to
 * the view model, whose observer reloads the preview. Saving and leaving both try an interstitial
 * ad first, and a banner ad lives until the activity finishes.
 */
package com.torvetec.module.photoedit.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Consumer;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnenor.ad.bean.BaseAdBean;
import com.calnenor.ad.commerce.EditInterceptAd;
import com.torvetec.module.common.ad.AdListener;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.navigation.NavigationBarController;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.DialogFragmentInterface;
import com.torvetec.module.common.dialog.LoadingDialog;
import com.torvetec.module.common.dialog.PermissionRationaleDialog;
import com.torvetec.module.common.dialog.DialogRecords;
import com.torvetec.module.common.dialog.reward.RewardDialogHelper;
import com.torvetec.module.common.dialog.reward.RewardModelType;
import com.torvetec.module.common.util.BitmapSaver;
import com.torvetec.module.common.util.ImageCompressor;
import com.torvetec.module.common.util.ImageSize;
import com.torvetec.module.common.util.toast.ToastUtil;
import com.torvetec.module.figureedit.ui.other.CacheCleaner;
import com.torvetec.module.figureedit.ui.other.SaveActivity;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.framework.image.glide.GlideRequest;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.ad.BannerAdManager;
import com.torvetec.module.photoedit.ad.SaveAdManager;
import com.torvetec.module.photoedit.crop.CropActivity;
import com.torvetec.module.photoedit.emoji.EmojiActivity;
import com.torvetec.module.photoedit.filter.FilterActivity;
import com.torvetec.module.photoedit.filter.ad.FilterAdManager;

import flow.frame.ad.requester.AdRequester;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Acts as its own listener for ad events, dialog clicks and reward completion; dialogs are told
 * apart by tag in onDialogClick.
 */
public class MainActivity extends CommonActivity<MainViewModel> implements AdListener,
        DialogFragmentInterface.OnDialogClickListener, RewardDialogHelper.RewardListener {

    private static final String TAG = "MainActivity";

    /**
     * Folder under the app's files dir, set in initData; compressBitmap writes into it and
     * clearOldCache prunes it, so it must be set before either runs.
     */
    private String tempDirPath;

    private MenuItemView goldCatalog;
    private ImageView mainImage;
    private FrameLayout bannerContainer;

    /**
     * Restored from saved state; on the next resume it runs launchSave once and is then cleared.
     */
    private boolean shouldShowWallpaperDialog = false;
    /**
     * Pending one-shot flags drained by onResume in a fixed order; each is cleared on that resume
     * whether or not its dialog appears.
     */
    private boolean pendingDialogTypeTwo = false;
    private boolean pendingDialogTypeThree = false;
    private boolean pendingRewardDialog = false;
    /**
     * Set on the first auto-redirect so later compressions, after a re-pick or a permission grant,
     * do not open the filter screen again.
     */
    private boolean filterRedirected = false;
    /**
     * Read from the "go_old_face_filter" extra, default -1; 3 and 4 pick the ad entrance, and 4
     * also selects the old-face filter.
     */
    private int fromSource;
    /**
     * Read from "key_from", default 0, passed to every edit screen; only 1 and 2 are reported as a
     * main-screen show.
     */
    private int fromType;
    /**
     * The image whose read failed for lack of storage permission, read again once it is granted.
     */
    private Uri unreadImage;


    @Override
    public MainViewModel providePresenter() {
        // Builds a new view model on each call.
        return createPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        goldCatalog = findViewById(R.id.main_catalog_gold);
        MenuItemView filterCatalog = findViewById(R.id.main_catalog_filter);
        MenuItemView emojiCatalog = findViewById(R.id.main_catalog_emoji);
        MenuItemView cropCatalog = findViewById(R.id.main_catalog_crop);
        mainImage = findViewById(R.id.main_img);
        filterCatalog.setOnClickListener(this::onFilterClick);
        cropCatalog.setOnClickListener(this::onCropClick);
        emojiCatalog.setOnClickListener(this::onEmojiClick);

        // An absent or empty URI opens the system picker, whose result arrives under request 2141;
        // otherwise the given image goes straight to compression.
        Uri uri = getIntent().getParcelableExtra("key_input_image");
        if (uri == null || uri.equals(Uri.EMPTY)) {
            pickImage();
        } else {
            compressAndSetImage(uri);
        }

        // Each new URI reloads the preview; a VIP change hides the gold entry and also reloads it.
        viewModel.imageUri.observe(this, this::loadImage);
        viewModel.vipState.observe(this, this::onVipChanged);

        bannerContainer = findViewById(R.id.main_banner_ad);
        BannerAdManager.getInstance(this).load(true);

        // Prunes the temp folder on an io thread; the returned Disposable is not kept, so nothing
        // cancels it when the activity ends.
        Single.just(tempDirPath)
                .subscribeOn(Schedulers.io())
                .subscribe(MainActivity::clearOldCache);
    }

    /**
     * Each entry reports its action code ("2" filter, "1" crop, "3" emoji) and opens its screen
     * only if withLoadedImage accepts the preview.
     */
    private void onFilterClick(View view) {
        AnalyticsReporter.reportEdMainAction("2");
        withLoadedImage(this::openFilter);
    }

    private void openFilter(Uri uri) {
        FilterActivity.start(this, uri, fromType, REQ_CODE_FILTER);
    }

    private void onCropClick(View view) {
        AnalyticsReporter.reportEdMainAction("1");
        withLoadedImage(this::openCrop);
    }

    private void openCrop(Uri uri) {
        CropActivity.start(this, uri, fromType, REQ_CODE_FILTER);
    }

    private void onEmojiClick(View view) {
        AnalyticsReporter.reportEdMainAction("3");
        withLoadedImage(this::openEmoji);
    }

    private void openEmoji(Uri uri) {
        EmojiActivity.start(this, uri, fromType, REQ_CODE_FILTER);
    }

    public MainViewModel createPresenter() {
        return new MainViewModel(this);
    }

    /**
     * A true value hides the gold entry, false leaves it as is; the preview reloads only when a
     * URI is already set.
     */
    private void onVipChanged(Boolean pro) {
        if (pro) {
            goldCatalog.setVisibility(View.GONE);
        }
        if (viewModel.imageUri.getValue() != null) {
            loadImage(viewModel.imageUri.getValue());
        }
    }

    private static void clearOldCache(String path) throws Exception {
        // Passes one day in milliseconds as the age limit.
        CacheCleaner.clearExpired(path, DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Writes the URI back under the same extra key that initViews reads. The image is then loaded
     * from the view model's current value, not from the argument.
     */
    private void loadImage(Uri uri) {
        getIntent().putExtra("key_input_image", uri);
        ImageLoader.with(this).load(viewModel.imageUri.getValue()).dontAnimate().into(mainImage);
    }

    /**
     * Gates every edit and save on the decoded preview: none yet shows a loading toast, and both
     * sides must exceed 100 px, so 101x101 passes while 100x300 shows the min-size toast. The
     * consumer receives the view model's URI, not the drawable.
     */
    private void withLoadedImage(Consumer<Uri> imageConsumer) {
        if (mainImage.getDrawable() == null) {
            showToast(getString(R.string.loading));
        } else if (mainImage.getDrawable().getIntrinsicWidth() > 100 && mainImage.getDrawable().getIntrinsicHeight() > 100) {
            imageConsumer.accept(viewModel.imageUri.getValue());
        } else {
            Toast.makeText(this, getString(R.string.this_image_is_under_the_min_size), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by the filter, crop and emoji screens, so all their results take one branch below.
     */
    private static final int REQ_CODE_FILTER = 626;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 254 is the code used with READ_EXTERNAL_STORAGE in compressAndSetImage. On return,
            // the image whose read failed is compressed again, or the screen closes because there
            // is no image to edit.
            case 254:
                if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    compressCurrentImage();
                } else {
                    finish();
                }
                break;
            // 239 is the save screen's request code; a RESULT_OK from it closes this screen too.
            case 239: {
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            }
            // An edited result becomes the new image without recompression, and the observer
            // reloads the preview; a VIP-material flag is kept for saved state. Result 4343 closes
            // this screen; any other result keeps the current image.
            case REQ_CODE_FILTER: {
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    FilterAdManager.getInstance(null).prepare();
                    viewModel.imageUri.setValue(data.getData());
                    if (data.getBooleanExtra("is_use_vip", false)) {
                        viewModel.useVipMaterial.setValue(true);
                    }
                    if (data.getBooleanExtra("is_use_vip", false)) {
                        viewModel.useVipMaterial.setValue(true);
                    }
                } else if (resultCode == 4343) {
                    finish();
                }
                break;
            }
            // Picker result: a picked image is compressed like an intent image; a cancel or empty
            // result closes the screen because there is nothing to edit.
            case 2141:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    FilterAdManager.getInstance(null).prepare();
                    compressAndSetImage(data.getData());
                } else {
                    finish();
                }
                break;
        }
    }

    private void compressCurrentImage() {
        compressAndSetImage(unreadImage);
    }

    /**
     * A failed size read without storage permission stores the URI and requests the permission
     * under 254, to be retried through onPermissionsGranted; with the permission held, any read
     * failure closes the screen.
     */
    private void compressAndSetImage(Uri uri) {
        ImageSize size;
        try {
            size = ImageCompressor.readImageSize(this, uri);
        } catch (Exception e) {
            Log.e(TAG, "compressAndSetImage: ", e);
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                unreadImage = uri;
                EasyPermissions.requestPermissions(this, getString(R.string.request_storage_permission_for_download),
                        254, Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
            ToastUtil.show(getString(R.string.something_is_error) + e.getMessage(), 2000);
            finish();
            return;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        GlideRequest<Bitmap> request = ImageLoader.with(this).asBitmap().load(uri).dontTransform();

        Display display = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        // Example: a 1080x1920 display gives limits 1404x2496. A 3000x4000 image is first fitted
        // by height to 1872x2496, then by width to 1404x1872, keeping its 3:4 ratio; integer
        // division truncates.
        int maxWidth = (int) (displaySize.x * 1.3F);
        int maxHeight = (int) (displaySize.y * 1.3F);

        // A zero width or height skips the override, so the bitmap loads at the size Glide picks.
        if (height != 0 && width != 0) {
            if (height > maxHeight) {
                width = width * maxHeight / height;
                height = maxHeight;
            }
            if (width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            request = request.override(width, height);
        }

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.showDialog(this);

        // submit() starts the load as soon as it is called; Future::get then blocks on an io
        // thread until the bitmap is ready, the bitmap is written to a file, and the URI is
        // delivered on the main thread. doFinally dismisses the loading dialog on success and
        // error alike.
        Single.just(request.submit())
                .observeOn(Schedulers.io())
                .map(Future::get)
                .flatMap(this::compressBitmap)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(loadingDialog::dismissDialog)
                .subscribe(new SingleObserver<Uri>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Uri uri) {
                        if (viewModel.imageUri != null) {
                            viewModel.imageUri.setValue(uri);
                        }
                        // Runs after each successful compression, including ones after a re-pick.
                        openFilterIfRequested(uri);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                        showToast(getString(R.string.something_is_error));
                        finish();
                    }
                });
    }

    private SingleSource<Uri> compressBitmap(Bitmap bitmap) throws Exception {
        // The millisecond timestamp gives each compressed copy a new name, so the previous file is
        // not overwritten.
        return BitmapSaver.save(this, tempDirPath, "compress_" + System.currentTimeMillis(), bitmap);
    }

    /**
     * With the "go_filter_page" extra set, the first compressed image goes straight to the filter,
     * the old-face entry when fromSource is 4, with the "pre_unlock" extra passed on. Every other
     * call reports a main-screen show for fromType 1 or 2.
     */
    private void openFilterIfRequested(Uri compressed) {
        if (!filterRedirected && getIntent() != null && getIntent().getBooleanExtra("go_filter_page", false)) {
            filterRedirected = true;
            boolean oldFace = fromSource == 4;
            boolean preUnLockPaid = getIntent().getBooleanExtra("pre_unlock", false);
            if (oldFace) {
                FilterActivity.startOldFaceFilter(this, compressed, fromType, REQ_CODE_FILTER, preUnLockPaid, true);
            } else {
                FilterActivity.startAutoEnter(this, compressed, fromType, REQ_CODE_FILTER, preUnLockPaid);
            }
        } else {
            if (fromType == 1 || fromType == 2) {
                if (fromType == 1) {
                    AnalyticsReporter.reportEdMainShow("1");
                } else if (fromType == 2) {
                    AnalyticsReporter.reportEdMainShow("2");
                }
            }
        }
    }

    private void pickImage() {
        // Restricted to image types; the result comes back under 2141.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2141);
    }

    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }

    @Override
    public void initNavigationBar(NavigationBarController navigationBarController) {
        // Back goes through the give-up confirmation; the right title starts the save flow.
        navigationBarController.getLeftButton().setOnClickListener(this::onBackClick);
        navigationBarController.setRightTitle(getString(R.string.edit_save));
        navigationBarController.getRightTitle().setOnClickListener(this::onSaveClick);
    }

    private void onBackClick(View view) {
        showGiveUpDialog();
    }

    private void showGiveUpDialog() {
        // The "return dialog" tag is what onDialogClick matches to handle the buttons.
        new CommonAlertDialog.Builder()
                .message(getString(R.string.sure_give_up))
                .positiveButton(getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
                .negativeButton(getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
                .show(this, "return dialog");
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation instead of finishing directly.
        showGiveUpDialog();
    }

    private void onSaveClick(View view) {
        EditInterceptAd.AdEntrance entrance = getAdEntrance();
        // If an ad shows, saving waits for it to finish; if not, the entrance's ad is released and
        // saving runs at once. Either way the save ad manager is prepared afterwards.
        boolean adShown = EditInterceptAd.tryShow(this, entrance, new AdRequester.AdRequestCallback() {
            @Override
            public void onAdFinished(AdRequester requester) {
                launchSave();
                AnalyticsReporter.reportEdMainSave();
            }
        });
        if (!adShown) {
            /*没有弹出广告，释放该入口的广告*/
            EditInterceptAd.release(entrance);
            launchSave();
            AnalyticsReporter.reportEdMainSave();
        }
        SaveAdManager.getInstance(this).prepare();
    }

    /**
     * Used both for preloading in initData and for tryShow, so the same fromSource always maps to
     * the same entrance.
     */
    private EditInterceptAd.AdEntrance getAdEntrance() {
        EditInterceptAd.AdEntrance entrance;
        if (fromSource == 3) {
            entrance = EditInterceptAd.AdEntrance.FilterBackToHome;
        } else if (fromSource == 4) {
            entrance = EditInterceptAd.AdEntrance.OldFaceBackToHome;
        } else {
            entrance = EditInterceptAd.AdEntrance.ImageEditBackToHome;
        }
        return entrance;
    }


    private void launchSave() {
        // A missing or too-small preview shows a toast instead of opening the save screen.
        withLoadedImage(this::openSaveActivity);
    }

    private void openSaveActivity(Uri uri) {
        // 239 routes the save screen's result to the branch that closes this screen on success.
        SaveActivity.start(this, uri, 239);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tempDirPath = getFilesDir() + "/photoeditMain";
        fromSource = getIntent().getIntExtra("go_old_face_filter", -1);
        fromType = getIntent().getIntExtra("key_from", 0);
        // Needs fromSource read first, since the entrance depends on it.
        EditInterceptAd.preload(getAdEntrance());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only sets values to true; a false or missing key leaves the current state.
        if (savedInstanceState.getBoolean("use vip material", false)) {
            viewModel.useVipMaterial.setValue(true);
        }
        if (savedInstanceState.getBoolean("should popup wallpaper setting dialog", false)) {
            shouldShowWallpaperDialog = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The VIP flag is written only once it has a value.
        if (viewModel.useVipMaterial.getValue() != null) {
            outState.putBoolean("use vip material", viewModel.useVipMaterial.getValue());
        }
        outState.putBoolean("should popup wallpaper setting dialog", shouldShowWallpaperDialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BannerAdManager.getInstance(this).load(false);

        // Priority: prompt "2", then prompt "3", then a pending save, then the reward dialog. A
        // non-null result means that dialog appeared, so all flags are cleared and later steps are
        // skipped.
        if (pendingDialogTypeTwo && DialogRecords.Prompt.show(this, "five_start", "2") != null) {
            pendingDialogTypeTwo = false;
            pendingDialogTypeThree = false;
            shouldShowWallpaperDialog = false;
            pendingRewardDialog = false;
            return;
        }

        if (pendingDialogTypeThree && DialogRecords.Prompt.show(this, "five_start", "3") != null) {
            pendingDialogTypeTwo = false;
            pendingDialogTypeThree = false;
            shouldShowWallpaperDialog = false;
            pendingRewardDialog = false;
            return;
        }
        pendingDialogTypeTwo = false;
        pendingDialogTypeThree = false;
        if (shouldShowWallpaperDialog) {
            shouldShowWallpaperDialog = false;
            pendingRewardDialog = false;
            launchSave();
        } else {
            if (pendingRewardDialog && RewardDialogHelper.show(this, "reward_dialog", RewardModelType.UNLOCK_PAY) != null) {
                pendingRewardDialog = false;
                return;
            }
            pendingRewardDialog = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Banner views and the manager are released only when the activity really ends, not on an
        // ordinary pause.
        if (isFinishing()) {
            cleanUpAds();
        }
    }

    @Override
    public void onDialogClick(CommonDialog dialog, View view, int requestCode) {
        String tag = dialog.getTag();
        int id = view.getId();
        // Only the give-up dialog is handled; confirming tries an ad and closes the screen after
        // it, or closes at once if none shows.
        if ("return dialog".equals(tag)) {
            if (id == R.id.dialog_positive) {
                dialog.dismissDialog();
                EditInterceptAd.AdEntrance entrance = getAdEntrance();
                boolean adShown = EditInterceptAd.tryShow(this, entrance, new AdRequester.AdRequestCallback() {
                    @Override
                    public void onAdFinished(AdRequester requester) {
                        finish();
                    }
                });
                if (!adShown) {
                    /*没有弹出广告，释放该入口的广告*/
                    EditInterceptAd.release(entrance);
                    finish();
                }

            } else if (id == R.id.dialog_negative) {
                dialog.dismissDialog();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Retries the image stored when the size read failed.
        if (requestCode == 254)
            compressCurrentImage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // A permanent denial shows a rationale dialog; other denials change nothing.
        if (requestCode == 254 || requestCode == 878) {
            if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionRationaleDialog permissionRationaleDialog = new PermissionRationaleDialog();
                permissionRationaleDialog.setMessage(getString(R.string.request_storage_permission_for_download));
                permissionRationaleDialog.showDialog(this);
            }
        }
    }

    /*
        Banner Ad
     */


    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdLoaded(BaseAdBean adBean) {

    }

    @Override
    public void onAdClicked(Object ad) {
        // Clears the current banner views and destroys the manager before asking it to refresh.
        cleanUpAds();
        BannerAdManager.getInstance(this).refresh();
    }

    @Override
    public void onAdClosed(Object ad) {
        Log.d(TAG, "onAdClosed: ");
    }

    @Override
    public void onReward(int requestCode) {
        // A finished reward leads into the same save path as the save button.
        launchSave();
    }

    private void clearBannerAds() {
        // Walks backwards so removals do not shift the children still to be visited; the
        // background child is kept.
        for (int i = bannerContainer.getChildCount() - 1; i >= 0; i--) {
            View child = bannerContainer.getChildAt(i);
            if (child.getId() != R.id.main_banner_bg) {
                bannerContainer.removeView(child);
            }
        }
    }

    private void cleanUpAds() {
        clearBannerAds();
        BannerAdManager.getInstance(null).destroy();
    }

}
