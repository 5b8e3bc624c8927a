// Stand-in for the platform's kd.bos.dataentity.entity.DynamicObjectCollection: the rows of an entry or a query result.
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends DataEntityCollection<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;
    private final List<DynamicObject> deleted = new java.util.ArrayList<>();

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        super(parent, Collections.emptyList());
        this.type = type;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, List<DynamicObject> items) {
        super(parent, items);
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public void setDynamicObjectType(DynamicObjectType type) {
        this.type = type;
    }

    public int getRowCount() {
        return size();
    }

    /** Creates a row of the item type, adds it and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (row != null && getParent() instanceof DynamicObject) {
            row.setParent(getParent());
        }
        return super.add(row);
    }

    @Override
    public DynamicObject remove(int index) {
        DynamicObject row = super.remove(index);
        deleted.add(row);
        return row;
    }

    @Override
    public boolean remove(Object o) {
        boolean removed = super.remove(o);
        if (removed) {
            deleted.add((DynamicObject) o);
        }
        return removed;
    }

    public List<DynamicObject> getDeleteRows() {
        return deleted;
    }
}
