package com.torvetec.module.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home按键监听广播, calling back on each "homekey" close-system-dialogs broadcast while registered.
 */
public class HomeKeyBroadcast extends BroadcastReceiver {

    private final Runnable onHomeKey;

    public HomeKeyBroadcast(Runnable onHomeKey) {
        this.onHomeKey = onHomeKey;
    }

    public static void register(Context context, HomeKeyBroadcast receiver) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static void unregister(Context context, HomeKeyBroadcast receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            onHomeKey.run();
        }
    }
}
