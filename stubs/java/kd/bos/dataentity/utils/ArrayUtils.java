// Stand-in for the platform's kd.bos.dataentity.utils.ArrayUtils: null-safe array checks.
package kd.bos.dataentity.utils;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
