// Stand-in for the closed flow.frame ad framework: picks the config that applies from a parsed list.
package flow.frame.util;

import java.util.List;

public final class ConfigSerializer {
    private ConfigSerializer() {
    }

    /** The first config of the list, or null. */
    public static Object deserialize(List configs) {
        return ListUtils.first(configs);
    }
}
