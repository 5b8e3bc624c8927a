// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.CurrencyFieldParamContainer: a currency column (base data bd_currency).
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.CurrencyProp;

public class CurrencyFieldParamContainer extends BasedataFieldParamContainer {
    private static final long serialVersionUID = 1L;

    public CurrencyFieldParamContainer() {
        setBaseEntityId("bd_currency");
    }

    @Override
    protected DynamicProperty newProperty() {
        return new CurrencyProp();
    }
}
