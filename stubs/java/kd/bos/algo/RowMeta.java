// Stand-in for the platform's kd.bos.algo.RowMeta: the field names of a DataSet.
package kd.bos.algo;

import java.util.List;

public class RowMeta {
    private final List<String> fieldNames;

    public RowMeta(List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames.toArray(new String[0]);
    }

    public int getFieldCount() {
        return fieldNames.size();
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fieldNames.size(); i++) {
            if (fieldNames.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
