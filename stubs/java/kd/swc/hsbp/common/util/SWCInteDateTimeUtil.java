// Stand-in for the platform's kd.swc.hsbp.common.util.SWCInteDateTimeUtil: formats a date for display in the user's date format.
package kd.swc.hsbp.common.util;

import java.util.Date;

public final class SWCInteDateTimeUtil {
    private SWCInteDateTimeUtil() {
    }

    /** The date as yyyy-MM-dd. */
    public static String formateDate(Date date) {
        return SWCDateTimeUtils.formatDate(date);
    }
}
