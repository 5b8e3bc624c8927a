// Stand-in for the platform's kd.swc.hsbp.common.util.SWCListUtils: list helpers.
package kd.swc.hsbp.common.util;

import java.util.Collection;

public final class SWCListUtils {
    private SWCListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
