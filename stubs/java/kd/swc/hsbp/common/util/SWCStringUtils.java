// Stand-in for the platform's kd.swc.hsbp.common.util.SWCStringUtils: null-safe text helpers of the salary cloud.
package kd.swc.hsbp.common.util;

import org.apache.commons.lang3.StringUtils;

public final class SWCStringUtils {
    private SWCStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return StringUtils.startsWithIgnoreCase(text, prefix);
    }
}
