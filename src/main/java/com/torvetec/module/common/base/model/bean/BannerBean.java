package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

/**
 * Banner art of a module: icon and background image URLs.
 */
public class BannerBean implements IGsonBean {
    private String icon;
    private String backImage;

    public String getIcon() {
        return icon;
    }

    public String getBackImage() {
        return backImage;
    }
}
