// Stand-in for the closed bytedance ad SDK (Pangle): a rewarded video ad: it plays to its end (the reward) and then closes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

public class TTRewardVideoAd extends StandInVideoAd {

    public interface RewardAdInteractionListener extends Listener {
    }

    public TTRewardVideoAd(Context context) {
        super(0xFF8E24AA);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        setListener(listener);
    }

    public void showRewardVideoAd(Activity activity) {
        show(activity);
    }
}
