/*
 * Starts crash reporting with an upload strategy that uploads only from the main process, meaning
 * the process whose name equals the package name. A process name that cannot be resolved (null) is
 * also treated as main.
 */
package com.torvetec.module.common.crash;

import android.content.Context;

import com.cs.bd.commerce.util.AppUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashInitializer {

    public static void init(Context context) {
        String packageName = context.getPackageName();
        String processName = AppUtils.getCurrProcessName(context);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // 只在主进程上报
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }
}
