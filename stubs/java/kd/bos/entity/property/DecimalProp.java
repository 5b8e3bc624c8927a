// Stand-in for the platform's kd.bos.entity.property.DecimalProp: a decimal field with its scale.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private static final long serialVersionUID = 1L;
    private int scale = 2;
    private int precision = 23;
    private java.math.BigDecimal max;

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

    public java.math.RoundingMode getRoundingMode() {
        return java.math.RoundingMode.HALF_UP;
    }

    /** The largest value the field takes: as defined, else the largest that precision and scale allow. */
    public BigDecimal getMax() {
        if (max != null) {
            return max;
        }
        return BigDecimal.TEN.pow(precision - scale).subtract(BigDecimal.ONE.movePointLeft(scale));
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
