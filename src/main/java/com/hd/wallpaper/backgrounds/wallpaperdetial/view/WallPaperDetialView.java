/*
 * Implemented by the detail page; the presenter calls setData with the items and starting index,
 * updateItem after a file task succeeds, and showLoading/hideLoading around loads and tasks.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.view;

import com.calnenor.ad.bean.BaseAdBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.framework.base.view.BaseView;

import java.util.List;

/**
 * The wallpaper detail pages.
 */
public interface WallPaperDetialView extends BaseView {

    void setData(List<ContentInfoBean> infoBeans, int index);

    void updateItem(int position);

    void showLoading();

    void hideLoading();

    void onActionResult(boolean success, String action);

    void onAdLoaded(BaseAdBean ad);

    void onAdClosed(Object ad);

    void onAdClicked(Object ad);
}
