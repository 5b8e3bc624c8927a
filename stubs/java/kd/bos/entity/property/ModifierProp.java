// Stand-in for the platform's kd.bos.entity.property.ModifierProp.
package kd.bos.entity.property;

public class ModifierProp extends UserProp {
    private static final long serialVersionUID = 1L;

    public ModifierProp() {
        
    }
}
