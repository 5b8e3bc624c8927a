// Stand-in for the platform's kd.bos.entity.property.EntryProp: an entry (sub-table) of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends DynamicCollectionProperty {
    private static final long serialVersionUID = 1L;

    public EntryProp() {
    }

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }
}
