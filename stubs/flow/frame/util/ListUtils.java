// Stand-in for the closed flow.frame ad framework: list helper.
package flow.frame.util;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static Object first(List list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
