/*
 * Receives the bitmap loaded on the io scheduler and sends it to the portrait engine, or ends the
 * presenter's run with null if loading failed.
 */
package com.torvetec.module.figureedit.ui.edit;

import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;
import android.util.Log;

import com.cs.bd.effect.portrait.core.PortraitEngine;
import com.cs.bd.effect.portrait.core.result.PortraitResult;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

class PortraitSingleObserver implements SingleObserver<Bitmap> {

    final EditPresenter presenter;

    /**
     * Shared with PortraitResultObserver: starting at 3, it allows three retries, four engine
     * calls in all.
     */
    int retryCount = 3;

    PortraitSingleObserver(EditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(Bitmap value) {
        onBitmapReady(value);

    }

    public void onBitmapReady(Bitmap bitmap) {
        observePortrait(bitmap);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("EditPresenter", String.valueOf(e));

        // Runs on the main thread because of observeOn, so setValue is allowed here.
        presenter.loading = false;
        presenter.bitmapResult.setValue(null);
        presenter.cancelTimeout();
    }

    final void observePortrait(Bitmap bitmap) {
        // Each call starts a new engine job and observes it tied to the activity's lifecycle.
        LiveData<PortraitResult> data = PortraitEngine.getInstance(presenter.activity)
                .process(bitmap);
        data.observe(presenter.activity, new PortraitResultObserver(this, data, bitmap));
    }
}
