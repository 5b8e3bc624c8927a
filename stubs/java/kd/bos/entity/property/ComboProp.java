// Stand-in for the platform's kd.bos.entity.property.ComboProp: a field whose value is one of its items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private static final long serialVersionUID = 1L;
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The caption of the item with the given value, or the value itself when no item has it. */
    public String getItemByName(Object value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(String.valueOf(value))) {
                return item.getName().toString();
            }
        }
        return value == null ? "" : value.toString();
    }
}
