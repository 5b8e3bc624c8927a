// Stand-in for the platform's kd.bos.servicehelper.coderule.CodeRuleServiceHelper: numbers from a counter per
// entity, "<ENTITY KEY><yyyyMMdd><5-digit sequence>", e.g. ADJSALSYN2024010100001.
package kd.bos.servicehelper.coderule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    /** One new number for each object, in the order of the list. */
    public static List<String> getNumbers(String entityNumber, List<DynamicObject> dataObjects) {
        int count = dataObjects == null ? 0 : dataObjects.size();
        String key = entityNumber.indexOf('_') >= 0 ? entityNumber.substring(entityNumber.indexOf('_') + 1) : entityNumber;
        String prefix = key.toUpperCase(Locale.ROOT) + new SimpleDateFormat("yyyyMMdd").format(new Date());
        AtomicLong counter = COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong());
        List<String> numbers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            numbers.add(prefix + String.format(Locale.ROOT, "%05d", counter.incrementAndGet()));
        }
        return numbers;
    }
}
