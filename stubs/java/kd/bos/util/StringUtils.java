// Stand-in for the platform's kd.bos.util.StringUtils: string checks.
package kd.bos.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
