// Stand-in for the platform's kd.bos.entity.property.AmountProp: an amount, whose precision follows a currency field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class AmountProp extends DecimalProp {
    private static final long serialVersionUID = 1L;
    private String controlPropName;

    public AmountProp() {
        
    }

    /** The currency field controlling this amount: as defined, else the entity's first currency field. */
    public String getControlPropName() {
        if (controlPropName != null) {
            return controlPropName;
        }
        IDataEntityType owner = getParent();
        if (owner != null) {
            for (IDataEntityProperty property : owner.getProperties()) {
                if (property instanceof CurrencyProp) {
                    return property.getName();
                }
            }
        }
        return null;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }
}
