// Stand-in for the platform's kd.bos.entity.property.LongProp.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public LongProp() {
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }
}
