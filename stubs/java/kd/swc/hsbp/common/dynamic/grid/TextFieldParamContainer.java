// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer: a text column of a dynamic grid.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.TextProp;

public class TextFieldParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = 1L;
    private int maxLength = 255;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    protected void fillEditorSettings(Map<String, Object> settings) {
        settings.put("maxLength", maxLength);
    }

    @Override
    protected DynamicProperty newProperty() {
        return new TextProp();
    }
}
