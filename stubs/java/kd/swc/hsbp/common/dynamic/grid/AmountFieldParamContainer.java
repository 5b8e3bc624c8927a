// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.AmountFieldParamContainer: an amount column whose currency comes from a currency column.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;

public class AmountFieldParamContainer extends DecimalFieldParamContainer {
    private static final long serialVersionUID = 1L;
    private String currencyFieldId;

    /** The key of the currency column of this amount. */
    public String getCurrencyFieldId() {
        return currencyFieldId;
    }

    public void setCurrencyFieldId(String currencyFieldId) {
        this.currencyFieldId = currencyFieldId;
    }

    @Override
    protected void fillEditorSettings(Map<String, Object> settings) {
        super.fillEditorSettings(settings);
        if (currencyFieldId != null) {
            settings.put("currencyFieldId", currencyFieldId);
        }
    }

    @Override
    protected DynamicProperty newProperty() {
        return new AmountProp();
    }

    /** An amount property whose currency is the currency column's (or the control property named). */
    @Override
    public DynamicProperty createProperty() {
        AmountProp property = (AmountProp) super.createProperty();
        property.setControlPropName(getControlPropName() != null ? getControlPropName() : currencyFieldId);
        return property;
    }
}
