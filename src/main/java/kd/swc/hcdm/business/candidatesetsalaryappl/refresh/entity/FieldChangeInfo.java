/*
 * Plain mutable bean; the two-argument constructor sets only the field identity, leaving the
 * change flag false and both values null until they are set.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity;

/**
 * 候选人定薪申请字段变动信息：字段、是否变动、变动前后的显示值
 */
public class FieldChangeInfo {

    private String fieldKey;

    private String fieldName;

    private boolean change;

    private String oldValue;

    private String newValue;

    public FieldChangeInfo() {
    }

    public FieldChangeInfo(String fieldKey, String fieldName) {
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        // Prints the display name, or the key when no name is set, e.g. "amount: 100 -> 120"; null
        // values print as the text null.
        return (fieldName == null ? fieldKey : fieldName) + ": " + oldValue + " -> " + newValue;
    }
}
