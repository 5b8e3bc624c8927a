// Stand-in for the platform's kd.bos.entity.property.MuliLangTextProp.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public MuliLangTextProp() {
        setPropertyType(kd.bos.dataentity.entity.ILocaleString.class);
        setDefaultValue(null);
    }
}
