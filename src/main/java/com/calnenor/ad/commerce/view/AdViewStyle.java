package com.calnenor.ad.commerce.view;

/**
 * How a view ad is placed on the page.
 */
public interface AdViewStyle {
    /**
     * Whether the ad view is framed by the banner container (module_ad_banner_container).
     */
    boolean needsContainer();
}
