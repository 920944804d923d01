/*
 * Shows a confirm dialog for one reward placement, but only when that placement's remote config is
 * on. The positive button tries to show a rewarded ad, and closing that ad calls back the hosting
 * activity. The activity passed in must implement RewardListener, because the callback casts it.
 */
package com.torvetec.module.common.dialog.reward;

import android.support.v4.app.FragmentActivity;

import com.calnenor.ad.commerce.UnlockVIPFilterAd;
import com.torvetec.module.common.R;
import com.torvetec.module.common.dialog.TopUpDialog;

import flow.frame.ad.requester.AdRequester;

/**
 * 奖励弹窗：该位置的配置开启时弹出，确认后播放激励视频，视频关闭后回调宿主的 onReward
 */
public class RewardDialogHelper {

    public interface RewardListener {
        /**
         * requestCode is the placement's ordinal in RewardModelType, e.g. 1 for FIRST_LAUNCH.
         */
        void onReward(int requestCode);
    }

    /**
     * @return 弹出的弹窗；配置未开启时不弹，返回 null
     */
    public static TopUpDialog show(FragmentActivity activity, String tag, RewardModelType type) {
        if (!type.getModel().isEnabled()) {
            return null;
        }
        TopUpDialog dialog = new TopUpDialog.Builder()
                .title(activity.getString(R.string.reward_dialog_title))
                .message(activity.getString(R.string.reward_dialog_message))
                .setListener((d, v, id) -> {
                    // Any button dismisses the dialog; only the positive one goes on to the ad.
                    d.dismissDialog();
                    if (v.getId() == R.id.dialog_positive) {
                        UnlockVIPFilterAd.tryShow(activity, UnlockVIPFilterAd.AdEntrance.UnlockFilter,
                                new AdRequester.AdRequestCallback() {
                                    @Override
                                    public void onAdClosed(AdRequester requester) {
                                        ((RewardListener) activity).onReward(type.ordinal());
                                    }
                                });
                    }
                })
                .build();
        dialog.setDialogTag(tag);
        dialog.show(activity);
        return dialog;
    }
}
