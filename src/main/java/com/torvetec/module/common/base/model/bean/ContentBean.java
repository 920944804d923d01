package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

/**
 * One entry of a module: its type (8 = filter), banner, texts and content info.
 */
public class ContentBean implements IGsonBean {
    private int type;
    private String banner;
    private CopywritingBean copywriting;
    private ContentInfoBean contentInfo;

    public int getType() {
        return type;
    }

    public String getBanner() {
        return banner;
    }

    public CopywritingBean getCopywriting() {
        return copywriting;
    }

    public ContentInfoBean getContentInfo() {
        return contentInfo;
    }
}
