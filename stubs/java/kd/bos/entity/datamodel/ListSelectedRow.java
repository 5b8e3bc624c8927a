// Stand-in for the platform's kd.bos.entity.datamodel.ListSelectedRow: one selected row of a list: the object's id.
package kd.bos.entity.datamodel;

import java.io.Serializable;

public class ListSelectedRow implements Serializable {
    private static final long serialVersionUID = 1L;
    private Object primaryKeyValue;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }
}
