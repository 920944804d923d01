package com.torvetec.module.framework.base.view;

/**
 * Marker of a page's view side, as seen by its presenter.
 */
public interface BaseView {
}
