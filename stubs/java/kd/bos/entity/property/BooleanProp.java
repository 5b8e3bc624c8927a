// Stand-in for the platform's kd.bos.entity.property.BooleanProp.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    /** The value a new object gets for this field. */
    public void setDefValue(boolean defValue) {
        setDefaultValue(defValue);
    }

    private static final long serialVersionUID = 1L;

    public BooleanProp() {
        setPropertyType(Boolean.class);
        setDefaultValue(Boolean.FALSE);
    }
}
