// Stand-in for the closed bytedance ad SDK (Pangle): an express ad, shown as a banner view or as an interstitial screen.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final Context context;
    private ExpressAdInteractionListener listener;
    private View expressView;
    private final StandInAdScreen.Events events = new StandInAdScreen.Events() {
        @Override
        public void onShow(View view) {
            if (listener != null) {
                // This stub always reports interaction type 0, whereas the SDK passes the actual
                // kind of interaction.
                listener.onAdShow(view, 0);
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onAdClicked(view, 0);
            }
        }

        @Override
        public void onClose() {
            if (listener != null) {
                listener.onAdDismiss();
            }
        }
    };

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdDismiss();
    }

    public TTNativeExpressAd(Context context) {
        this.context = context;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The banner view; it reports its show once it is on screen. */
    public View getExpressAdView() {
        if (expressView == null) {
            expressView = StandInAdScreen.adView(context, 0xFF00897B, events);
        }
        return expressView;
    }

    public void showInteractionExpressAd(Activity activity) {
        StandInAdScreen.show(activity, 0xFF3949AB, true, events);
    }

    public void destroy() {
        listener = null;
        expressView = null;
    }
}
