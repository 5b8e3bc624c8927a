// Stand-in for the platform's kd.bos.servicehelper.TimeServiceHelper: the server's current time.
package kd.bos.servicehelper;

import java.util.Date;

public final class TimeServiceHelper {
    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }
}
