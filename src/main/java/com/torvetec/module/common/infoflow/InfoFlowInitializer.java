/*
 * Creates the SDK instance from the application context, not the Context passed in.
 */
package com.torvetec.module.common.infoflow;

import android.content.Context;

import com.coconut.tree.CoconutSdk;

/**
 * 锁屏信息流SDK初始化
 */
public class InfoFlowInitializer {

    public static void init(Context context) {
        CoconutSdk.getInstance(context.getApplicationContext());
    }
}
