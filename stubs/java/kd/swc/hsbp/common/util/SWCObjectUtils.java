// Stand-in for the platform's kd.swc.hsbp.common.util.SWCObjectUtils: emptiness test for any value (null, blank text, empty array, collection or map).
package kd.swc.hsbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public final class SWCObjectUtils {
    private SWCObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
