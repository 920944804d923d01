package com.torvetec.module.photoedit.filter.processor.bean;

/**
 * The face box sent with the age request ("face_rectangle").
 */
public class FaceRectangle {
    private int top;
    private int left;
    private int width;
    private int height;

    public FaceRectangle(int top, int left, int width, int height) {
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }
}
