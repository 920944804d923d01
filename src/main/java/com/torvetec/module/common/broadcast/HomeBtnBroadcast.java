/*
 * Listens for the broadcast that closes system dialogs and, when its "reason" extra is "homekey",
 * sets a class-wide Home-pressed flag. A second press within 500 ms of the previous one only
 * updates the timestamp. Callers reach the receiver through getInstance, poll isHomePressed, and
 * call useHomeEvent to clear the flag once they have handled the press.
 */
package com.torvetec.module.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.bd.commerce.util.LogUtils;

/**
 * Home按键监听广播
 */

public class HomeBtnBroadcast extends BroadcastReceiver {

    /**
     * Static, so a press recorded by one receiver instance is seen through any other; every read
     * and write happens inside a block synchronized on the class.
     */
    private static boolean homePressed;
    /**
     * Per-instance time of the last Home broadcast, used only for the 500 ms debounce.
     */
    private long lastPressTime;

    public HomeBtnBroadcast(){
        // getInstance returns the most recently constructed receiver, and null until one exists.
        instance = this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long pressTime =System.currentTimeMillis();
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if(reason != null && "homekey".equals(reason)) {
                // 500毫秒内的重复点击只更新时间
                if(Math.abs(pressTime-lastPressTime)<=500){
                    lastPressTime=pressTime;
                    return;
                }
                LogUtils.i("dev_Splash","Home键点击");
                lastPressTime=pressTime;
                setHomePressed();
            }
        }
    }

    private static HomeBtnBroadcast instance;

    public static HomeBtnBroadcast getInstance(){
        return  instance;
    }

    private void  setHomePressed(){
        LogUtils.i("dev_Splash","setHomePressed");
        synchronized (HomeBtnBroadcast.class){
            homePressed=true;
        }
    }

    public boolean isHomePressed(){
        LogUtils.i("dev_Splash","isHomePressed");
        synchronized (HomeBtnBroadcast.class){
            return homePressed;
        }
    }

    public void useHomeEvent(){
        LogUtils.i("dev_Splash","useHomeEvent");
        synchronized (HomeBtnBroadcast.class){
            homePressed=false;
        }
    }
}
