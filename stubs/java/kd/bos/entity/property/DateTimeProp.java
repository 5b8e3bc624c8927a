// Stand-in for the platform's kd.bos.entity.property.DateTimeProp: a date and time field with its display format.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    private static final long serialVersionUID = 1L;
    private String displayFormatString;

    public DateTimeProp() {
        setPropertyType(java.util.Date.class);
    }

    /** The display format set for the field, or null for the default format. */
    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }
}
