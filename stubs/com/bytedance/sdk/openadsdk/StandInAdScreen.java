// Stand-in for the closed bytedance ad SDK (Pangle): its full-screen ad page, here a plain coloured screen saying
// "AD" that ends by itself after a few seconds (a closable one also ends on Back).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class StandInAdScreen {
    static final long DURATION_MS = 5000;

    interface ViewEvents {
        void onShow(View view);

        void onClick(View view);
    }

    interface Events extends ViewEvents {
        void onClose();
    }

    private StandInAdScreen() {
    }

    static TextView adView(android.content.Context context, int color) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextSize(28);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** The ad as a view in a page: it reports clicks, and its show once it is on screen. */
    static TextView adView(android.content.Context context, int color, ViewEvents events) {
        TextView view = adView(context, color);
        view.setOnClickListener(events::onClick);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                events.onShow(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    static void show(Activity activity, int color, boolean closable, Events events) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = adView(activity, color);
        view.setOnClickListener(events::onClick);
        dialog.setContentView(view);
        dialog.setCancelable(closable);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable end = dialog::dismiss;
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(end);
            events.onClose();
        });
        dialog.show();
        events.onShow(view);
        handler.postDelayed(end, DURATION_MS);
    }
}
