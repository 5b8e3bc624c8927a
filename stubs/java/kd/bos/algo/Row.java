// Stand-in for the platform's kd.bos.algo.Row: one row of a DataSet, read by field name (any case) or index.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {
    Object get(String field);

    Object get(int index);

    default Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    default Long getLong(int index) {
        Object v = get(index);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    default Integer getInteger(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    default String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    default String getString(int index) {
        Object v = get(index);
        return v == null ? null : v.toString();
    }

    default BigDecimal getBigDecimal(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    default Date getDate(String field) {
        return (Date) get(field);
    }

    default Boolean getBoolean(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }
}
