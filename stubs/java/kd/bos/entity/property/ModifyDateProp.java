// Stand-in for the platform's kd.bos.entity.property.ModifyDateProp.
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public ModifyDateProp() {
        
    }
}
