/*
 * Presenter for the filter screen. It loads the filter catalog from FilterModel, turns each module
 * bean into a FilterGroup of FilterProcessors, and hands the first usable catalog to the
 * FilterActivity view. When a group is opened, it fills that group's processors (module 115009 is
 * built locally through FilterFactory) and, for VIP users, may show an age tip. Network and
 * mapping work runs on io threads, and view callbacks are switched back to the main thread. It
 * also offers an unlock dialog wrapped as a Single, and deletes an old temp directory.
 */
package com.torvetec.module.photoedit.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cs.bd.utils.FileUtils;
import com.torvetec.module.common.base.model.bean.BannerBean;
import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.error.ErrorThrowable;
import com.torvetec.module.framework.base.presenter.BasePresenter;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.TopUpDialog;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.storage.StoragePaths;
import com.torvetec.module.common.util.toast.ToastUtil;
import com.torvetec.module.framework.task.TaskExecutor;
import com.torvetec.module.photoedit.R;
import com.torvetec.module.photoedit.filter.processor.FilterGroup;
import com.torvetec.module.photoedit.filter.processor.FilterProcessor;
import com.torvetec.module.photoedit.filter.processor.OriginalFilterProcessor;
import com.torvetec.module.photoedit.filter.processor.age.AgeFilterLegacy;
import com.torvetec.module.photoedit.filter.processor.age.AgeFaceService;
import com.torvetec.module.photoedit.filter.processor.age.LocalAgeFilter;
import com.torvetec.module.photoedit.filter.processor.sketch.SketchRepository;
import com.torvetec.module.photoedit.init.PhotoEditInitializer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class FilterPresenter extends BasePresenter<FilterActivity> {

    private FilterModel filterModel;
    private AgeFaceService faceService;
    private SketchRepository sketchRepository;
    /**
     * Path of the photo being edited; it is handed to every processor that ModuleMapper and
     * FilterFactory.setupFilterList create.
     */
    private String imagePath;
    /**
     * Null until setCatalogs accepts a non-empty list; that null check is what makes every later
     * catalog emission ignored.
     */
    private List<FilterGroup> filterGroups;
    /**
     * Created lazily by showAgeTips, and only after the VIP check has passed.
     */
    private AgeFilterLegacy.AgeTipsPreferences ageTipsPreferences;

    public FilterPresenter(FilterActivity activity, String imagePath) {
        super(activity);
        Context context = getContext();
        this.imagePath = imagePath;
        filterModel = new FilterModel(context);
        faceService = new AgeFaceService(context);
        sketchRepository = new SketchRepository(context);

        // Initialization receives the application context rather than the activity context the
        // presenter was built with.
        PhotoEditInitializer.init(context.getApplicationContext());
    }

    /**
     * Child modules of each fetched parent (the cached one, then the network one) go through
     * ModuleFilterPredicate and ModuleMapper in that order and arrive as one list per parent, with
     * 115009 first when it is present. Errors go to showCatalogLoadError. The disposable is not kept.
     */
    public void loadCatalogs() {
        // concatMapSingle keeps parents in emission order. A parent with no child modules throws
        // in ChildModulesFlattener, which ends the whole stream through onError, so a later parent
        // is not processed.
        filterModel.fetchFilters()
                .observeOn(Schedulers.io())
                .concatMapSingle(module -> Observable.fromIterable(new ChildModulesFlattener().apply(module))
                        .filter(new ModuleFilterPredicate())
                        .map(new ModuleMapper())
                        .toList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FilterGroup>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FilterGroup> filterGroups) {
                        setCatalogs(filterGroups);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showCatalogLoadError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only the first non-empty list delivered is kept. Later calls are ignored, so the view gets
     * onCatalogsLoaded once. An empty list, when the filter dropped every child module, shows the
     * catalog load error. An empty first group gets the pass-through original filter, so it
     * offers at least one entry.
     */
    void setCatalogs(List<FilterGroup> filterGroups) {
        if (this.filterGroups == null && filterGroups.isEmpty()) {
            view.showCatalogLoadError();
        } else if (this.filterGroups == null) {
            this.filterGroups = filterGroups;
            if (this.filterGroups.get(0).getFilterCount() <= 0) {
                this.filterGroups.get(0).addFilter(new OriginalFilterProcessor(getContext()));
            }
            view.onCatalogsLoaded(this.filterGroups);
        }
    }

    /**
     * Fills the given group with its processors and tells the view; a null group is ignored.
     */
    public void loadGroupFilters(final FilterGroup group) {
        if (null == group) {
            return;
        }
        Observable<FilterGroup> filterLoader;
        // module 115009 is built locally instead of being loaded from the model
        if (group.getModuleId() == 115009) {
            // With no scheduler before it, this map runs buildFilterGroup on the thread that calls
            // loadGroupFilters.
            filterLoader = Observable.just(group).
                    map(new Function<FilterGroup, FilterGroup>() {
                        @Override
                        public FilterGroup apply(FilterGroup filterGroup) throws Exception {
                            return buildFilterGroup(filterGroup);
                        }
                    });
        } else {
            // Other modules are loaded by id and mapped with the same ModuleMapper used for the
            // catalog, so Original comes first when any type-8 content exists. They then pass
            // through checkAgeFilter, which never drops a group.
            filterLoader = filterModel.loadModule(group.getModuleId())
                    .observeOn(Schedulers.io())
                    .map(new ModuleMapper())
                    .filter(new Predicate<FilterGroup>() {
                        @Override
                        public boolean test(FilterGroup filterGroup) throws Exception {
                            return checkAgeFilter(filterGroup);
                        }
                    });
        }
        filterLoader
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FilterGroup>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(FilterGroup filterGroup) {
                        onFilterReady(filterGroup);
                    }

                    void onFilterReady(FilterGroup filterGroup) {
                        // Filters are copied into the caller's group instance, so the object the
                        // view already holds is updated. The fetched group's id, name and icon are
                        // discarded.
                        group.setFilters(filterGroup.getFilters());
                        view.onCatalogFiltersLoaded(group);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showFilterLoadError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private FilterGroup buildFilterGroup(FilterGroup filterGroup) throws Exception {
        // The copy keeps the id, name and icon, and FilterFactory fills its list from the image
        // path and sketchRepository; the caller uses only that list.
        FilterGroup sketchGroup = new FilterGroup(filterGroup.getModuleId(), filterGroup.getGroupName(),
                filterGroup.getIconUrl());
        FilterFactory.setupFilterList(getContext(), sketchGroup, imagePath, sketchRepository);
        return sketchGroup;
    }

    /**
     * This check is used only for its side effect: if any filter is a LocalAgeFilter, it tries the
     * age tip once. It always returns true so no group is dropped. A null filter list is skipped.
     */
    private boolean checkAgeFilter(FilterGroup group) throws Exception {
        List<FilterProcessor> filters = group.getFilters();
        if (filters != null) {
            for (FilterProcessor filterProcessor : filters) {
                if (filterProcessor instanceof LocalAgeFilter) {
                    showAgeTips();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Returns early unless a VIP service is registered and reports VIP. checkAgeFilter calls it on
     * an io thread, so the toast is posted through TaskExecutor, and the tip is recorded right
     * after posting rather than after the toast appears.
     */
    public void showAgeTips() {
        IVipService vipService = Router.getService(IVipService.class);
        if (null == vipService || !vipService.isVip()) {
            return;
        }
        if (ageTipsPreferences == null) {
            ageTipsPreferences = new AgeFilterLegacy.AgeTipsPreferences(getContext());
        }
        if (ageTipsPreferences.shouldShowTips()) {
            TaskExecutor.getInstance().post(() -> {
                showAgeToast();
            });
            ageTipsPreferences.recordTipShown();
        }
    }

    private void showAgeToast() {
        // The layout is inflated with a null parent and then handed to ToastUtil as a custom toast
        // view anchored at the bottom.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.toast_age, null);
        TextView tvToast = view.findViewById(R.id.tv_toast);
        tvToast.setText(getContext().getString(R.string.age_toast));

        ToastUtil.show(view, Gravity.BOTTOM, 4000);
    }

    @Override
    public void start() {
        // Presenter start triggers only the catalog load; group filters load later, one group at a
        // time, through loadGroupFilters.
        loadCatalogs();
    }

    public void clearCache() {
        // The emitted 0 has no meaning; it only triggers deleting the old temp directory under
        // obbDir. A failure is printed and swallowed.
        Single.just(0)
                .observeOn(Schedulers.io())
                .subscribe((i) -> {
                    try {
                        FileUtils.deleteDirectory(StoragePaths.obbDir + File.separator + StoragePaths.oldTmpDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Inner class because it reads getContext, imagePath and faceService from the presenter. It
     * maps one module bean to a FilterGroup whose icon is the banner icon, or null when there is
     * no banner.
     */
    private class ModuleMapper implements Function<ModuleDataBean, FilterGroup> {
        @Override
        public FilterGroup apply(ModuleDataBean module) throws Exception {
            Context context = getContext();
            BannerBean bannerInfo = module.getBannerInfo();
            FilterGroup filterGroup = new FilterGroup(module.getModuleId(),
                    module.getModuleName(),
                    bannerInfo == null ? null : bannerInfo.getIcon());

            List<ContentBean> contentBeans = module.getContents();
            if (contentBeans != null) {
                for (ContentBean contentBean : contentBeans) {
                    // Only contents of type 8 that carry content info with a kind config become
                    // processors; anything else is skipped silently.
                    if (contentBean.getType() != 8
                            || contentBean.getContentInfo() == null
                            || contentBean.getContentInfo().getKindConfig() == null) {
                        continue;
                    }
                    FilterProcessor filter = FilterFactory.createProcessor(context,
                            contentBean, imagePath, faceService);
                    filterGroup.addFilter(filter);
                }
                // Original is inserted at index 0 only when at least one processor was created.
                // For example, two type-8 contents out of three give [Original, p1, p2]; none give
                // an empty group, as do null contents.
                if (filterGroup.getFilterCount() > 0) {
                    filterGroup.insertFilter(0, new OriginalFilterProcessor(context));
                }
            }

            return filterGroup;
        }
    };

    /**
     * Rejects null beans and modules 115003, 115005 and 115007, then keeps only beans with data
     * type 2 and layout 4.
     */
    private static class ModuleFilterPredicate implements Predicate<ModuleDataBean> {
        @Override
        public boolean test(ModuleDataBean bean) throws Exception {
            if (bean == null) return false;
            int moduleId = bean.getModuleId();
            if (moduleId == 115003 ||
                    moduleId == 115005 ||
                    moduleId == 115007) return false;
            int dataType = bean.getDataType();
            int layout = bean.getLayout();

            return dataType == 2 && layout == 4;
        }
    }

    /**
     * Turns one parent module into its child list for loadCatalogs. A missing or empty list raises
     * ErrorThrowable, which surfaces as showCatalogLoadError.
     */
    private static class ChildModulesFlattener implements Function<ModuleDataBean, Iterable<ModuleDataBean>> {
        public Iterable<ModuleDataBean> flatten(ModuleDataBean bean) throws Exception {
            List<ModuleDataBean> childmodules = bean.getChildmodules();
            if (childmodules == null || childmodules.isEmpty()) {
                throw new ErrorThrowable("errorCode=81 errorMsg='empty_data'");
            }
            ModuleDataBean target = null;

            for (ModuleDataBean childmodule : childmodules) {
                if (childmodule.getModuleId() == 115009) {
                    target = childmodule;
                    break;
                }
            }

            // module 115009 is moved to the front
            if (target != null) {
                // This reorders the bean's own child list in place, and only the first 115009
                // match moves. For example, [A, 115009, B] becomes [115009, A, B].
                childmodules.remove(target);
                childmodules.add(0, target);
            }
            return childmodules;
        }

        @Override
        public Iterable<ModuleDataBean> apply(ModuleDataBean bean) throws Exception {
            return flatten(bean);
        }
    }

    /**
     * Builds a Single that shows the unlock dialog on subscription and emits 0 for the positive
     * button. Any other button, or a dismissal without a button click, emits 1.
     */
    public Single<Integer> showUnlockDialog(AppCompatActivity activity) {
        return Single.create(new SingleOnSubscribe<Integer>() {

            // Belongs to this SingleOnSubscribe instance and is set before dismiss, so the dismiss
            // listener knows a button already answered.
            private boolean handled = false;

            @Override
            public void subscribe(SingleEmitter<Integer> e) throws Exception {
                new TopUpDialog.Builder()
                        .title(activity.getString(R.string.unlock_filter_title))
                        .message(activity.getString(R.string.unlock_filter_confirm_dialog_title))
                        .setListener((dialog, v, which) -> handleButtonClick(e, dialog, v, which))
                        .show(activity)
                        .setOnDismissListener(dialog -> handleDismiss(e, dialog));
            }

            private void handleButtonClick(SingleEmitter<Integer> e, CommonDialog dialog, View v, int which) {
                if (v.getId() == R.id.dialog_positive) {
                    handled = true;
                    // dismiss fires handleDismiss, but handled is already true there, so the
                    // emitter gets exactly one onSuccess.
                    dialog.dismiss();
                    e.onSuccess(0);
                } else {
                    handled = true;
                    dialog.dismiss();
                    e.onSuccess(1);
                }

            }

            private void handleDismiss(SingleEmitter<Integer> e, DialogInterface dialog) {
                if (!handled) {
                    // Reached only when the dialog closes without a button press; that case is
                    // treated the same as declining.
                    e.onSuccess(1);
                }
            }
        });

    }
}
