// Stand-in for the platform's kd.bos.entity.property.MulBasedataProp: several base data references, each row holding fbasedataid.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;
    private boolean mustInput;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The property of the referenced base data shown for it: its name. */
    public String getDisplayProp() {
        return "name";
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
