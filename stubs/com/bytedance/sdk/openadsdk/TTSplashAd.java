// Stand-in for the closed bytedance ad SDK (Pangle): a splash ad view that counts down a few seconds once on screen.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    private final Context context;
    private AdInteractionListener listener;
    private View splashView;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public TTSplashAd(Context context) {
        this.context = context;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub drops the download listener and never calls it, while the SDK reports app-download
     * progress to it. With no skip control here, onAdSkip is never called either.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public View getSplashView() {
        if (splashView == null) {
            splashView = StandInAdScreen.adView(context, 0xFFF4511E, new StandInAdScreen.ViewEvents() {
                @Override
                public void onShow(View view) {
                    if (listener != null) {
                        listener.onAdShow(view, 0);
                    }
                    view.postDelayed(() -> {
                        if (listener != null) {
                            listener.onAdTimeOver();
                        }
                    }, StandInAdScreen.DURATION_MS);
                }

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAdClicked(view, 0);
                    }
                }
            });
        }
        return splashView;
    }
}
