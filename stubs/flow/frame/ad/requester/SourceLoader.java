// Stand-in for the closed flow.frame ad framework: the ad types of one load and how each is fetched.
package flow.frame.ad.requester;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import flow.frame.ad.AdType;
import flow.frame.ad.opt.AdOpt;
import flow.frame.lib.IAdHelper;

final class SourceLoader implements IAdHelper.IAdLoader {
    static final int ERROR_NO_FILL = 20001;

    private static final class Entry {
        final AdType type;
        final AdOpt opt;
        IAdHelper.IOutLoader outLoader;

        Entry(AdType type, AdOpt opt) {
            this.type = type;
            this.opt = opt;
        }
    }

    private final Context context;
    private final int adId;
    private final List<Entry> entries = new ArrayList<>();
    private final Set<AdType> filters = new HashSet<>();
    private AdOpt current;
    boolean cancelled;

    SourceLoader(Context context, int adId) {
        this.context = context;
        this.adId = adId;
    }

    void prepare(AdOpt opt, AdRequester requester) {
        current = opt;
        opt.prepare(requester, this);
        current = null;
    }

    @Override
    public void setAdTypes(AdType... types) {
        for (AdType type : types) {
            if (find(type) == null) {
                entries.add(new Entry(type, current));
            }
        }
    }

    @Override
    public void addFilterType(AdType type) {
        filters.add(type);
    }

    @Override
    public void addOutAdLoader(AdType type, IAdHelper.IOutLoader outLoader) {
        Entry entry = find(type);
        if (entry != null) {
            entry.outLoader = outLoader;
        }
    }

    private Entry find(AdType type) {
        for (Entry e : entries) {
            if (e.type.equals(type)) {
                return e;
            }
        }
        return null;
    }

    /** Attempt number {@code position} asks the source at that place in the list (the next one on each retry). */
    void start(int position, IAdHelper.IAdListener listener) {
        if (cancelled) {
            return;
        }
        Entry entry = entries.isEmpty() ? null : entries.get(position % entries.size());
        if (entry != null && entry.outLoader != null) {
            entry.outLoader.load(context, ad -> {
                if (!cancelled) {
                    listener.onLoadSuccess(new AdLoadError(entry.opt, ad));
                }
            }, new IAdHelper.IAdSource() {
                @Override
                public String getSourceInitId() {
                    return "standin-" + entry.type.source;
                }

                @Override
                public String getAdUnitId() {
                    return adId + "-" + entry.type.style;
                }
            });
            return;
        }
        Object ad = entry == null || filters.contains(entry.type) ? null : entry.opt.loadAd(context);
        if (ad != null && entry.opt.isSupportedAd(ad)) {
            listener.onLoadSuccess(new AdLoadError(entry.opt, ad));
        } else {
            listener.onAdFail(ERROR_NO_FILL);
            listener.finishLoad();
        }
    }
}
