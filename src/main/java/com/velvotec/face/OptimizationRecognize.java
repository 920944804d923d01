package com.velvotec.face;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * The real-person check on the face engine: init starts the engine and reads its model; recognize hands an RGB
 * frame to the engine, which writes its answer into the result buffer.
 */
public class OptimizationRecognize {

    private static final String MODEL_ASSET = "face_model";

    private final long instance;
    private final boolean ready;
    private final ByteBuffer result = ByteBuffer.allocateDirect(4);
    private int mode;

    public OptimizationRecognize(Context context, Callback callback) {
        NativeFaceApi.loadLibrary();
        instance = NativeFaceApi.init(context);
        ready = instance != 0 && NativeFaceApi.decryptModel(instance, MODEL_ASSET, context.getAssets()) != null;
        if (callback != null) {
            callback.onInit(ready);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The engine's answer for the frame, in the current mode.
     */
    public synchronized int recognize(byte[] rgb, int width, int height) {
        if (!ready) {
            throw new IllegalStateException("face engine is not ready");
        }
        result.clear();
        NativeFaceApi.writeFrameInputBuffer(instance, result, rgb, width, height, mode);
        return result.order(java.nio.ByteOrder.nativeOrder()).getInt(0);
    }

    /**
     * Tells whether the engine started.
     */
    public interface Callback {
        void onInit(boolean ready);
    }
}
