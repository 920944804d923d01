// Stand-in for the closed bytedance ad SDK (Pangle): what its full-screen and rewarded video ads share, a video
// screen that reports its show, a click on its bar and its close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

abstract class StandInVideoAd {
    private final int color;
    private Listener listener;

    interface Listener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();
    }

    StandInVideoAd(int color) {
        this.color = color;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void show(Activity activity) {
        StandInAdScreen.show(activity, color, false, new StandInAdScreen.Events() {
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
