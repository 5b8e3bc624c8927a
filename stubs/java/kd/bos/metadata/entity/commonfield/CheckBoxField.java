// Stand-in for the platform's kd.bos.metadata.entity.commonfield.CheckBoxField: designer metadata of a check box field.
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.property.BooleanProp;

public class CheckBoxField extends Field<BooleanProp> {
    private static final long serialVersionUID = 1L;
    private int showStyle;
    private boolean defValue;

    public CheckBoxField() {
    }

    public CheckBoxField(BooleanProp property) {
        super(property);
        Object def = property.getDefaultValue();
        this.defValue = def instanceof Boolean && (Boolean) def;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public boolean isDefValue() {
        return defValue;
    }

    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }

    /** The property of this field; a boolean defaulting to defValue when the field was not made from one. */
    @Override
    public BooleanProp createDynamicProperty() {
        BooleanProp property = super.createDynamicProperty();
        if (property == null) {
            property = new BooleanProp();
            property.setName(getKey());
            if (getName() != null) {
                property.setDisplayName(getName());
            }
            property.setDefaultValue(defValue);
            setProperty(property);
        }
        return property;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> map = super.createEditor();
        map.put("showStyle", showStyle);
        map.put("defValue", defValue);
        return map;
    }
}
