package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;

/**
 * Resource type info of a content entry; the app reads none of its fields.
 */
public class ResourceTypeBean implements IGsonBean, Serializable {
}
