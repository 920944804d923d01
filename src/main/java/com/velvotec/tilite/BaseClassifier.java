package com.velvotec.tilite;

/**
 * The base of the model classifiers: the model kind, the device and the threads it runs with, and its parameters.
 */
public abstract class BaseClassifier {

    /**
     * The model kinds.
     */
    public enum Model {
        FLOAT,
        QUANTIZED
    }

    /**
     * The devices a model runs on.
     */
    public enum Device {
        CPU,
        GPU
    }

    protected Model model;
    protected final Device device;
    protected final int numThreads;
    protected final byte[] paramsBytes;

    protected BaseClassifier(Device device, int numThreads, byte[] paramsBytes) {
        this.device = device;
        this.numThreads = numThreads;
        this.paramsBytes = paramsBytes;
    }

    protected int getNumThreads() {
        return numThreads;
    }
}
