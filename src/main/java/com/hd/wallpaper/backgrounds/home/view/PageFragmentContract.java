package com.hd.wallpaper.backgrounds.home.view;

/**
 * A tab page of the home.
 */
public interface PageFragmentContract {

    /**
     * The tab became the visible one; by default it asks for its ad.
     */
    default void onPageSelected() {
        requestAd();
    }

    void requestAd();
}
