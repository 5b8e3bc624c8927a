package kd.swc.hcdm.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by the code running in the current thread (one request), such as a matching
 * context reused by repeated calls.
 */
public final class GlobalParam {

    /**
     * Each thread gets its own map on first use, and other threads never see its values.
     */
    private static final ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    private GlobalParam() {
    }

    public static Object get(String key) {
        return PARAMS.get().get(key);
    }

    public static void set(String key, Object value) {
        PARAMS.get().put(key, value);
    }

    public static void remove(String key) {
        Map<String, Object> params = PARAMS.get();
        params.remove(key);
        // An emptied map is dropped so a pooled thread keeps nothing. The next access makes a new
        // one.
        if (params.isEmpty()) {
            PARAMS.remove();
        }
    }
}
