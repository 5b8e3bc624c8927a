// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.ComboFieldParamContainer: a combo column of a dynamic grid with its items.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;

public class ComboFieldParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = 1L;
    private List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    protected Field<?> createField() {
        ComboField field = new ComboField();
        field.setItems(new ArrayList<>(items));
        field.setProperty((ComboProp) createProperty());
        fillField(field);
        return field;
    }

    @Override
    protected DynamicProperty newProperty() {
        ComboProp property = new ComboProp();
        for (ComboItem item : items) {
            property.getComboItems().add(new ValueMapItem("", item.getValue(), item.getCaption()));
        }
        return property;
    }
}
