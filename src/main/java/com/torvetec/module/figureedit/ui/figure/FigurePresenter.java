/*
 * Connects a FigureView to MouldManager's shared LiveData list of templates. onCreate asks the
 * manager to load and observes right away only when loadOnCreate is true; otherwise the view must
 * call observeMoulds itself. Every observeMoulds call re-registers the observer, so the current
 * list is delivered to showMoulds again. The presenter also sorts copies of lists by category and
 * launches the detail and editor screens from the view's host activity.
 */
package com.torvetec.module.figureedit.ui.figure;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.net.Uri;

import com.torvetec.module.figureedit.manager.MouldManager;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.framework.base.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: presenter 完成模板的获取.
 * @see MouldManager
 */

public class FigurePresenter extends BasePresenter<FigureView> {

    private Observer<List<FigureModel>> dataObserver;
    private Observer<List<FigureModel>> staleObserver;

    private boolean loadOnCreate = true;

    /**
     * Observes on create, since loadOnCreate defaults to true.
     */
    public FigurePresenter(FigureView view) {
        super(view);
    }

    public FigurePresenter(FigureView view, boolean loadOnCreate) {
        super(view);
        this.loadOnCreate = loadOnCreate;
    }

    @Override
    public void onCreate() {
        MouldManager.getInstance().loadMoulds();

        // observer moulds
        if(loadOnCreate)
            observeMoulds();
    }

    public void observeMoulds(){
        LifecycleOwner owner = view.getLifecycleOwner();
        LiveData<List<FigureModel>> data = MouldManager.getInstance().getMoulds();

        if (staleObserver != null) {
            data.removeObserver(staleObserver);
            staleObserver = null;
        }

        if (dataObserver == null) {
            dataObserver = list -> dispatchMoulds(list);
        } else {
            // Removing and re-adding the same observer makes LiveData treat it as new, so it
            // receives the latest list again; tab switches rely on this to redraw.
            data.removeObserver(dataObserver);
        }
        data.observe(owner, dataObserver);
    }

    private void dispatchMoulds(List<FigureModel> figures) {
        if (view != null) {
            view.showMoulds(figures);
        }
    }

    /**
     * 获得当前的tab的模板.
     */
    public List<FigureModel> filterByCategory(int category, List<FigureModel> list) {
        // Works on a copy, so the sort cannot reorder the shared LiveData list; a null list yields
        // an empty one.
        List<FigureModel> categorizedList = new ArrayList<>();
        if (list != null) {
            categorizedList.addAll(list);
            MouldManager.sortMouldsByTab(category, categorizedList);
        }
        return categorizedList;
    }

    /**
     * 预加载模版.
     */
    public void preloadImages(List<FigureModel> list) {
        if (list != null) {
            final int max = 5;
            // Locks at most the first five entries; for example a list of three locks three and a
            // list of eight locks five.
            for (int i = 0, amount = Math.min(max, list.size()); i < amount; i++) {
                list.get(i).lock();
            }
        }
    }

    public void clearCache() {
        MouldManager.getInstance().notifyMouldsChanged();
    }

    @Override
    public void onDestroy() {

    }

    public void openDetail(int figureID, int requestCode) {
        DetailActivity.launch(view.getHostActivity(), figureID, requestCode);
    }

    public void openEditor(Uri uri, int figureId) {
        EditActivity.startEditPreUnlock(view.getHostActivity(), figureId, uri, -1);
    }
}
