// Stand-in for the platform's kd.bos.entity.property.DateTimeProp.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public DateTimeProp() {
        setPropertyType(java.util.Date.class);
    }
}
