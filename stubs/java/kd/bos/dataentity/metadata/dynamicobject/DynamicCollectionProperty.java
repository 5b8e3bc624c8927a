// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty: a property holding a collection of rows.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType itemType;

    public DynamicCollectionProperty() {
    }

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class, null);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObjectCollection.class;
    }
}
