// Stand-in for the platform's kd.bos.entity.property.LargeTextProp.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public LargeTextProp() {
        
    }
}
