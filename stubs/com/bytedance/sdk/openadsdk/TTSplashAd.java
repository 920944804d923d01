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

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public View getSplashView() {
        if (splashView == null) {
            View view = StandInAdScreen.adView(context, 0xFFF4511E);
            Runnable timeOver = () -> {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            };
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v, 0);
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (listener != null) {
                        listener.onAdShow(v, 0);
                    }
                    v.postDelayed(timeOver, StandInAdScreen.DURATION_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            splashView = view;
        }
        return splashView;
    }
}
