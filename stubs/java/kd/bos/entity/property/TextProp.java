// Stand-in for the platform's kd.bos.entity.property.TextProp.
package kd.bos.entity.property;

public class TextProp extends VarcharProp {
    private static final long serialVersionUID = 1L;

    public TextProp() {
        
    }
}
