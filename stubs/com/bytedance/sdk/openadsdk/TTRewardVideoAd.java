// Stand-in for the closed bytedance ad SDK (Pangle): a rewarded video ad: it plays to its end (the reward) and then closes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();
    }

    public TTRewardVideoAd(Context context) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        StandInAdScreen.show(activity, 0xFF8E24AA, false, new StandInAdScreen.Events() {
            @Override
            public void onShow(View view) {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
    }
}
