// Stand-in for the closed flow.frame ad framework: a source of ads of the given types.
package flow.frame.ad.source;

import flow.frame.ad.AdType;

public abstract class AdSource {
    protected final String tag;
    protected final AdType[] adTypes;

    protected AdSource(String tag, AdType... adTypes) {
        this.tag = tag;
        this.adTypes = adTypes;
    }
}
