/*
 * Read-only record of an entry's tags, designers and two counts; the getters return the stored
 * lists themselves, so a caller's changes to a list show in the bean.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * Tags, designers and counts of a content entry.
 */
public class ContentConfigInoBean implements IGsonBean, Serializable {
    /**
     * Both list element types are Serializable, which serializing this bean needs.
     */
    private List<TagBean> tagList;
    private List<DesignerBean> designerList;
    private int likeCount;
    private int downCount;

    public List<TagBean> getTagList() {
        return tagList;
    }

    public List<DesignerBean> getDesignerList() {
        return designerList;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDownCount() {
        return downCount;
    }
}
