// Stand-in for the platform's kd.bos.entity.property.DecimalProp: a decimal field with its scale.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private static final long serialVersionUID = 1L;
    private int scale = 2;
    private int precision = 23;

    public DecimalProp() {
        setPropertyType(BigDecimal.class);
        setDefaultValue(BigDecimal.ZERO);
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
