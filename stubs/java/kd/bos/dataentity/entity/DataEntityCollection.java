// Stand-in for the platform's kd.bos.dataentity.entity.DataEntityCollection: a list of entities that knows its parent.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DataEntityCollection<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;
    private transient Object parent;

    public DataEntityCollection() {
    }

    public DataEntityCollection(Object parent, Collection<? extends T> items) {
        super(items);
        this.parent = parent;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }
}
