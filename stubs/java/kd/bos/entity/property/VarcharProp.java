// Stand-in for the platform's kd.bos.entity.property.VarcharProp.
package kd.bos.entity.property;

public class VarcharProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public VarcharProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }
}
