// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.IntegerFieldParamContainer: an integer column of a dynamic grid.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.IntegerProp;

public class IntegerFieldParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = 1L;

    @Override
    protected DynamicProperty newProperty() {
        return new IntegerProp();
    }
}
