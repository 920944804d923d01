// Stand-in for the closed flow.frame ad framework: one load attempt, run on the main looper after a short network delay.
package flow.frame.ad.requester;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import flow.frame.lib.IAdHelper;

public class AdLoadTask {
    static final long NETWORK_DELAY_MS = 300;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String tag;
    private final IAdHelper.IAdLoader loader;
    private final IAdHelper.IAdListener listener;
    private final int position;

    public AdLoadTask(String tag, IAdHelper.IAdLoader loader, IAdHelper.IAdListener listener, int position) {
        this.tag = tag;
        this.loader = loader;
        this.listener = listener;
        this.position = position;
    }

    public void load() {
        MAIN.postDelayed(() -> {
            Log.d(tag, "load attempt " + position);
            listener.onLoadStart(loader, position);
            ((SourceLoader) loader).start(position, listener);
        }, NETWORK_DELAY_MS);
    }
}
