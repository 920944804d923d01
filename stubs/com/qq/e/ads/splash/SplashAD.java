// Stand-in for the closed Tencent GDT ad SDK: a splash ad that loads, shows a plain "AD" view in the container,
// counts down five seconds (ticks each second) and is dismissed; the skip view dismisses it early.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long LOAD_DELAY_MS = 300;
    private static final long SHOW_MS = 5000;

    private final Activity activity;
    private final View skipView;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining = SHOW_MS;
    private boolean dismissed;

    /**
     * appId, posId and fetchDelay are ignored in this stub, which always shows a fixed "AD" view
     * after 300 ms, unlike the Tencent SDK, which requests the ad for that app and slot and gives
     * up once fetchDelay milliseconds pass.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener,
                    int fetchDelay) {
        this.activity = activity;
        this.skipView = skipContainer;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.postDelayed(() -> {
            if (container == null || activity.isFinishing()) {
                listener.onNoAD(new AdError(4011, "no container or the activity is finishing"));
                return;
            }
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
            TextView view = new TextView(activity);
            view.setText("AD");
            view.setTextSize(28);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF1E88E5);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (skipView != null) {
                skipView.setOnClickListener(v -> dismiss());
            }
            listener.onADPresent();
            listener.onADExposure();
            tick();
        }, LOAD_DELAY_MS);
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        if (remaining <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(remaining);
        remaining -= 1000;
        handler.postDelayed(this::tick, 1000);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            handler.removeCallbacksAndMessages(null);
            listener.onADDismissed();
        }
    }
}
