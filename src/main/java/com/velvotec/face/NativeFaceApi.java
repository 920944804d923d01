/*
 * Declares the JNI entry points of the native face library. init returns an instance handle as a
 * long, which decryptModel and writeFrameInputBuffer take as their first argument. loadLibrary
 * must run before any native method is called.
 */
package com.velvotec.face;

import android.content.Context;
import android.content.res.AssetManager;

import java.nio.ByteBuffer;

public class NativeFaceApi {

    /**
     * 初始化faceLib引擎
     *
     * @param context android Context
     */
    public static native long init(Context context);

    /**
     * 模型解密
     *
     * @param instance 实例指针
     * @param assetName 模型名称
     * @param assetManager AssetManager
     */
    public static native byte[] decryptModel(long instance, String assetName, AssetManager assetManager);

    /**
     * 加载引擎库
     */
    public static void loadLibrary() {
        // Loads libface into the process. Native methods called before this throw
        // UnsatisfiedLinkError.
        System.loadLibrary("face");
    }

    /**
     * Takes the handle from init, a result buffer, pixel bytes with their width and height, and a
     * model id.
     */
    public static native void writeFrameInputBuffer(long instance,
                                                    ByteBuffer result,
                                                    byte[] rgb,
                                                    int width,
                                                    int height,
                                                    int modelID);


}
