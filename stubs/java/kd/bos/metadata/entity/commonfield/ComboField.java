// Stand-in for the platform's kd.bos.metadata.entity.commonfield.ComboField: designer metadata of a combo field with its items.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

public class ComboField extends Field<ComboProp> {
    private static final long serialVersionUID = 1L;
    private List<ComboItem> items = new ArrayList<>();

    public ComboField() {
    }

    /** The field of a combo property; its items are the property's. */
    public ComboField(ComboProp property) {
        super(property);
        for (ValueMapItem item : property.getComboItems()) {
            items.add(new ComboItem(item.getName(), item.getValue()));
        }
    }

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    /** The property of this field; built from the items when the field was not made from one. */
    @Override
    public ComboProp createDynamicProperty() {
        ComboProp property = super.createDynamicProperty();
        if (property == null) {
            property = new ComboProp();
            property.setName(getKey());
            if (getName() != null) {
                property.setDisplayName(getName());
            }
            for (ComboItem item : items) {
                property.getComboItems().add(new ValueMapItem("", item.getValue(), item.getCaption()));
            }
            setProperty(property);
        }
        return property;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> map = super.createEditor();
        List<String> values = new ArrayList<>(items.size());
        for (ComboItem item : items) {
            values.add(item.getValue());
        }
        map.put("items", values);
        return map;
    }
}
