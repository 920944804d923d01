/*
 * Builds a fixed catalogue of 32 figure templates from bundled assets and publishes copies of it
 * through LiveData. loadMoulds creates the master list once and publishes a copy whose lock state
 * follows the current VIP state. The constructor's forever observer reindexes each published list
 * by id, so getMould returns the published copy and not the master entry. sortMouldsByTab is a
 * static helper that reorders a caller's list in place by one of five fixed id orders.
 */
package com.torvetec.module.figureedit.manager;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.SparseArray;

import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.figureedit.ojb.IImageMould.RatioType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MouldManager {

    /**
     * VIP模板
     */
    private static final List<Integer> vipMouldIds = Arrays.asList(
            1, 3, 5, 6, 8, 9, 10, 13, 16, 18, 22, 24, 28, 30, 31, 32);
    /**
     * 正方形模板
     */
    private static final List<Integer> squareMouldIds = Arrays.asList(
            1, 15
    );
    /**
     * 横版模板
     */
    private static final List<Integer> horizontalMouldIds = Arrays.asList(
            2, 3, 4, 6, 8, 10, 11, 12, 21, 22, 23, 25, 27, 29, 30, 31, 32
    );
    /**
     * Each order lists template ids that applyOrder turns into positions (id minus one), so it
     * expects the list passed in to be in id order starting at 1; shorter orders shrink the list
     * to just those ids.
     */
    private static final List<Integer> sortOrder1 =Arrays.asList(
            32, 29, 21, 22, 23, 30, 24, 26, 27, 28, 25, 31, 1, 2, 3, 4,
            5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20);
    private static final List<Integer> sortOrder2= Arrays.asList(
            32, 29, 21, 22, 23, 30, 24, 28, 25, 31, 5, 7, 3, 6, 4,
            8, 2, 10, 1, 15, 9, 14, 11, 12, 13, 16, 17, 18, 19, 20);
    private static final List<Integer> sortOrder3= Arrays.asList(
            29, 32, 31, 25, 24, 28, 30, 23, 21, 22, 3, 6, 10, 2, 7,
            5, 4, 8, 1, 9, 11);
    private static final List<Integer> sortOrder4= Arrays.asList(
            16, 17, 18, 19, 20);
    private static final List<Integer> sortOrder5= Arrays.asList(
            13, 14, 15, 12);

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, which also
     * resolves the VIP service and registers the observer.
     */
    private static class SingletonHolder {
        private static MouldManager instance = new MouldManager();
    }

    public static MouldManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * tabIndex 1 to 5 picks an order; any other value leaves the list untouched, because
     * applyOrder returns on a null order.
     */
    public static void sortMouldsByTab(int tabIndex,List<FigureModel> models){
        List<Integer> sortOrder=null;
        switch (tabIndex){
            case 1: sortOrder=sortOrder1;break;
            case 2: sortOrder=sortOrder2;break;
            case 3: sortOrder=sortOrder3;break;
            case 4: sortOrder=sortOrder4;break;
            case 5: sortOrder=sortOrder5;break;
            default: break;
        }
        applyOrder(sortOrder, models);

    }
    /**
     * 按给定的ID顺序重排模板列表
     */
    private static void applyOrder(List<Integer> sortOrder, List<FigureModel> models) {
        if (sortOrder == null || models == null) {
            return;
        }
        List<FigureModel> sortedMoulds = new LinkedList<>();
        try {
            for (Integer sortOrderItem : sortOrder) {
                 // Example: with sortOrder4 a 32-item list in id order becomes the five items at
                 // positions 15 to 19, which are ids 16 to 20.
                 sortedMoulds.add(models.get(sortOrderItem - 1));               //从1开头，索引减1
            }
            models.clear();
            models.addAll(sortedMoulds);
        } catch (Exception e) {} finally {
            sortedMoulds.clear();
        }
    }

    /**
     * Resolved once when the singleton is built; copyMoulds asks it for the VIP state on each
     * publish.
     */
    private IVipService vipService = Router.getService(IVipService.class);

    /**
     * Master list owned here; only clones leave through mouldLiveData.
     */
    private List<FigureModel> mouldList = new ArrayList<>();

    private MutableLiveData<List<FigureModel>> mouldLiveData = new MutableLiveData<>();

    private SparseArray<FigureModel> mouldById = new SparseArray<>();

    private MouldManager() {
        // setValue dispatches synchronously, so mouldById is already current when
        // notifyMouldsChanged returns.
        mouldLiveData.observeForever(this::onMouldsChanged);
    }

    private void onMouldsChanged(List<FigureModel> mouldModelList) {
        // Cleared first so that ids missing from the new list stop resolving.
        mouldById.clear();
        if (mouldModelList == null) {
            return;
        }
        for (FigureModel mould : mouldModelList) {
            mouldById.put(mould.getId(), mould);
        }
    }

    public void loadMoulds() {
        createMoulds();
        notifyMouldsChanged();
    }

    /**
     * Call this again after the VIP state changes so the published copies pick up the new lock
     * state.
     */
    public void notifyMouldsChanged() {
        mouldLiveData.setValue(copyMoulds(mouldList));
    }

    public LiveData<List<FigureModel>> getMoulds() {
        return mouldLiveData;
    }

    public FigureModel getMould(int id) {
        return mouldById != null ? mouldById.get(id) : null;
    }

    private void createMoulds() {
        // Creation runs only once; later loadMoulds calls republish without rebuilding.
        if (!mouldList.isEmpty()) {
            return;
        }
        for (int i = 1; i <= 32; i++) {
            RatioType ratioType = RatioType.VERTICAL;
            if (squareMouldIds.contains(i)) {
                ratioType = RatioType.SQUARE;
            }
            // The horizontal check runs second and would win if an id appeared in both lists; at
            // present the lists share no ids, so 1 and 15 stay square.
            if (horizontalMouldIds.contains(i)) {
                ratioType = RatioType.HORIZONTAL;
            }
            String fmt = "file:///android_asset/moulds/%d/";
            // Example: id 7 yields the moulds/7 asset folder holding icon.jpg, list.jpg, bg.jpg
            // and fg.png.
            String iconUrl = String.format(Locale.getDefault(), fmt, i) + "icon.jpg";
            String listUrl = String.format(Locale.getDefault(), fmt, i) + "list.jpg";
            String bgUrl = String.format(Locale.getDefault(), fmt, i) + "bg.jpg";
            String fgUrl = String.format(Locale.getDefault(), fmt, i) + "fg.png";
            mouldList.add(new FigureModel(i, ratioType, iconUrl, listUrl, bgUrl, fgUrl, vipMouldIds.contains(i)));
        }
    }

    private List<FigureModel> copyMoulds(List<FigureModel> mouldModelList) {
        // Read once per copy, so every item in one published list shares the same VIP state.
        boolean isVip = vipService.isVip();
        List<FigureModel> newMouldList = new ArrayList<>();
        for (FigureModel mould : mouldModelList) {
            try {
                // Object.clone is shallow: the copy shares the asset references but has its own
                // locked flag, so lock never touches mouldList.
                FigureModel newMould = (FigureModel) mould.clone();
                // For a VIP user each copy is locked, which makes isVipOnly report false.
                if (isVip) {
                    newMould.lock();
                }
                newMouldList.add(newMould);
            } catch (Exception e) {
            }
        }
        return newMouldList;
    }
}
