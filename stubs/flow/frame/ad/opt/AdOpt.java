// Stand-in for the closed flow.frame ad framework: an ad option, the hooks a requester runs for one ad network's ads.
package flow.frame.ad.opt;

import android.content.Context;

import flow.frame.ad.AdType;
import flow.frame.ad.requester.AdLoadError;
import flow.frame.ad.requester.AdRequester;
import flow.frame.ad.source.AdSource;
import flow.frame.lib.IAdHelper;

public abstract class AdOpt extends AdSource {

    protected AdOpt(String tag, AdType... adTypes) {
        super(tag, adTypes);
    }

    /** The network SDK classes of the ads this option handles. */
    protected Class[] getAdClasses() {
        return new Class[0];
    }

    public boolean isSupportedAd(Object ad) {
        for (Class c : getAdClasses()) {
            if (c.isInstance(ad)) {
                return true;
            }
        }
        return false;
    }

    public void onInit(AdRequester requester) throws Throwable {
    }

    public void prepare(AdRequester requester, IAdHelper.IAdLoader loader) {
        loader.setAdTypes(adTypes);
    }

    public void onAdLoaded(AdRequester requester, AdLoadError result) {
    }

    public void destroy(AdRequester requester, Object ad) {
    }

    /**
     * Fetches an ad through the network SDK: the stand-in SDKs fill every request, so this builds the first
     * ad class that has a (Context) constructor. Null when there is none.
     */
    public Object loadAd(Context context) {
        for (Class c : getAdClasses()) {
            try {
                return c.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException ignored) {
                // an interface or a class the SDK does not build this way
            }
        }
        return null;
    }
}
