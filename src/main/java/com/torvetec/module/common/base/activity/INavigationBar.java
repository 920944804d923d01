package com.torvetec.module.common.base.activity;

import com.torvetec.module.common.base.navigation.NavigationBarController;

/**
 * A page that may show the navigation bar on top of its content.
 */
public interface INavigationBar {

    enum NavigationBarStyle {
        /**
         * No bar: the layout fills the page.
         */
        NONE,
        /**
         * A bar with the back button, titles and a right-hand action above the layout.
         */
        NORMAL
    }

    NavigationBarStyle getNavigationBarStyle();

    /**
     * Called once the bar exists, for NORMAL pages only.
     */
    void initNavigationBar(NavigationBarController controller);
}
