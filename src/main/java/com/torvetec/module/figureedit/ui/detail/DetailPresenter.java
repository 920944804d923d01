/*
 * Serves the detail page by looking up its template, driving four ad entrances and launching the
 * system picker and the editor. Both unlocking and picking check the VIP service first and skip
 * ads for VIP users. An unlock reaches the page only through onVipUnlocked, either at once for VIP
 * users or after the reward ad closes. The picker is started with the page's request code, so the
 * chosen image comes back to the page's onActivityResult.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calnenor.ad.commerce.BaseInterstitialAd;
import com.calnenor.ad.commerce.FigureBannerAd;
import com.calnenor.ad.commerce.InterstitialAd;
import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.torvetec.module.common.analytics.AnalyticsReporter;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.dialog.TopUpDialog;
import com.torvetec.module.common.router.Router;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.manager.MouldManager;
import com.torvetec.module.figureedit.ojb.FigureModel;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.framework.base.presenter.BasePresenter;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

/**
 * 剪影模板详情页的业务处理器。
 * <p>
 * 负责详情页三类能力：
 * <p>
 * 1. 数据加载：根据 mouldId 获取模板
 * 2. 广告链路：底部横幅、蒙层横幅、插屏、激励广告的展示与预加载
 * 3. 页面跳转：发起系统选图并跳转到编辑页
 */
public class DetailPresenter extends BasePresenter<DetailActivity> {
    /** 底部常驻横幅入口位 */
    private FigureBannerAd.AdEntrance bottomBannerEntrance;
    /**
     * The banner shown inside the mask dialog. It is loaded into the dialog's container and hidden
     * when the dialog stops and when the page is destroyed.
     */
    private FigureBannerAd.AdEntrance maskBannerEntrance;
    /** 图库选图前的插屏广告入口位 */
    private BaseInterstitialAd.AdEntrance interstitialEntrance;
    /** VIP 解锁激励广告入口位 */
    private UnlockVIPFilterAd.AdEntrance unlockEntrance;
    /**
     * The VIP service is looked up once here, but isVip is checked again on each unlock and pick
     * request.
     */
    private IVipService vipService;

    public DetailPresenter(DetailActivity activity) {
        super(activity);
        interstitialEntrance = BaseInterstitialAd.AdEntrance.GalleryAdFromFigureMouldDetail;
        unlockEntrance = UnlockVIPFilterAd.AdEntrance.UnlockFigureMould;
        bottomBannerEntrance = FigureBannerAd.AdEntrance.BottomBanner;
        maskBannerEntrance = FigureBannerAd.AdEntrance.MaskBanner;
        // The entrances are fixed for the presenter's lifetime, so every ad call from this page
        // uses the same positions.
        vipService = Router.getService(IVipService.class);
    }

    @Override
    public void onCreate() {
        // 进入详情页时预加载图库插屏广告。
        InterstitialAd.preloadGalleryAd();
        // Only the entrances are requested here. Banners are placed into containers later by
        // loadBanner.
        FigureBannerAd.getInstance().showBanner(bottomBannerEntrance);
        FigureBannerAd.getInstance().showBanner(maskBannerEntrance);
    }

    @Override
    public void onDestroy() {
        // 页面销毁时隐藏横幅并重置激励广告
        hideBottomBanner();
        hideMaskBanner();
        // Resetting the unlock ad position means a later page does not reuse this page's reward ad
        // state.
        UnlockVIPFilterAd.getAdPosition(unlockEntrance).reset();
    }

    /*根据mouldId 加载模板*/
    public FigureModel loadMould(int mouldId) {
        return MouldManager.getInstance().getMould(mouldId);
    }

    /*显示底部广告*/
    public void showBottomBanner(ViewGroup container) {
        // The bottom container belongs to the page layout, and initMould requests it even when the
        // template is missing.
        FigureBannerAd.getInstance().loadBanner(bottomBannerEntrance, view, container);
    }

    /*显示蒙层广告*/
    public void showMaskBanner(ViewGroup container) {
        FigureBannerAd.getInstance().loadBanner(maskBannerEntrance, view, container);
    }

    public void hideBottomBanner() {
        FigureBannerAd.getInstance().hideBanner(bottomBannerEntrance);
    }

    public void hideMaskBanner() {
        FigureBannerAd.getInstance().hideBanner(maskBannerEntrance);
    }

    /*打开相册获取图片， 有广告，则先处理广告回来再说。没有广告，则直接打开相册*/
    public void pickImageWithAd(final int requestCode) {
        // VIP users skip the interstitial and go straight to the picker.
        if (vipService.isVip()) {
            startPick(requestCode);
            return;
        }

        // When the ad is shown, picking waits for it to close. When it is not shown, the picker
        // opens at once.
        boolean adShowing = InterstitialAd.getInstance().tryShowWithListener(view, interstitialEntrance, new AdRequester.AdRequestCallback() {
            @Override
            public void onAdClosed(AdRequester requester) {
                startPick(requestCode);
            }
        });
        if (!adShowing) {
            // 没有展示插屏广告时直接走选图。
            startPick(requestCode);
        }
    }

    /*根据用户选中的图片，打开图片编辑视图*/
    public void openEditor(int mouldId, Uri uri, int requestCode) {
        EditActivity.startEdit(view, mouldId, uri, requestCode);
    }

    /*处理解锁请求，非 VIP 时弹出确认框*/
    public void onUnlockRequested() {
        // 已是 VIP 的情况下不再走激励广告，直接把页面切到已解锁状态。
        if (vipService.isVip()) {
            if (view != null) {
                // The page is switched to the unlocked state without any dialog or ad.
                view.onVipUnlocked();
            }
            return;
        }
        /*激励广告提前加载*/
        UnlockVIPFilterAd.preload(unlockEntrance);

        // The reward ad was preloaded just before, so it can load while the user reads the dialog.
        new TopUpDialog.Builder().
                title(view.getString(R.string.figure)).
                message(view.getString(R.string.unlock_figure_confirm_dialog_title)).
                setListener(this::onDialogAction).
                show(view);

        AnalyticsReporter.reportSimpleEvent("cut_vippopup_f000");
    }

    /**
     * 激励解锁弹窗的按钮回调。
     */
    private void onDialogAction(CommonDialog dialog, View actionView, int actionId) {
        // 点击确认即申请播放激励广告，真正的“是否解锁成功”由广告回调最终决定。
        if (actionView.getId() == R.id.dialog_positive) {
            requestRewardUnlock();
            AnalyticsReporter.reportSimpleEvent("cut_vippopup_sure_a000");
        }

        dialog.dismissDialog();
    }

    /*发起选图*/
    private void startPick(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The image type limits the picker to images. The result returns to the page under the
        // given request code.
        intent.setType("image/*");
        view.startActivityForResult(intent, requestCode);
    }

    /**
     * 激励广告展示入口。
     * <p>
     * 广告未就绪时提示正在加载。
     */
    private void requestRewardUnlock() {
        // The page unlocks when the ad closes. A failed load unlocks nothing.
        boolean dialogShowing = UnlockVIPFilterAd.tryShow(view, unlockEntrance, new AdRequester.AdRequestCallback() {
            @Override
            public void onAdFailed(AdRequester requester, AdLoadError error) {
                // A load failure resets the ad position; the next request loads it afresh.
                UnlockVIPFilterAd.getAdPosition(unlockEntrance).reset();
            }

            @Override
            public void onAdClosed(AdRequester requester) {
                if (view != null) {
                    view.onVipUnlocked();
                }
                AnalyticsReporter.reportSimpleEvent("cut_vippopup_suc");
            }
        });
        // When the ad is not ready, a toast says it is still loading and the page stays locked, so
        // the user must tap again.
        if (!dialogShowing) {
            Toast.makeText(view, R.string.reward_ad_loading, Toast.LENGTH_SHORT).show();
        }
    }
}
