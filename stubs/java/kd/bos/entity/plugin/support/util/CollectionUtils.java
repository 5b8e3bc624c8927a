// Stand-in for the platform's kd.bos.entity.plugin.support.util.CollectionUtils: null-safe collection checks.
package kd.bos.entity.plugin.support.util;

import java.util.Collection;
import java.util.Map;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
