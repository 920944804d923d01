/*
 * Drives the figure edit screen. It passes the template list to the activity and runs a portrait
 * cut-out on a picked image. It also gates leaving, saving and unlocking behind a VIP check or an
 * ad. An image load goes from loadImage through startPortraitProcessing, where a Glide fetch feeds
 * PortraitSingleObserver, which sends the bitmap to the portrait engine via
 * PortraitResultObserver. Those observers, the timeout task and this class share the loading flag
 * and bitmapResult, and whichever settles the run first clears the flag, so later arrivals change
 * nothing. onDestroy stops the timer, frees both ad entrances and prunes the cache folder.
 */
package com.torvetec.module.figureedit.ui.edit;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.calnenor.ad.commerce.EditInterceptAd;
import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.TopUpDialog;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.util.BitmapSaver;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.manager.MouldManager;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.figureedit.ui.other.CacheCleaner;
import com.torvetec.module.figureedit.ui.other.SaveActivity;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.framework.image.ImageLoader;
import com.bumptech.glide.request.FutureTarget;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class EditPresenter extends BasePresenter<EditActivity> {
    // 返回拦截广告入口
    private EditInterceptAd.AdEntrance backAdEntrance = EditInterceptAd.AdEntrance.FigureMouldBackToHome;
    // 解锁广告
    private UnlockVIPFilterAd.AdEntrance unlockAdEntrance = UnlockVIPFilterAd.AdEntrance.UnlockFigureMould;
    private IVipService vipService = Router.getService(IVipService.class);
    EditActivity activity;

    /**
     * True while one portrait run is in progress; loadImage starts no new run until the timeout,
     * the result observer or the error path sets it back to false.
     */
    boolean loading = false;
    /**
     * Single output for every run: it gets the cut-out bitmap, or null on timeout, engine failure
     * or load error. Being LiveData, a new observer is handed the last value set.
     */
    MutableLiveData<Bitmap> bitmapResult = new MutableLiveData<>();

    public EditPresenter(EditActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate() {
        // 监听模板列表
        MouldManager.getInstance().getMoulds().observe(activity, this::onFiguresLoaded);
        // 预加载广告
        if (!vipService.isVip()) {
            // Only non-VIP users can be shown the back interstitial, so only they get it
            // preloaded.
            EditInterceptAd.preload(backAdEntrance);
        }
    }

    private void onFiguresLoaded(List<FigureModel> models) {
        // A null or empty list is dropped, so the activity is never asked to show an empty
        // template set.
        if (models != null && !models.isEmpty()) {
            if (activity != null) {
                activity.onModelsLoaded(models);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending timeout first keeps onLoadTimeout from running after the screen is
        // destroyed.
        cancelTimeout();
        // 释放广告
        EditInterceptAd.release(backAdEntrance);
        consumeUnlockAd();
        cleanCache();
    }

    /**
     * 复制模板列表并按tab排序
     *
     * @param tab    特定tab
     * @param moulds 模板列表
     */
    public List<FigureModel> sortByTab(int tab, List<FigureModel> moulds) {
        // Works on a copy so the caller's list is not reordered; a null input gives an empty list.
        final List<FigureModel> totals = new ArrayList<>();
        if (moulds != null) {
            totals.addAll(moulds);
            MouldManager.sortMouldsByTab(tab, totals);
        }
        return totals;
    }

    public void prefetchFigures(List<FigureModel> figures) {
        if (figures != null) {
            int index = 0;
            int max = 5;
            // Calls lock() on at most the first five models: a list of 3 gives count 3, and a list
            // of 12 gives 5.
            int count = Math.min(max, figures.size());
            while (index < count) {
                FigureModel model = figures.get(index);
                model.lock();
                index++;
            }
        }
    }

    public FigureModel getFigure(int id) {
        return MouldManager.getInstance().getMould(id);
    }

    public LiveData<Bitmap> loadImage(Uri from) {
        // A second call while a run is active returns the same LiveData without starting another
        // run.
        if (!loading) {
            loading = true;
            startPortraitProcessing(from);
        }
        return bitmapResult;
    }

    public CommonAlertDialog createGiveUpDialog() {
        return new CommonAlertDialog.Builder()
                .message(activity.getString(R.string.sure_give_up))
                .positiveButton(activity.getString(android.R.string.ok), R.drawable.bg_white_contour_ring)
                .negativeButton(activity.getString(android.R.string.cancel), R.drawable.bg_yellow_ring)
                .setListener(this::onGiveUpDialogClick)
                .show(activity, null);
    }

    private void onGiveUpDialogClick(CommonDialog dialog, View v, int position) {
        // Only the positive button leads to leaving the page; any other click just closes the
        // dialog at the end.
        if (v.getId() == R.id.dialog_positive) {
            if (vipService.isVip()) {
                if (activity != null) {
                    activity.finishEdit();
                }
                dialog.dismiss();
                return;
            }
            // When the ad shows, leaving waits for it to close, and the callback checks the
            // activity again because the close comes later.
            boolean handled = EditInterceptAd.tryShow(activity, backAdEntrance, new AdRequester.AdRequestCallback() {
                @Override
                public void onAdClosed(AdRequester adRequester) {
                    if (activity != null) {
                        activity.finishEdit();
                    }
                }
            });
            // No ad could be shown, so the entrance is released and the page is left straight
            // away.
            if (!handled) {
                EditInterceptAd.release(backAdEntrance);
                if (activity != null) {
                    activity.finishEdit();
                }
            }
        }
        dialog.dismiss();
    }

    public TopUpDialog showUnlockDialog(Runnable action) {
        // VIP users skip the dialog and get null back, so callers must allow for a null dialog.
        if (vipService.isVip()) {
            if (action != null) {
                action.run();
            }
            return null;
        }
        // Starts loading the reward ad before the dialog is shown.
        UnlockVIPFilterAd.preload(unlockAdEntrance);
        return new TopUpDialog.Builder()
                .title(activity.getString(R.string.figure))
                .message(activity.getString(R.string.unlock_figure_confirm_dialog_title))
                .setListener((dialog, v, position) -> onUnlockDialogClick(action, dialog, v, position))
                .show(activity);
    }

    private static void onUnlockDialogClick(Runnable action, CommonDialog dialog, View v, int position) {
        // The action runs only on the positive button; both buttons dismiss.
        if (v.getId() == R.id.dialog_positive) {
            if (action != null) {
                action.run();
            }
        }
        dialog.dismiss();
    }

    public void runWithRewardAd(final Runnable runnable) {
        if (vipService.isVip()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // For non-VIP users, the action runs only after the reward ad closes.
        boolean shown = UnlockVIPFilterAd.tryShow(activity, unlockAdEntrance, new AdRequester.AdRequestCallback() {
            @Override
            public void onAdFailed(AdRequester adRequester, AdLoadError adLoadError) {
                // A load failure resets the ad position instead of running the action; the next
                // request loads it afresh.
                consumeUnlockAd();
            }

            @Override
            public void onAdClosed(AdRequester adRequester) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        // With no ad ready, the user sees a loading toast and the action does not run.
        if (!shown) {
            Toast.makeText(activity, R.string.reward_ad_loading, Toast.LENGTH_SHORT).show();
        }
    }

    public void saveImage(final Uri uri, final int requestCode) {
        if (vipService.isVip()) {
            if (activity != null) {
                SaveActivity.start(activity, uri, requestCode);
            }
            return;
        }
        // Same ad gate as the give-up dialog, but the final step opens SaveActivity with the given
        // uri and request code.
        boolean shown = EditInterceptAd.tryShow(activity, backAdEntrance, new AdRequester.AdRequestCallback() {
            @Override
            public void onAdClosed(AdRequester adRequester) {
                if (activity != null) {
                    SaveActivity.start(activity, uri, requestCode);
                }
            }
        });
        if (!shown) {
            EditInterceptAd.release(backAdEntrance);
            if (activity != null) {
                SaveActivity.start(activity, uri, requestCode);
            }
        }

    }

    private void startPortraitProcessing(Uri input) {
        // The timer starts before the image load, so the 8 second limit covers loading and every
        // engine retry.
        startTimeout();
        PortraitSingleObserver observer = new PortraitSingleObserver(this);

        // submit() is called on the calling thread. The blocking Future.get then runs on the io
        // scheduler, and the bitmap or error comes back on the main thread, where the observer can
        // call setValue.
        Single.just(ImageLoader.with(activity).asBitmap()
                .load(input).submit())
                .subscribeOn(Schedulers.io())
                .map((Function<FutureTarget<Bitmap>, Bitmap>) Future::get)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void consumeUnlockAd() {
        UnlockVIPFilterAd.getAdPosition(unlockAdEntrance).reset();
    }

    public Single<Uri> saveBitmap(Bitmap bitmap) {
        // Writes into the FigureCache folder under a timestamped name.
        return BitmapSaver.save(activity, getCachePath(), generateFileName(), bitmap);
    }

    public void cleanCache() {
        // The folder scan runs on an io thread, off the caller's thread.
        Single.just(getCachePath())
                .subscribeOn(Schedulers.io())
                .subscribe(EditPresenter::clearExpiredFile);
    }

    // 清除缓存
    private static void clearExpiredFile(String path) throws Exception {
        // Passes one day as the age limit.
        CacheCleaner.clearExpired(path, DateUtils.DAY_IN_MILLIS);
    }

    private String getCachePath() {
        return new File(activity.getFilesDir(), "/FigureCache").getPath();
    }

    private String generateFileName() {
        // Names come out as Img_Figure_ followed by the current epoch milliseconds.
        return "Img_Figure_" + System.currentTimeMillis();
    }

    /**
     * Bound to the main looper, so onLoadTimeout runs on the main thread, where
     * bitmapResult.setValue is allowed.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept in one field so that removeCallbacks in cancelTimeout matches the exact instance that
     * was posted.
     */
    private Runnable timeoutTask = () -> onLoadTimeout();

    // 抠图超时则返回空结果
    private void onLoadTimeout() {
        // Skipped if a result or error has already cleared loading, so a late timeout cannot
        // overwrite a real bitmap with null.
        if (loading) {
            loading = false;
            bitmapResult.setValue(null);
            AnalyticsReporter.reportCutSdkResult(3);
        }
    }

    private void startTimeout() {
        // Fires 8000 ms after the run starts unless cancelled.
        timeoutHandler.postDelayed(timeoutTask, 8000);
    }

    /**
     * Package-private so the portrait observers can stop the timer once they settle the run.
     */
    final void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }


}
