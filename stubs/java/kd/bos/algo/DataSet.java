// Stand-in for the platform's kd.bos.algo.DataSet: rows read once, in order; here held in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<String> fields;
    private final List<Object[]> rows;
    private int position;

    public DataSet(List<String> fields, List<Object[]> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    /** A DataSet of rows given as maps from field name to value, fields in the given order. */
    public static DataSet of(List<String> fields, List<Map<String, Object>> maps) {
        List<Object[]> rows = new ArrayList<>(maps.size());
        for (Map<String, Object> map : maps) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = map.get(fields.get(i));
            }
            rows.add(values);
        }
        return new DataSet(fields, rows);
    }

    public RowMeta getRowMeta() {
        return new RowMeta(fields);
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return row(rows.get(position++));
    }

    private Row row(Object[] values) {
        RowMeta meta = getRowMeta();
        return new Row() {
            @Override
            public Object get(String field) {
                int index = meta.getFieldIndex(field);
                if (index < 0) {
                    throw new IllegalArgumentException("DataSet has no field " + field + ", fields: " + fields);
                }
                return values[index];
            }

            @Override
            public Object get(int index) {
                return values[index];
            }

            @Override
            public String toString() {
                Map<String, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < fields.size(); i++) {
                    map.put(fields.get(i), values[i]);
                }
                return map.toString();
            }
        };
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public boolean isEmpty() {
        return rows.size() <= position;
    }

    /** A new DataSet over the rows not read yet. */
    public DataSet copy() {
        return new DataSet(fields, new ArrayList<>(rows.subList(position, rows.size())));
    }

    /** This DataSet followed by the rows of the others, which have the same fields. */
    public DataSet union(DataSet... others) {
        List<Object[]> all = new ArrayList<>(rows.subList(position, rows.size()));
        for (DataSet other : others) {
            all.addAll(other.rows.subList(other.position, other.rows.size()));
        }
        return new DataSet(fields, all);
    }

    /** Groups the rows not read yet by the values of the fields; aggregates are added on the returned builder. */
    public GroupbyDataSet groupBy(String[] groupFields) {
        int[] keys = new int[groupFields.length];
        RowMeta meta = getRowMeta();
        for (int i = 0; i < groupFields.length; i++) {
            keys[i] = meta.getFieldIndex(groupFields[i]);
            if (keys[i] < 0) {
                throw new IllegalArgumentException("DataSet has no field " + groupFields[i] + ", fields: " + fields);
            }
        }
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] row : rows.subList(position, rows.size())) {
            List<Object> key = new ArrayList<>(keys.length);
            for (int k : keys) {
                key.add(row[k]);
            }
            groups.computeIfAbsent(key, x -> new ArrayList<>()).add(row);
        }
        List<String> names = new ArrayList<>();
        for (int k : keys) {
            names.add(fields.get(k));
        }
        return new GroupbyDataSet(names, groups);
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
