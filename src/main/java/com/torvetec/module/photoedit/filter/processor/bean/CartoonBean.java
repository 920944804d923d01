package com.torvetec.module.photoedit.filter.processor.bean;

/**
 * The style asked of the cartoon endpoint ("cartoon_param").
 */
public class CartoonBean {
    private int cartoon_id;
    private String gender;
    private String ethnicity;

    public CartoonBean(int cartoonId, String gender, String ethnicity) {
        this.cartoon_id = cartoonId;
        this.gender = gender;
        this.ethnicity = ethnicity;
    }
}
