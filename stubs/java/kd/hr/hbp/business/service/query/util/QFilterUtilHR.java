// Stand-in for the platform's kd.hr.hbp.business.service.query.util.QFilterUtilHR: writes a filter value as SQL literal text.
package kd.hr.hbp.business.service.query.util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;

public final class QFilterUtilHR {
    private QFilterUtilHR() {
    }

    /**
     * The value as SQL literal text: numbers as they are, texts and dates quoted (quotes doubled), booleans as '1'/'0',
     * base data as its id, arrays and collections as a comma-separated list of their items.
     */
    public static String parametertoString(Object value) {
        if (value instanceof Collection) {
            StringJoiner joiner = new StringJoiner(",");
            for (Object item : (Collection<?>) value) {
                joiner.add(parametertoString(item));
            }
            return joiner.toString();
        }
        if (value != null && value.getClass().isArray()) {
            StringJoiner joiner = new StringJoiner(",");
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                joiner.add(parametertoString(java.lang.reflect.Array.get(value, i)));
            }
            return joiner.toString();
        }
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "'1'" : "'0'";
        }
        if (value instanceof DynamicObject) {
            return parametertoString(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return quote(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
        }
        return quote(value.toString());
    }

    private static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }
}
