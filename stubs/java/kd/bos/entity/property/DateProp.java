// Stand-in for the platform's kd.bos.entity.property.DateProp.
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public DateProp() {
        
    }
}
