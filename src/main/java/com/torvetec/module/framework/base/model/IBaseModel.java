package com.torvetec.module.framework.base.model;

/**
 * Marker of a page's data side, as seen by its presenter.
 */
public interface IBaseModel {
}
