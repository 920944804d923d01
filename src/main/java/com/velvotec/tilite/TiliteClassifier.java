package com.velvotec.tilite;

public class TiliteClassifier extends BaseClassifier {

    /**
     * Create {@link TiliteClassifier} instance.
     *
     * @param device      {@link Device} to run model inference with (CPU or GPU).
     * @param numThreads  Number of threads to use with cross-thread supported operations.
     * @param paramsBytes 模型参数
     */
    public TiliteClassifier(Model model, Device device, int numThreads, byte[] paramsBytes) {
        super(device, numThreads, paramsBytes);
        //TILITE 只有4个线程
        this.model = model;
    }

    /**
     * Always reports 4, whatever numThreads the constructor received.
     */
    @Override
    protected int getNumThreads() {
        return 4;
    }
}
