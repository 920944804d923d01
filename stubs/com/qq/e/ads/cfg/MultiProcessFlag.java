// Stand-in for the closed Tencent GDT ad SDK: whether the app uses the SDK from several processes.
package com.qq.e.ads.cfg;

public final class MultiProcessFlag {
    private static boolean multiProcess;

    private MultiProcessFlag() {
    }

    public static void setMultiProcess(boolean multi) {
        multiProcess = multi;
    }
}
