package com.calnenor.ad.commerce.retry;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

/**
 * Passes every callback to an optional delegate; a null delegate turns all callbacks into no-ops.
 */
public class DelegatingAdListener extends AdRequester.AdRequestCallback {
    private AdRequester.AdRequestCallback delegate;

    public DelegatingAdListener(AdRequester.AdRequestCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onLoadSuccess(AdRequester requester, AdLoadError error) {
        if (delegate != null) {
            delegate.onLoadSuccess(requester, error);
        }
    }

    @Override
    public void onLoadFailed(AdRequester requester, int errorCode) {
        if (delegate != null) {
            delegate.onLoadFailed(requester, errorCode);
        }
    }

    @Override
    public void onStart(AdRequester requester) {
        if (delegate != null) {
            delegate.onStart(requester);
        }
    }

    @Override
    public void onClick(AdRequester requester) {
        if (delegate != null) {
            delegate.onClick(requester);
        }
    }

    @Override
    public void onFinish(AdRequester requester) {
        if (delegate != null) {
            delegate.onFinish(requester);
        }
        // Release comes after the delegate, so the delegate still sees a live requester in
        // onFinish.
        requester.release();
    }

    @Override
    public void onShow(AdRequester requester) {
        if (delegate != null) {
            delegate.onShow(requester);
        }
    }

    @Override
    public void onClose(AdRequester requester) {
        if (delegate != null) {
            delegate.onClose(requester);
        }
    }
}
