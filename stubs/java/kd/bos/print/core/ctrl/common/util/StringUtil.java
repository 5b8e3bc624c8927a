// Stand-in for the platform's kd.bos.print.core.ctrl.common.util.StringUtil: null-safe string comparison.
package kd.bos.print.core.ctrl.common.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
