package com.hd.wallpaper.backgrounds.wallpaperdetial.presenter;

import android.app.Activity;

import com.torvetec.module.framework.base.presenter.IBasePresenter;

import io.reactivex.Observable;

/**
 * Actions of the wallpaper detail pages; positions are page positions.
 */
public interface IWallPaperDetialPresenter extends IBasePresenter {

    enum ConfirmResult {
        cancel, confirm, showAdFail
    }

    void loadMore();

    void loadByMapId(int mapId);

    /**
     * Runs the action the page saved before asking for storage access.
     */
    void performPendingAction(int position, int action);

    int getEntrance();

    /**
     * @param type 1 the file is for setting a wallpaper, 2 it is saved for the user
     */
    void setSaveType(int position, int type);

    void saveForEdit(int position);

    void setHomeWallpaper(int position);

    void setLockWallpaper(int position);

    void setBothWallpaper(int position);

    void setLiveWallpaper(int position);

    void download(int position);

    void share(int position);

    /**
     * Asks whether to unlock by watching a video.
     */
    Observable<ConfirmResult> showUnlockConfirm(Activity activity);

    void updateLikeState(int position, boolean liked);

    void showDesignerInfo(int position);

    void onTagClick(int position, int tagPosition);
}
