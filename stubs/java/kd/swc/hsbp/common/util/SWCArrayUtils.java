// Stand-in for the platform's kd.swc.hsbp.common.util.SWCArrayUtils: array helpers.
package kd.swc.hsbp.common.util;

import org.apache.commons.lang3.ArrayUtils;

public final class SWCArrayUtils {
    private SWCArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return ArrayUtils.isEmpty(array);
    }
}
