// Stand-in for the closed com.cs.bd commerce SDK's CustomAlarm: timers on the main looper that
// last as long as the process.
package com.cs.bd.commerce.util;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public class CustomAlarm {

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> alarms = new SparseArray<>();

    /**
     * Fires once after delay ms. A new alarm with the same id replaces the old one.
     */
    public void alarmOneTime(int alarmId, long delay, boolean wakeUp, OnAlarmListener listener) {
        Runnable task = () -> {
            alarms.remove(alarmId);
            listener.onAlarm(alarmId);
        };
        schedule(alarmId, task, delay);
    }

    /**
     * Fires after delay ms, then every period ms.
     */
    public void alarmRepeat(int alarmId, long delay, long period, boolean wakeUp, OnAlarmListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, period);
                listener.onAlarm(alarmId);
            }
        };
        schedule(alarmId, task, delay);
    }

    private void schedule(int alarmId, Runnable task, long delay) {
        Runnable old = alarms.get(alarmId);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        alarms.put(alarmId, task);
        handler.postDelayed(task, Math.max(0, delay));
    }
}
