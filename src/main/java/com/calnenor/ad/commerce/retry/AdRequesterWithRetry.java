/*
 * Ad requester that blocks requests under some environment switches and retries failed loads after
 * a delay. canRequest refuses when CommerceEnv caching is enabled, or when the dummy flag is on
 * and the AB config disables the inner ad slot; otherwise it defers to the base rule. createNext
 * installs a retry callback that reloads through DelayedRetryLoader, which waits three seconds on
 * a Handler before running the normal load at the next position.
 */
package com.calnenor.ad.commerce.retry;

import android.content.Context;
import android.os.Handler;

import com.calnenor.ad.commerce.CommerceEnv;
import com.calnenor.ad.commerce.ab.manager.AbManager;
import com.cs.bd.commerce.util.LogUtils;

import flow.frame.ad.requester.AdLoadTask;
import flow.frame.ad.requester.AdRequester;
import flow.frame.ad.source.AdSource;
import flow.frame.lib.Env;
import flow.frame.lib.IAdHelper;

public class AdRequesterWithRetry extends AdRequester{
    public AdRequesterWithRetry(String tag, Context context, Env env, int adId, AdSource... sources) {
        super(tag, context, env, adId, sources);
    }

    @Override
    public boolean canRequest() {
        if (CommerceEnv.instance.getCacheEnabled()) {
            return false;
        }
        // The AB check applies only while the dummy flag is on. With the default inner ad flag of
        // -1, this case blocks the request.
        if (CommerceEnv.instance.getDummyEnabled() && !AbManager.getInstance().isInnerAdEnable()) {
            return false;
        }
        return super.canRequest();
    }

    @Override
    public AdRequester createNext(int index) {
        return setRetryCallback(new RetryCallback() {
            @Override
            public void onRetry(IAdHelper.IAdLoader loader, AdRequester requester) {
                // The retry starts at index + 1, so each retry moves on to the next position.
                new DelayedRetryLoader(AdRequesterWithRetry.this.tag, loader, requester, index+1).load();

            }
        });
    }

    private static final class DelayedRetryLoader extends AdLoadTask {
        /**
         * The no-argument Handler binds to the Looper of the thread that constructs the loader, so
         * that thread must have one.
         */
        private Handler handler = new Handler();
        private String tag;

        public DelayedRetryLoader(String tag, IAdHelper.IAdLoader loader, IAdHelper.IAdListener listener, int position) {
            super(tag, loader, listener, position);
            this.tag = tag;
        }

        @Override
        public void load() {
            // The base load runs on the Handler's thread 3000 ms later; each call schedules a
            // separate delayed load.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.w(tag, "delay retry " + tag);
                    DelayedRetryLoader.super.load();
                }
            }, 3000);

        }
    }
}
