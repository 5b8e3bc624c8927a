// Stand-in for the platform's kd.bos.form.field.FieldEdit: the control editing one field of the model.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private String fieldKey;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
