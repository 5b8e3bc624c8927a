// Stand-in for the platform's kd.bos.entity.datamodel.TableValueSetter: rows of values for fields, for creating entry rows in one go.
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        if (fields != null) {
            this.fields.addAll(Arrays.asList(fields));
        }
    }

    /** Adds a field; values, when given, fill its column from the first row on. */
    public void addField(String fieldName, Object... values) {
        fields.add(fieldName);
        for (int i = 0; i < rows.size(); i++) {
            rows.set(i, Arrays.copyOf(rows.get(i), fields.size()));
        }
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                set(fieldName, values[i], i);
            }
        }
    }

    /** Adds a row; the values are in the order of the fields. */
    public void addRow(Object... values) {
        Object[] row = new Object[fields.size()];
        if (values != null) {
            System.arraycopy(values, 0, row, 0, Math.min(values.length, row.length));
        }
        rows.add(row);
    }

    /** Sets the value of a field in a row, adding rows up to it when needed. */
    public void set(String fieldName, Object value, int rowIndex) {
        int col = fields.indexOf(fieldName);
        if (col < 0) {
            addField(fieldName);
            col = fields.size() - 1;
        }
        while (rows.size() <= rowIndex) {
            rows.add(new Object[fields.size()]);
        }
        rows.get(rowIndex)[col] = value;
    }

    public List<String> getFields() {
        return fields;
    }

    public int getCount() {
        return rows.size();
    }

    public Object getValue(String fieldName, int rowIndex) {
        int col = fields.indexOf(fieldName);
        return col < 0 ? null : rows.get(rowIndex)[col];
    }
}
