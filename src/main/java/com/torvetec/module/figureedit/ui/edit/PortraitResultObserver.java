/*
 * Takes one result from the portrait engine for a bitmap. A failure is retried through
 * PortraitSingleObserver while its retryCount lasts. Otherwise it settles the presenter's run by
 * posting the cut-out or null and reporting the outcome.
 */
package com.torvetec.module.figureedit.ui.edit;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;

import com.cs.bd.effect.portrait.core.result.PortraitResult;
import com.torvetec.module.common.analytics.AnalyticsReporter;

/**
 * Raw Observer, so onChanged receives Object and casts it to PortraitResult.
 */
class PortraitResultObserver implements Observer {
    final PortraitSingleObserver singleObserver;
    final LiveData<PortraitResult> data;
    final Bitmap bitmap;

    PortraitResultObserver(PortraitSingleObserver singleObserver,
                           LiveData<PortraitResult> data,
                           Bitmap bitmap) {
        this.singleObserver = singleObserver;
        this.data = data;
        this.bitmap = bitmap;
    }

    @Override
    public void onChanged(Object result) {
        onPortraitResult((PortraitResult) result);
    }

    public void onPortraitResult(PortraitResult result) {
        // Detaches first, so each engine call delivers at most one result here, and a retry
        // attaches a fresh observer.
        data.removeObserver(this);
        // 失败时重试
        if (!result.isSuccess() && singleObserver.retryCount > 0) {
            singleObserver.retryCount--;
            singleObserver.observePortrait(bitmap);
        } else {
            // If the timeout or error path has already ended the run, this result is dropped.
            if (singleObserver.presenter.loading) {
                singleObserver.presenter.loading = false;
                singleObserver.presenter.cancelTimeout();
                if (result.isSuccess()) {
                    singleObserver.presenter.bitmapResult.setValue(result.bitmap);
                    AnalyticsReporter.reportCutSdkResult(1);
                } else {
                    singleObserver.presenter.bitmapResult.setValue(null);
                    AnalyticsReporter.reportCutSdkResult(2);
                }
            }
        }
    }
}
