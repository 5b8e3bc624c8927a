// Stand-in for the platform's kd.bos.i18n.mservice.I18nServiceHelper: formats dates in the user's date format.
package kd.bos.i18n.mservice;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class I18nServiceHelper {
    private I18nServiceHelper() {
    }

    public static String dateFormat(Date date) {
        // The stub always uses the fixed pattern yyyy-MM-dd, whatever the user's settings; the
        // platform's helper formats in the user's own date format.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
