// Stand-in for the platform's kd.bos.entity.property.CreateDateProp.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public CreateDateProp() {
        
    }
}
