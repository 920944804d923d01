/*
 * Keeps the list of items the detail pages show and fills it in one of two ways: from a module
 * list handed in, extended page by page with duplicate map ids dropped, or by searching three
 * modules for one map id. Save, share and set actions all go through runOnFile, which reuses or
 * downloads the item's file, runs the action's work off the main thread and reports back on the
 * main thread. The shared WallpaperTaskManager lets only one such task run at a time, and
 * WallpaperStateManager must be enabled before any can start. A single loading subscription guards
 * both kinds of load.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.presenter;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.hd.wallpaper.backgrounds.home.model.HomePagedModel;
import com.hd.wallpaper.backgrounds.livewallpaper.LiveWallpaperPrefs;
import com.hd.wallpaper.backgrounds.livewallpaper.SimpleLiveWallpaperService;
import com.hd.wallpaper.backgrounds.util.WallpaperUtils;
import com.hd.wallpaper.backgrounds.wallpaperdetial.manager.WallpaperStateManager;
import com.hd.wallpaper.backgrounds.wallpaperdetial.manager.WallpaperTaskManager;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialActivity;
import com.hd.wallpaper.backgrounds.wallpaperdetial.view.WallPaperDetialView;
import com.magicwallpaper.camera.R;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.DesignerBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.bean.TagBean;
import com.torvetec.module.common.base.model.remote.net.NetConfig;
import com.torvetec.module.common.dialog.CommonAlertDialog;
import com.torvetec.module.common.download.DownloadManager;
import com.torvetec.module.common.download.DownloadTask;
import com.torvetec.module.framework.base.presenter.BasePresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the detail pages' items, loads more of their module or one item by map id, and saves,
 * shares and sets the wallpapers.
 */
public class WallPaperDetialPresenter extends BasePresenter<WallPaperDetialView> implements IWallPaperDetialPresenter {

    /**
     * Null in the map-id constructor until the item is found, then replaced by a one-item list.
     */
    private List<ContentInfoBean> infos;
    /**
     * Zero means there is no module to page through, and loadMore then does nothing.
     */
    private int moduleId;
    private int entrance;
    private int index;
    private int mapId;
    private HomePagedModel pagedModel;
    /**
     * The current page load or map-id search; while it is non-null loadMore does nothing, and each
     * load clears it when it ends.
     */
    private Disposable loading;
    /**
     * Save type per page position; a position never set reads as 0.
     */
    private final SparseIntArray saveTypes = new SparseIntArray();

    public WallPaperDetialPresenter(WallPaperDetialView view, List<ContentInfoBean> infos, String tags,
                                    int moduleId, int entrance, int index) {
        super(view);
        this.infos = infos;
        this.moduleId = moduleId;
        this.entrance = entrance;
        this.index = index;
    }

    public WallPaperDetialPresenter(WallPaperDetialView view, int entrance, int mapId) {
        super(view);
        this.entrance = entrance;
        this.mapId = mapId;
    }

    @Override
    public void onCreate() {
        // A map id wins over a handed-in list; with a list, an index at or past its end sets no
        // data.
        if (mapId != 0) {
            loadByMapId(mapId);
        } else if (infos != null && index < infos.size()) {
            view.setData(infos, index);
        }
    }

    @Override
    public void onDestroy() {
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
    }

    @Override
    public int getEntrance() {
        return entrance;
    }

    @Override
    public void loadMore() {
        if (moduleId == 0 || infos == null || loading != null) {
            return;
        }
        // Made once so that it remembers which page comes next.
        if (pagedModel == null) {
            pagedModel = new HomePagedModel(getContext(), moduleId);
        }
        Observable<ModuleDataBean> next = pagedModel.loadNextPage();
        // A null next page means the model has nothing further to request.
        if (next == null) {
            return;
        }
        // On error only the guard is cleared, so a later call asks for the same page again.
        loading = next.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMoreLoaded, e -> loading = null);
    }

    private void onMoreLoaded(ModuleDataBean data) {
        // Cleared first so the recursive loadMore below gets past its guard.
        loading = null;
        // setPage records the page and returns true when it was the last one.
        boolean last = pagedModel.setPage(data.getCurrentPage(), data.getLastPage());
        List<ContentInfoBean> more = new ArrayList<>();
        collectContents(data, more);
        // Example: 20 items shown and a page of 20 whose map ids are all present leaves the size
        // at 20, so the next page is fetched unless this one was the last.
        int shown = infos.size();
        for (ContentInfoBean info : more) {
            // Duplicates are found by a linear scan of the whole list for each new item.
            if (!containsMapId(info.getMapid())) {
                infos.add(info);
            }
        }
        // The first page is often the one the stream card already handed over: then the next one is asked for.
        if (infos.size() == shown && !last) {
            loadMore();
            return;
        }
        // The index stays on the page the user opened.
        view.setData(infos, index);
    }

    /**
     * Looks the item up in the wallpaper modules, page after page.
     */
    @Override
    public void loadByMapId(int mapId) {
        // A running search or page load is disposed so that only the newest search reports.
        if (loading != null) {
            loading.dispose();
        }
        view.showLoading();
        // concatMap searches the modules one after another in this order, each page by page, and
        // firstElement ends the chain at the first item with the map id, so later pages and
        // modules are never requested. Reaching the end without a match and an error both end in
        // onMapIdMissing.
        loading = Observable.fromArray(NetConfig.firstServiceId, NetConfig.MODULE_CATEGORY, NetConfig.MODULE_VIP)
                .concatMap(id -> {
                    HomePagedModel model = new HomePagedModel(getContext(), id);
                    return allPages(model, model.loadFirstPage());
                })
                .concatMapIterable(data -> {
                    List<ContentInfoBean> found = new ArrayList<>();
                    collectContents(data, found);
                    return found;
                })
                .filter(info -> info.getMapid() == mapId)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMapIdLoaded, e -> onMapIdMissing(), this::onMapIdMissing);
    }

    /**
     * Emits the page, then the rest of the pages by recursion, stopping when setPage reports the
     * last page or loadNextPage returns null. concatWith subscribes to the rest only after the
     * current page has gone downstream, so a consumer that stops early also stops the paging.
     */
    private Observable<ModuleDataBean> allPages(HomePagedModel model, Observable<ModuleDataBean> page) {
        return page.concatMap(data -> {
            Observable<ModuleDataBean> next = model.setPage(data.getCurrentPage(), data.getLastPage()) ? null : model.loadNextPage();
            return next == null ? Observable.just(data) : Observable.just(data).concatWith(allPages(model, next));
        });
    }

    private void onMapIdLoaded(ContentInfoBean info) {
        loading = null;
        // A modifiable one-item list; setting moduleId to 0 turns loadMore off for it and is what
        // openMatching passes on.
        infos = new ArrayList<>(Collections.singletonList(info));
        moduleId = 0;
        index = 0;
        view.setData(infos, 0);
    }

    private void onMapIdMissing() {
        loading = null;
        view.hideLoading();
        Toast.makeText(getContext(), R.string.wallpaper_not_found, Toast.LENGTH_SHORT).show();
    }

    /**
     * Depth-first: a module's own contents come before those of its child modules, and entries
     * without content info are skipped.
     */
    private static void collectContents(ModuleDataBean module, List<ContentInfoBean> out) {
        if (module.getContents() != null) {
            for (ContentBean content : module.getContents()) {
                if (content.getContentInfo() != null) {
                    out.add(content.getContentInfo());
                }
            }
        }
        if (module.getChildmodules() != null) {
            for (ModuleDataBean child : module.getChildmodules()) {
                collectContents(child, out);
            }
        }
    }

    private boolean containsMapId(int id) {
        for (ContentInfoBean info : infos) {
            if (info.getMapid() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void performPendingAction(int position, int action) {
        // Codes 2 and 9 both share; 7 or any code not listed does nothing.
        switch (action) {
            case 1:
                download(position);
                break;
            case 2:
            case 9:
                share(position);
                break;
            case 3:
                setHomeWallpaper(position);
                break;
            case 4:
                setBothWallpaper(position);
                break;
            case 5:
                setLockWallpaper(position);
                break;
            case 6:
                saveForEdit(position);
                break;
            case 8:
                setLiveWallpaper(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSaveType(int position, int type) {
        // Never cleared, so a later saveForEdit on the same position still sees the type.
        saveTypes.put(position, type);
    }

    @Override
    public void download(int position) {
        // Type 2 makes saveForEdit show the success message.
        setSaveType(position, 2);
        saveForEdit(position);
    }

    /**
     * Saves the item (its video, if it has one) to the download folder.
     */
    @Override
    public void saveForEdit(int position) {
        ContentInfoBean info = infos.get(position);
        // Only a save asked for by the user (type 2) is announced.
        int message = saveTypes.get(position) == 2 ? R.string.download_success : 0;
        // The video is used only when live wallpapers are supported and the item has a video url;
        // otherwise the still image is saved.
        runOnFile(position, WallpaperUtils.isLiveWallpaperSupported() && !TextUtils.isEmpty(info.getVideoUrl()),
                file -> message, null, R.string.download_failed);
    }

    @Override
    public void share(int position) {
        ContentInfoBean info = infos.get(position);
        // The same rule picks the MIME type below.
        boolean video = WallpaperUtils.isLiveWallpaperSupported() && !TextUtils.isEmpty(info.getVideoUrl());
        runOnFile(position, video, file -> 0, file -> {
            // The view must be an Activity here.
            Activity context = (Activity) view;
            // The authority is the package name plus ".fileprovider"; the read-permission flag
            // lets the receiving app open the content Uri.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType(video ? "video/*" : "image/*")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(send, context.getString(R.string.share_wallpaper)));
        }, R.string.download_failed);
    }

    @Override
    public void setHomeWallpaper(int position) {
        setWallpaper(position, WallpaperManager.FLAG_SYSTEM);
    }

    @Override
    public void setLockWallpaper(int position) {
        setWallpaper(position, WallpaperManager.FLAG_LOCK);
    }

    @Override
    public void setBothWallpaper(int position) {
        setWallpaper(position, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    private void setWallpaper(int position, int which) {
        // Always uses the still image; the work runs off the main thread inside runOnFile.
        runOnFile(position, false, file -> {
            WallpaperManager manager = WallpaperManager.getInstance(getContext());
            // try-with-resources closes the stream; an IOException here goes to runOnFile's error
            // path and shows set_failed.
            try (InputStream in = new FileInputStream(file)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    manager.setStream(in, null, true, which);
                } else {
                    manager.setStream(in);
                }
            }
            return R.string.set_successful;
        }, null, R.string.set_failed);
    }

    /**
     * Saves the video, keeps its Uri for SimpleLiveWallpaperService and asks the system to show
     * that service; the page hears the result (request 1, or the service's broadcast).
     */
    @Override
    public void setLiveWallpaper(int position) {
        runOnFile(position, true, file -> {
            // Runs off the main thread; returning 0 shows no toast.
            new LiveWallpaperPrefs(getContext()).setWallpaperUri(Uri.fromFile(file));
            return 0;
        }, file -> {
            Activity activity = (Activity) view;
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                    .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(activity, SimpleLiveWallpaperService.class));
            try {
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 1);
            }
        }, R.string.set_failed);
    }

    /**
     * Gets the item's file (downloading it when not saved yet), runs work on it off the main
     * thread, then shows work's message and runs after on the main thread.
     */
    private void runOnFile(int position, boolean video, Function<File, Integer> work, Consumer<File> after, int failedMessage) {
        Context context = getContext();
        WallpaperTaskManager taskManager = WallpaperTaskManager.getInstance(context);
        // Does nothing while the page is not yet enabled or another task runs; in the second case
        // the wait message is shown.
        if (!WallpaperStateManager.getInstance(context).isEnabled() || taskManager.hasRunningTask(true)) {
            return;
        }
        ContentInfoBean info = infos.get(position);
        File file = WallpaperUtils.getFile(WallpaperUtils.getFileName(info, video));
        // Images prefer dpreview and fall back to preview when dpreview is empty.
        String url = video ? info.getVideoUrl() : (TextUtils.isEmpty(info.getDpreview()) ? info.getPreview() : info.getDpreview());
        Single<File> source = file.exists() ? Single.just(file) : downloadTo(context, url, file);
        view.showLoading();
        // The work's message travels with the file in a two-element array, so both reach the
        // main-thread callback.
        taskManager.execute(source.map(f -> {
            int message = work.apply(f);
            return new Object[]{f, message};
        }), result -> {
            view.hideLoading();
            int message = (Integer) result[1];
            // A message of 0 shows no toast.
            if (message != 0) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            // updateItem runs after every success, before after.
            view.updateItem(position);
            if (after != null) {
                after.accept((File) result[0]);
            }
        }, e -> {
            // A failed download and an exception thrown by work both end here.
            view.hideLoading();
            Toast.makeText(context, failedMessage, Toast.LENGTH_SHORT).show();
        });
    }

    private static Single<File> downloadTo(Context context, String url, File file) {
        // The download starts at subscription, on the io thread that execute chooses.
        return Single.create(emitter -> {
            long id = DownloadManager.startDownload(context, url, file.getPath());
            DownloadManager.setListener(id, new DownloadTask.DownloadListener() {
                @Override
                public void onProgress(long taskId, long current, long total) {
                }

                @Override
                public void onComplete(long taskId) {
                    emitter.onSuccess(file);
                }

                @Override
                public void onFailed(long taskId, int statusCode, String reasonString) {
                    // tryOnError does nothing when the Single is already disposed, instead of
                    // passing the error to the global handler.
                    emitter.tryOnError(new IllegalStateException(statusCode + " " + reasonString));
                }
            });
        });
    }

    @Override
    public Observable<ConfirmResult> showUnlockConfirm(Activity activity) {
        // Each subscription shows a new dialog, which emits one result and completes. The positive
        // button gives confirm and any other button gives cancel; showAdFail is never emitted
        // here.
        return Observable.create(emitter -> new CommonAlertDialog.Builder()
                .message(activity.getString(R.string.unlock_wallpaper_confirm))
                .positiveButton(activity.getString(R.string.unlock_wallpaper_by_reward_video_ad))
                .negativeButton(activity.getString(android.R.string.cancel))
                .setListener((dialog, v, which) -> {
                    dialog.dismissDialog();
                    emitter.onNext(v.getId() == R.id.dialog_positive ? ConfirmResult.confirm : ConfirmResult.cancel);
                    emitter.onComplete();
                })
                .show((AppCompatActivity) activity, "wallpaperDetail_Unlock"));
    }

    @Override
    public void updateLikeState(int position, boolean liked) {
        // Keyed by the item's map id, not by its position.
        WallpaperUtils.setLiked(getContext(), infos.get(position).getMapid(), liked);
    }

    /**
     * Opens the loaded wallpapers of the same designer.
     */
    @Override
    public void showDesignerInfo(int position) {
        // A designer is identified by the head url of the first designer listed; items without
        // designers open nothing.
        String designer = designerOf(infos.get(position));
        if (designer != null) {
            // Only loaded items are searched, the current one included, and the current item's tag
            // id string is passed on as tags.
            openMatching(info -> designer.equals(designerOf(info)), infos.get(position).getTagIdString());
        }
    }

    private static String designerOf(ContentInfoBean info) {
        List<DesignerBean> designers = info.getContentConfigInfo() == null ? null : info.getContentConfigInfo().getDesignerList();
        return designers == null || designers.isEmpty() ? null : designers.get(0).getHeadUrl();
    }

    /**
     * Opens the loaded wallpapers carrying the tapped tag.
     */
    @Override
    public void onTagClick(int position, int tagPosition) {
        // The tapped item must have a config and a tag list here; other items match on tag id.
        TagBean tag = infos.get(position).getContentConfigInfo().getTagList().get(tagPosition);
        openMatching(info -> {
            if (info.getContentConfigInfo() != null && info.getContentConfigInfo().getTagList() != null) {
                for (TagBean other : info.getContentConfigInfo().getTagList()) {
                    if (other.getId() == tag.getId()) {
                        return true;
                    }
                }
            }
            return false;
        }, String.valueOf(tag.getId()));
    }

    private void openMatching(Match match, String tags) {
        ArrayList<ContentInfoBean> matching = new ArrayList<>();
        for (ContentInfoBean info : infos) {
            if (match.test(info)) {
                matching.add(info);
            }
        }
        // The new page opens at index 0 with this page's module id and entrance.
        WallPaperDetialActivity.startWithContentInfos(getContext(), matching, tags, 0, moduleId, entrance);
    }

    private interface Match {
        boolean test(ContentInfoBean info);
    }
}
