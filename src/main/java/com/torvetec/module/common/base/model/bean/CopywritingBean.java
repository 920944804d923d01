package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

/**
 * Display texts of a module or a content entry.
 */
public class CopywritingBean implements IGsonBean {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
