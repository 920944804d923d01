// Stand-in for the closed flow.frame ad framework: loads one ad for an ad id from its sources (with retries) and
// reports what the shown ad does to its callback.
package flow.frame.ad.requester;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import flow.frame.ad.opt.AdOpt;
import flow.frame.ad.source.AdSource;
import flow.frame.lib.Env;
import flow.frame.lib.IAdHelper;

public class AdRequester implements IAdHelper.IAdListener {
    static final int ERROR_NOT_ALLOWED = 20002;

    public final String tag;
    private final Context context;
    private final Env env;
    private final int adId;
    private final AdSource[] sources;

    private AdRequestCallback callback;
    private RetryCallback retryCallback;
    private int retryCount;
    private SourceLoader loader;
    private int attempt;
    private AdLoadError loadResult;
    private boolean shown;
    private boolean paused;

    public AdRequester(String tag, Context context, Env env, int adId, AdSource... sources) {
        this.tag = tag;
        this.context = context;
        this.env = env;
        this.adId = adId;
        this.sources = sources;
    }

    public int getAdId() {
        return adId;
    }

    public boolean canRequest() {
        return env != null;
    }

    public void setCallback(AdRequestCallback callback) {
        this.callback = callback;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public AdRequester setRetryCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
        return this;
    }

    /** The requester that makes attempt {@code index + 1}; this one by default. */
    public AdRequester createNext(int index) {
        return this;
    }

    public boolean isLoaded() {
        return loadResult != null;
    }

    public boolean isLoading() {
        return loader != null;
    }

    public AdLoadError getLoadResult() {
        return loadResult;
    }

    public void load() {
        if (isLoading() || isLoaded()) {
            return;
        }
        SourceLoader l = new SourceLoader(context, adId);
        loader = l;
        if (!canRequest()) {
            // refused requests fail like any other, after the caller has returned
            new Handler(Looper.getMainLooper()).post(() -> {
                if (loader == l) {
                    loader = null;
                    loadFailed();
                }
            });
            return;
        }
        for (AdSource source : sources) {
            AdOpt opt = (AdOpt) source;
            try {
                opt.onInit(this);
                l.prepare(opt, this);
            } catch (Throwable t) {
                // an option whose SDK fails to start is left out
            }
        }
        new AdLoadTask(tag, l, this, 0).load();
    }

    @Override
    public void onLoadStart(IAdHelper.IAdLoader l, int position) {
        if (l == loader) {
            attempt = position;
        }
    }

    @Override
    public void onLoadSuccess(AdLoadError result) {
        if (loader == null) {
            return;
        }
        loader = null;
        loadResult = result;
        shown = false;
        result.opt.onAdLoaded(this, result);
        AdRequestCallback cb = callback;
        if (cb != null) {
            cb.onAdLoaded(this);
        }
        onLoadFinished(true, result);
    }

    @Override
    public void onAdFail(int errorCode) {
    }

    @Override
    public void finishLoad() {
        SourceLoader l = loader;
        if (l == null) {
            return;
        }
        if (attempt < retryCount) {
            AdRequester next = createNext(attempt);
            if (next.retryCallback != null) {
                next.retryCallback.onRetry(l, next);
            } else {
                new AdLoadTask(tag, l, next, attempt + 1).load();
            }
        } else {
            loader = null;
            loadFailed();
        }
    }

    private void loadFailed() {
        AdLoadError error = new AdLoadError(null, null);
        AdRequestCallback cb = callback;
        if (cb != null) {
            cb.onAdFailed(this, error);
        }
        onLoadFinished(false, error);
    }

    /** Called once a load has succeeded or given up, after the callback. */
    protected void onLoadFinished(boolean success, AdLoadError result) {
    }

    public void markShown() {
        shown = true;
    }

    protected boolean isShown() {
        return shown;
    }

    public void onAdShowed(Object ad) {
        markShown();
    }

    public void onAdClicked(Object ad) {
        AdRequestCallback cb = callback;
        if (cb != null && !paused) {
            cb.onAdClicked(this);
        }
    }

    /** A closed ad has run its course: the callback hears onAdClosed, then onAdFinished. */
    public void onAdClosed(Object ad) {
        AdRequestCallback cb = callback;
        if (cb != null && !paused) {
            cb.onAdClosed(this);
            cb.onAdFinished(this);
        }
    }

    /** While paused, what the shown ad does is not passed on. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Drops the ad (loaded or shown), any running load and the callback, so that the next load starts afresh. */
    public void release() {
        if (loader != null) {
            loader.cancelled = true;
            loader = null;
        }
        AdLoadError result = loadResult;
        loadResult = null;
        if (result != null && result.opt != null) {
            result.opt.destroy(this, result.ad);
        }
        callback = null;
        shown = false;
        paused = false;
    }

    public void destroy() {
        release();
    }

    public interface RetryCallback {
        void onRetry(IAdHelper.IAdLoader loader, AdRequester requester);
    }

    public abstract static class AdRequestCallback {
        public void onAdLoaded(AdRequester requester) {
        }

        public void onAdFailed(AdRequester requester, AdLoadError error) {
        }

        public void onAdClicked(AdRequester requester) {
        }

        public void onAdClosed(AdRequester requester) {
        }

        public void onAdFinished(AdRequester requester) {
        }
    }
}
