// Stand-in for the platform's kd.bos.dataentity.utils.StringUtils: null-safe text checks and joining.
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The items' texts joined by the separator; a null item is an empty text. */
    public static String join(Object[] items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0 && separator != null) {
                text.append(separator);
            }
            if (items[i] != null) {
                text.append(items[i]);
            }
        }
        return text.toString();
    }
}
