// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer: a decimal column of a dynamic grid (precision, scale, range, format).
package kd.swc.hsbp.common.dynamic.grid;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DecimalProp;

public class DecimalFieldParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = 1L;
    private int precision = 23;
    private int scale = 2;
    private String dataScope;
    private boolean enableNull;
    private boolean zeroShow;
    private String mask;
    private String displayFormatString;

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** The allowed range, e.g. "[0,100]" or "[0,]". */
    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    @Override
    protected void fillEditorSettings(Map<String, Object> settings) {
        settings.put("precision", precision);
        settings.put("scale", scale);
        settings.put("enableNull", enableNull);
        settings.put("zeroShow", zeroShow);
        if (dataScope != null) {
            settings.put("dataScope", dataScope);
        }
        if (mask != null) {
            settings.put("mask", mask);
        }
        if (displayFormatString != null) {
            settings.put("displayFormatString", displayFormatString);
        }
    }

    @Override
    protected DynamicProperty newProperty() {
        return new DecimalProp();
    }

    /** A decimal property with this column's precision and scale; empty by default when nulls are allowed. */
    @Override
    public DynamicProperty createProperty() {
        DecimalProp property = (DecimalProp) super.createProperty();
        property.setPrecision(precision);
        property.setScale(scale);
        property.setEnableNull(enableNull);
        if (getDefValue() == null) {
            property.setDefaultValue(enableNull ? null : BigDecimal.ZERO);
        }
        return property;
    }
}
