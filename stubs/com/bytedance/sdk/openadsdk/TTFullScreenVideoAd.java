// Stand-in for the closed bytedance ad SDK (Pangle): a full-screen video ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();
    }

    public TTFullScreenVideoAd(Context context) {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        StandInAdScreen.show(activity, 0xFF6D4C41, false, new StandInAdScreen.Events() {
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
