// Stand-in for the platform's kd.bos.ksql.util.StringUtil: null-safe text checks of the SQL layer.
package kd.bos.ksql.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** Whether the text is null or holds only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
