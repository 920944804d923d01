/*
 * Designer's head image and banner strings, read-only; Serializable so ContentConfigInoBean's
 * designer list can be serialized with it.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;

/**
 * The designer of a content entry.
 */
public class DesignerBean implements IGsonBean, Serializable {
    private String headUrl;
    private String banner;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getBanner() {
        return banner;
    }
}
