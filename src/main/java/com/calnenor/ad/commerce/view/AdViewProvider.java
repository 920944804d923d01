package com.calnenor.ad.commerce.view;

import android.content.Context;
import android.view.View;

import flow.frame.ad.AdType;
import flow.frame.ad.opt.AdOpt;
import flow.frame.ad.requester.AdRequester;

/**
 * An ad option whose ads are views placed in the page; the view reports its show and clicks to the
 * requester.
 */
public abstract class AdViewProvider extends AdOpt {

    protected AdViewProvider(String tag, AdType... adTypes) {
        super(tag, adTypes);
    }

    public abstract View createView(Context context, AdRequester requester, Object ad);
}
