// Stand-in for the closed flow.frame ad framework: the context ad requesters are built with when no page is at hand.
package flow.frame.ad.dummy;

import android.content.Context;
import android.content.ContextWrapper;

public class DummyActivity extends ContextWrapper {
    public DummyActivity(Context base) {
        super(base);
    }
}
