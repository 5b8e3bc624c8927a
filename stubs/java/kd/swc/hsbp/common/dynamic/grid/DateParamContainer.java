// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.DateParamContainer: a date column of a dynamic grid.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateProp;

public class DateParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = 1L;

    @Override
    protected DynamicProperty newProperty() {
        return new DateProp();
    }
}
