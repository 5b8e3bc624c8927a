// Stand-in for the platform's kd.swc.hsbp.common.util.SWCDateUtils: date comparison.
package kd.swc.hsbp.common.util;

import java.util.Date;

public final class SWCDateUtils {
    private SWCDateUtils() {
    }

    /** Whether two dates are the same instant; two nulls are equal. */
    public static boolean isEqual(Date a, Date b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getTime() == b.getTime();
    }
}
