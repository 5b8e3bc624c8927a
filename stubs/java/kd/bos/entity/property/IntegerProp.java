// Stand-in for the platform's kd.bos.entity.property.IntegerProp.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public IntegerProp() {
        setPropertyType(Integer.class);
        setDefaultValue(0);
    }
}
