// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.DateRangeParamContainer: a date range column, held in a start and an end date field.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateProp;

public class DateRangeParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = 1L;
    private String startDateFieldKey;
    private String endDateFieldKey;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    @Override
    protected void fillEditorSettings(Map<String, Object> settings) {
        settings.put("startDateFieldKey", startDateFieldKey);
        settings.put("endDateFieldKey", endDateFieldKey);
    }

    @Override
    protected DynamicProperty newProperty() {
        return new DateProp();
    }

    /** The range is held in two date properties, the start and the end field. */
    @Override
    public void registerProperty(DynamicObjectType type) {
        registerDate(type, startDateFieldKey);
        registerDate(type, endDateFieldKey);
    }

    private void registerDate(DynamicObjectType type, String key) {
        if (key == null || type.getProperty(key) != null) {
            return;
        }
        DateProp property = new DateProp();
        property.setName(key);
        property.setDisplayName(new LocaleString(getName()));
        property.setAlias(isDbIgnore() ? "" : "f" + key);
        type.registerProperty(property);
    }
}
