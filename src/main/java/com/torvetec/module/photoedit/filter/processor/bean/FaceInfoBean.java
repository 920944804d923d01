/*
 * Holds, read-only, the box, gender, age and ethnicity of one detected face. Nothing in the class
 * assigns its fields, so each getter returns 0 or null unless the fields are filled from outside,
 * such as by reflection.
 */
package com.torvetec.module.photoedit.filter.processor.bean;

/**
 * One entry of "face_info" in the face detection answer.
 */
public class FaceInfoBean {
    private int top;
    private int left;
    private int width;
    private int height;
    private String gender;
    private int age;
    private String ethnicity;

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getEthnicity() {
        return ethnicity;
    }
}
