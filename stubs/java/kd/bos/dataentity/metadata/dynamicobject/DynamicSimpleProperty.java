// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty: a property holding a plain value.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class DynamicSimpleProperty extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType, defaultValue);
    }

    @Override
    public Object convertValue(Object value) {
        Class<?> type = getPropertyType();
        if (value == null || type == null || type.isInstance(value)
            || value instanceof kd.bos.dataentity.entity.DynamicObject) {
            return value;
        }
        if (type == Long.class || type == long.class) {
            return value instanceof String ? (((String) value).trim().isEmpty() ? 0L : Long.valueOf(((String) value).trim()))
                : ((Number) value).longValue();
        }
        if (type == Integer.class || type == int.class) {
            return value instanceof String ? (((String) value).trim().isEmpty() ? 0 : Integer.valueOf(((String) value).trim()))
                : ((Number) value).intValue();
        }
        if (type == BigDecimal.class) {
            return value instanceof String ? (((String) value).trim().isEmpty() ? null : new BigDecimal(((String) value).trim()))
                : new BigDecimal(value.toString());
        }
        if (type == Boolean.class || type == boolean.class) {
            return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
        }
        if (type == String.class) {
            return value instanceof ILocaleString ? value.toString() : String.valueOf(value);
        }
        if (type == ILocaleString.class || type == LocaleString.class) {
            return value instanceof String ? new LocaleString((String) value) : value;
        }
        if (type == Date.class && value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return value;
    }
}
