package com.calnenor.ad.commerce.splash;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import flow.frame.ad.AdType;
import flow.frame.ad.opt.AdOpt;

/**
 * A splash ad option: besides loading, it puts its loaded ad into the splash page's container.
 */
public abstract class AdLoader extends AdOpt {

    public AdLoader(String tag, AdType adType) {
        super(tag, adType);
    }

    /**
     * @return whether the ad is now shown in the container
     */
    public abstract boolean fillContainer(ViewGroup container, Object ad);

    /**
     * Takes the ad's view out of any earlier parent and lets it fill the container.
     */
    protected void prepareSplashView(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
