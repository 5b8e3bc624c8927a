// Stand-in for the platform's kd.bos.entity.property.BasedataProp: a reference to base data, loaded from the store by id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.EntityStore;

public class BasedataProp extends DynamicComplexProperty implements IFieldHandle, DynamicObject.ReferenceResolver {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;
    private boolean mustInput;

    public BasedataProp() {
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public DynamicObjectType getComplexType() {
        DynamicObjectType type = super.getComplexType();
        if (type == null && baseEntityId != null) {
            type = EntityMetadataCache.getDataEntityType(baseEntityId);
            setComplexType(type);
        }
        return type;
    }

    @Override
    public DynamicObject resolveReference(Object id) {
        DynamicObject loaded = EntityStore.loadById(getComplexType().getName(), id);
        if (loaded == null) {
            loaded = new DynamicObject(getComplexType(), id);
        }
        return loaded;
    }
}
