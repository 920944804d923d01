/*
 * One page of a content module as a tree: childmodules nests more ModuleDataBean objects under a
 * container, contents holds the entries, and banner, tags, designers and texts describe the
 * module; every getter returns the stored value as is.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.util.List;

/**
 * A content module: a container of child modules (dataType 1) or a list of contents (dataType 2), one page of it.
 */
public class ModuleDataBean implements IGsonBean {
    private int moduleId;
    private String moduleName;
    /**
     * The bean never checks this value against which of childmodules and contents is filled.
     */
    private int dataType;
    private int layout;
    private List<ModuleDataBean> childmodules;
    private List<ContentBean> contents;
    private BannerBean bannerInfo;
    private List<TagBean> tags;
    private List<DesignerBean> designers;
    private CopywritingBean copywriting;
    /**
     * Like the other int fields, this stays 0 when it is never filled in.
     */
    private int localGifId;
    /**
     * The bean does no paging itself; it only carries this page's number and the last page's
     * number.
     */
    private int currentPage;
    private int lastPage;

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getDataType() {
        return dataType;
    }

    public int getLayout() {
        return layout;
    }

    public List<ModuleDataBean> getChildmodules() {
        return childmodules;
    }

    public List<ContentBean> getContents() {
        return contents;
    }

    public BannerBean getBannerInfo() {
        return bannerInfo;
    }

    public List<TagBean> getTags() {
        return tags;
    }

    public List<DesignerBean> getDesigners() {
        return designers;
    }

    public CopywritingBean getCopywriting() {
        return copywriting;
    }

    public int getLocalGifId() {
        return localGifId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }
}
