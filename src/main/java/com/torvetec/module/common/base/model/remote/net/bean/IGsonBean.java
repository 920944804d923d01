package com.torvetec.module.common.base.model.remote.net.bean;

/**
 * Marks a bean that Gson fills from a server response.
 */
public interface IGsonBean {
}
