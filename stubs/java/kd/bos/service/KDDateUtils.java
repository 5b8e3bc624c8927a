// Stand-in for the platform's kd.bos.service.KDDateUtils: the system time zone.
package kd.bos.service;

import java.util.TimeZone;

public final class KDDateUtils {
    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
