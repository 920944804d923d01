/*
 * A tag's id, name and picture string, read-only; Serializable so that ContentConfigInoBean's tag
 * lists can be serialized.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;

/**
 * A content tag.
 */
public class TagBean implements IGsonBean, Serializable {
    private int id;
    private String name;
    private String pic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
