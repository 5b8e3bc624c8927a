// Stand-in for the platform's kd.bos.orm.util.StringUtils: null-safe text helpers of the ORM.
package kd.bos.orm.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        if (text == null || prefix == null) {
            return text == null && prefix == null;
        }
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** The text with every occurrence of the part removed. */
    public static String delete(String text, String part) {
        if (isEmpty(text) || isEmpty(part)) {
            return text;
        }
        return text.replace(part, "");
    }
}
