// Stand-in for the platform's kd.bos.metadata.form.control.FieldAp: designer metadata of the control showing a field.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldEdit> {
    private static final long serialVersionUID = 1L;
    private Field<?> field;
    private boolean fireUpdEvt;

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
    }

    public boolean isFireUpdEvt() {
        return fireUpdEvt;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    /** The key of the field shown: the field's, or this control's when it has no field. */
    public String getFieldKey() {
        return field != null && field.getKey() != null ? field.getKey() : getKey();
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("fieldKey", getFieldKey());
        if (fireUpdEvt) {
            map.put("fireUpdEvt", Boolean.TRUE);
        }
        if (field != null) {
            map.put("field", field.createEditor());
        }
        return map;
    }

    @Override
    protected FieldEdit createRuntimeControl() {
        FieldEdit edit = new FieldEdit();
        edit.setFieldKey(getFieldKey());
        return edit;
    }
}
