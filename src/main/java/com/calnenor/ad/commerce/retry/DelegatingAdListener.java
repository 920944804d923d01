/*
 * Forwards each overridden ad request callback to an optional delegate and does nothing when the
 * delegate is null. Its one added behaviour is in onAdFinished, which releases the requester after
 * forwarding, so a caller that wraps its callback in this class gets the release without doing it
 * itself.
 */
package com.calnenor.ad.commerce.retry;

import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;

public class DelegatingAdListener extends AdRequester.AdRequestCallback {
    /**
     * May be null; each callback checks it before forwarding.
     */
    private AdRequester.AdRequestCallback delegate;

    public DelegatingAdListener(AdRequester.AdRequestCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAdLoaded(AdRequester requester) {
        if (delegate != null) {
            delegate.onAdLoaded(requester);
        }
    }

    @Override
    public void onAdFailed(AdRequester requester, AdLoadError error) {
        if (delegate != null) {
            delegate.onAdFailed(requester, error);
        }
    }

    @Override
    public void onAdClicked(AdRequester requester) {
        if (delegate != null) {
            delegate.onAdClicked(requester);
        }
    }

    @Override
    public void onAdFinished(AdRequester requester) {
        if (delegate != null) {
            delegate.onAdFinished(requester);
        }
        // Release comes after the delegate, so the delegate still sees a live requester in
        // onAdFinished.
        requester.release();
    }

    @Override
    public void onAdClosed(AdRequester requester) {
        if (delegate != null) {
            delegate.onAdClosed(requester);
        }
    }
}
