// Stand-in for the closed flow.frame ad framework: the loader that an ad option configures, and its listeners.
package flow.frame.lib;

import android.content.Context;

import flow.frame.ad.AdType;
import flow.frame.ad.requester.AdLoadError;

public interface IAdHelper {

    /** Collects, for one load, the ad types each option asks for and the ones the app loads itself. */
    interface IAdLoader {
        void setAdTypes(AdType... types);

        /** A filtered type is not fetched by the framework; only an out loader can bring it. */
        void addFilterType(AdType type);

        void addOutAdLoader(AdType type, IOutLoader outLoader);
    }

    /** An ad fetched by the app through an ad network's own SDK. */
    interface IOutLoader {
        void load(Context context, IOutLoaderListener listener, IAdSource source);
    }

    interface IOutLoaderListener {
        void onFinish(Object ad);
    }

    /** The network ids the ad server gives for a source. */
    interface IAdSource {
        String getSourceInitId();

        String getAdUnitId();
    }

    /** What a load attempt reports to its requester. */
    interface IAdListener {
        void onLoadStart(IAdLoader loader, int position);

        void onLoadSuccess(AdLoadError result);

        void onAdFail(int errorCode);

        void finishLoad();
    }
}
