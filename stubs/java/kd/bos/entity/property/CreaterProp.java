// Stand-in for the platform's kd.bos.entity.property.CreaterProp.
package kd.bos.entity.property;

public class CreaterProp extends UserProp {
    private static final long serialVersionUID = 1L;

    public CreaterProp() {
        
    }
}
