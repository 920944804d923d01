/*
 * Checks the server for a newer app version and either reports the result to the user or, on a
 * throttled schedule, shows an update dialog. fetchVersion sends device and build details to
 * VersionService, caches the reply in the static versionInfo and writes flags into VersionPrefs;
 * checkVersion reuses that cache while it is valid. checkUpdate turns the result into toasts or an
 * UpdateDialog on the main thread, guarded by the static checking flag. checkUpdateDaily fetches
 * at most every eight hours and hands newer versions to autoShowUpdate, which caps dialogs by the
 * stored show count before calling checkUpdate.
 */
package com.hd.wallpaper.backgrounds.version;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.base.microservicesbase.ResponseCallback;
import com.base.update.version.VersionResponse;
import com.base.update.version.VersionService;
import com.cs.bd.commerce.util.Machine;
import com.hd.wallpaper.backgrounds.TorveTecApplication;
import com.hd.wallpaper.backgrounds.util.AppUtils;
import com.hd.wallpaper.backgrounds.version.dialog.UpdateDialog;
import com.hd.wallpaper.backgrounds.version.dialog.UpdateDialogSource;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.AppConfig;
import com.torvetec.module.framework.task.TaskExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class VersionChecker {

    /**
     * Last server reply, shared by every caller; checkVersion answers from it without a request
     * while isValid holds.
     */
    private static VersionInfo versionInfo;
    /**
     * Set for the length of one checkUpdate; reset by onNeedUpdate, onUpToDate and onError but not
     * by onStart.
     */
    private static boolean checking;

    /**
     * 以回调的形式获取更新信息
     */
    private static void fetchVersion(VersionCallback callback) {
        final Context context = TorveTecApplication.sContext;
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("country", Machine.getCountry(context).trim().toUpperCase());
            params.put("channel", AppConfig.getChannel());
            params.put("version_number", AppUtils.getVersionCode(context, context.getPackageName()));
            params.put("lang", Machine.getLanguage(context));
            params.put("aid", Machine.getAndroidId(context));
            // onStart fires before the request is sent, so checkUpdate shows its "checking" toast
            // only on this path, not when the cached info is reused.
            if (callback != null) {
                callback.onStart();
            }
            VersionService.request(context, params, new ResponseCallback<VersionResponse>() {
                @Override
                public void onSuccess(VersionResponse responseBean) {
                    VersionPrefs prefs = new VersionPrefs(context);
                    versionInfo = new VersionInfo(responseBean);
                    // An equal or lower server code counts as up to date. That resets the stored
                    // dialog show count, which lets autoShowUpdate show dialogs again for a later
                    // release.
                    if (versionInfo.versionCode <= AppUtils.getVersionCode(context, context.getPackageName())) {
                        prefs.setVersionDialogShowCount(0);
                        prefs.setHasNewVersion(false);
                        if (callback != null) {
                            callback.onUpToDate();
                        }
                    } else if (callback != null) {
                        // The force flag, replace URL and new-version flag are written only when a
                        // callback is present, and only after onNeedUpdate returns.
                        callback.onNeedUpdate(versionInfo);
                        prefs.setForceUpgrade(versionInfo.isForceUpgrade());
                        prefs.setReplaceUrl(versionInfo.getReplaceUrl());
                        prefs.setHasNewVersion(true);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        } catch (Exception e) {
            // A failure thrown while building the params or starting the request reaches the
            // callback as onError, the same as a server error.
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * 先确认是否已有最新信息，没有则请求
     */
    private static void checkVersion(VersionCallback callback) {
        // Without a callback there is nobody to report to, so neither the cache nor the network is
        // consulted.
        if (callback == null) {
            return;
        }
        if (versionInfo != null && versionInfo.isValid()) {
            if (versionInfo.versionCode <= AppUtils.getVersionCode(TorveTecApplication.sContext, TorveTecApplication.sContext.getPackageName())) {
                callback.onUpToDate();
            } else {
                callback.onNeedUpdate(versionInfo);
            }
        } else {
            fetchVersion(callback);
        }
    }

    /**
     * 检查更新：提示检查结果，有新版本时展示更新提示对话框
     */
    public static void checkUpdate(Context context, String from) {
        // A second call while one is running, or a call with a null context, is dropped silently.
        if (checking || context == null) {
            return;
        }
        checking = true;
        checkVersion(new VersionCallback() {
            @Override
            public void onNeedUpdate(VersionInfo versionInfo) {
                checking = false;
                // The dialog needs an Activity; with any other Context, or null info, a newer
                // version produces no visible result.
                if (versionInfo != null) {
                    if (context instanceof Activity) {
                        // Each result is re-posted to the Android main thread through a Single,
                        // because checkUpdate is also called from the TaskExecutor task in
                        // autoShowUpdate; from is passed through to the dialog source.
                        Single.just(new UpdateDialogSource((Activity) context, versionInfo, from))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess(new Consumer<UpdateDialogSource>() {
                                    @Override
                                    public void accept(UpdateDialogSource source) throws Exception {
                                    }
                                })
                                .subscribe(new Consumer<UpdateDialogSource>() {
                                    @Override
                                    public void accept(UpdateDialogSource source) throws Exception {
                                        UpdateDialog.show(source);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onUpToDate() {
                checking = false;
                Single.just(R.string.version_update_newest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                Toast.makeText(context, integer, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onError() {
                checking = false;
                Single.just(R.string.version_update_error)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                Toast.makeText(context, integer, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public void onStart() {
                Single.just(R.string.version_update_begin)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                Toast.makeText(context, integer, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    public static void checkUpdateDaily(final Activity activity) {
        final long now = System.currentTimeMillis();
        final VersionPrefs prefs = new VersionPrefs(activity.getApplicationContext());
        long lastUpdateTime = prefs.getLastUpdateTime();
        // DAY_IN_MILLIS / 3 is 28,800,000 ms, which is eight hours. With a last check at 09:00, a
        // call at 16:00 does nothing and a call at 17:01 fetches. A stored value of 0 means never
        // checked.
        if (lastUpdateTime == 0 || lastUpdateTime + DateUtils.DAY_IN_MILLIS / 3 < now) {
            fetchVersion(new VersionCallback() {
                @Override
                public void onUpToDate() {
                    // Only the up-to-date result stamps the time here; a newer version is stamped
                    // in autoShowUpdate, and an error stamps nothing, so the next call retries.
                    prefs.setLastUpdateTime(System.currentTimeMillis());
                }

                @Override
                public void onNeedUpdate(VersionInfo versionInfo) {
                    checkInBackground(activity, versionInfo);
                }

                @Override
                public void onError() {
                }

                @Override
                public void onStart() {
                }
            });
        }

    }

    /**
     * Runs autoShowUpdate on the TaskExecutor rather than inside the service callback.
     */
    private static void checkInBackground(final Activity activity, final VersionInfo info) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                autoShowUpdate(info, activity);
            }
        });
    }

    private static void autoShowUpdate(VersionInfo versionInfo, Activity activity) {
        VersionPrefs prefs = new VersionPrefs(TorveTecApplication.sContext);

        // The check time is stamped first, even when no dialog follows.
        prefs.setLastUpdateTime(System.currentTimeMillis());

        int count = prefs.getVersionDialogShowCount();
        if (versionInfo != null) {

            // This reset is local only; the stored count is left unchanged.
            if (versionInfo.versionCode <= AppUtils.getVersionCode(activity, activity.getPackageName())) {
                count = 0;
            }
            // 强制更新
            if (versionInfo.isForceUpgrade()) {
                // Both branches show the dialog only for popupType 0 and a stored count below
                // maxShowCount. With maxShowCount 3 and a count of 2 the dialog shows and 3 is
                // stored; after that no dialog appears until the count is reset.
                if (count < versionInfo.getDialogConfig().maxShowCount) { // 判断次数
                    if (versionInfo.getDialogConfig().popupType == 0) {
                        if (activity != null && !activity.isFinishing()) {
                            count++;
                            prefs.setVersionDialogShowCount(count);
                            // checkUpdate with from "1" does the showing, normally from the
                            // versionInfo cached by the fetch that led here. The count is saved
                            // before it runs, so a dropped or failed check still uses up a
                            // showing.
                            VersionChecker.checkUpdate(activity, "1");
                        }
                    }
                }
            } else { // 普通更新
                if (versionInfo.getDialogConfig().popupType == 0) {
                    if (count < versionInfo.getDialogConfig().maxShowCount) { // 判断次数
                        if (activity != null && !activity.isFinishing()) {
                            count++;
                            prefs.setVersionDialogShowCount(count);
                            VersionChecker.checkUpdate(activity, "1");
                        }
                    }
                }
            }

        }
    }

    /**
     * Events come in order: onStart before a network request, then one of onUpToDate, onNeedUpdate
     * or onError. A reply from the cache has no onStart.
     */
    public interface VersionCallback {
        void onUpToDate();

        void onNeedUpdate(VersionInfo versionInfo);

        void onError();

        void onStart();
    }
}
