// Stand-in for the platform's kd.swc.hsbp.common.util.SWCBaseUtils: the validity bounds of the salary cloud (1900-01-01 to 2999-12-31) and an emptiness test.
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.util.Date;

public final class SWCBaseUtils {
    private SWCBaseUtils() {
    }

    /** The earliest effective date, 1900-01-01. */
    public static Date getMinEffectDate() {
        return parse("1900-01-01");
    }

    /** The latest expiry date, 2999-12-31. */
    public static Date getMaxLoseEffectDate() {
        return parse("2999-12-31");
    }

    public static boolean isEmpty(Object value) {
        return SWCObjectUtils.isEmpty(value);
    }

    private static Date parse(String text) {
        try {
            return SWCDateTimeUtils.parseDate(text);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
