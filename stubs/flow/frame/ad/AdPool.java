// Stand-in for the closed flow.frame ad framework: keeps one loaded requester ready for a view ad slot.
package flow.frame.ad;

import android.content.Context;

import flow.frame.ad.requester.AdRequester;

public class AdPool<T extends AdRequester> {

    public interface Callback {
        AdRequester createRequester(Context context);

        void onRequesterReady(AdRequester requester);

        boolean isAvailable();
    }

    public interface FillHandler<T> {
        /** Returns true when the ad was used; sets onlyLoadHasShow[0] when it was shown, so the pool loads the next. */
        boolean onFill(T ad, boolean[] onlyLoadHasShow);
    }

    private final String tag;
    private final Context context;
    private final Callback callback;
    private AdRequester loading;
    private T ready;

    public AdPool(String tag, Context context, Callback callback) {
        this.tag = tag;
        this.context = context;
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading != null;
    }

    public boolean hasAd() {
        return ready != null;
    }

    public void load() {
        if (loading != null || !callback.isAvailable()) {
            return;
        }
        AdRequester requester = callback.createRequester(context);
        loading = requester;
        requester.setCallback(new AdRequester.AdRequestCallback() {
            @Override
            public void onAdLoaded(AdRequester r) {
                if (loading == r) {
                    loading = null;
                    ready = (T) r;
                    callback.onRequesterReady(r);
                }
            }

            @Override
            public void onAdFailed(AdRequester r, flow.frame.ad.requester.AdLoadError error) {
                if (loading == r) {
                    loading = null;
                }
            }
        });
        requester.load();
    }

    public boolean fill(FillHandler<T> handler) {
        T ad = ready;
        if (ad == null) {
            return false;
        }
        boolean[] shown = {false};
        if (!handler.onFill(ad, shown)) {
            return false;
        }
        ready = null;
        if (shown[0]) {
            load();
        }
        return true;
    }
}
