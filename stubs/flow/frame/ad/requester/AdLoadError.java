// Stand-in for the closed flow.frame ad framework: the outcome of a load, the option and the ad it brought (both null on failure).
package flow.frame.ad.requester;

import flow.frame.ad.opt.AdOpt;

public class AdLoadError {
    public final AdOpt opt;
    public final Object ad;

    public AdLoadError(AdOpt opt, Object ad) {
        this.opt = opt;
        this.ad = ad;
    }
}
