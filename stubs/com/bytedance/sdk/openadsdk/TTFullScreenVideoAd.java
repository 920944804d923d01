// Stand-in for the closed bytedance ad SDK (Pangle): a full-screen video ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

public class TTFullScreenVideoAd extends StandInVideoAd {

    public interface FullScreenVideoAdInteractionListener extends Listener {
    }

    public TTFullScreenVideoAd(Context context) {
        super(0xFF6D4C41);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        setListener(listener);
    }

    public void showFullScreenVideoAd(Activity activity) {
        show(activity);
    }
}
