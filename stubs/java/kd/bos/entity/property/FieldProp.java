// Stand-in for the platform's kd.bos.entity.property.FieldProp: a field of an entity stored in a column.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
    private static final long serialVersionUID = 1L;
    private boolean mustInput;

    public FieldProp() {
    }

    /** The value a new object gets for this field. */
    public Object getDefValue() {
        return getDefaultValue();
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
