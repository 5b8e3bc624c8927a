// Stand-in for the platform's kd.bos.entity.property.AmountProp.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
    private static final long serialVersionUID = 1L;

    public AmountProp() {
        
    }
}
