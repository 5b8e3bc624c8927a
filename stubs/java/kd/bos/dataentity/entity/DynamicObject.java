// Stand-in for the platform's kd.bos.dataentity.entity.DynamicObject: an object of a DynamicObjectType; a property the type does not declare throws.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject extends DataEntityBase {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();
    private transient Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        if (type.getPrimaryKey() != null) {
            set((DynamicProperty) type.getPrimaryKey(), pk);
        }
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    private DynamicProperty property(String name) {
        IDataEntityProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException(
                "Entity type " + type.getName() + " has no property " + name);
        }
        return (DynamicProperty) property;
    }

    private DynamicComplexProperty refOfIdName(String name) {
        if (name != null && name.endsWith("_id")) {
            IDataEntityProperty property = type.getProperty(name.substring(0, name.length() - 3));
            if (property instanceof DynamicComplexProperty) {
                return (DynamicComplexProperty) property;
            }
        }
        return null;
    }

    public Object get(String name) {
        if (type.getProperty(name) == null) {
            DynamicComplexProperty ref = refOfIdName(name);
            if (ref != null) {
                Object raw = values.get(ref.getName());
                if (raw instanceof DynamicObject) {
                    Object pk = ((DynamicObject) raw).getPkValue();
                    return pk == null ? 0L : pk;
                }
                return raw == null ? 0L : raw;
            }
            int dot = name == null ? -1 : name.indexOf('.');
            if (dot > 0 && type.getProperty(name.substring(0, dot)) instanceof DynamicComplexProperty) {
                DynamicObject ref2 = getDynamicObject(name.substring(0, dot));
                return ref2 == null ? null : ref2.get(name.substring(dot + 1));
            }
        }
        return get(property(name));
    }

    public Object get(int ordinal) {
        return get((DynamicProperty) type.getProperties().get(ordinal));
    }

    public Object get(IDataEntityProperty property) {
        String name = property.getName();
        Object value = values.get(name);
        if (property instanceof DynamicCollectionProperty) {
            if (value == null) {
                value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType(), this);
                values.put(name, value);
            }
            return value;
        }
        if (property instanceof DynamicComplexProperty) {
            if (value != null && !(value instanceof DynamicObject) && !(value instanceof String)) {
                value = resolve((DynamicComplexProperty) property, value);
                values.put(name, value);
            }
            return value;
        }
        if (value == null && !values.containsKey(name)) {
            return ((DynamicProperty) property).getDefaultValue();
        }
        return value;
    }

    /** Turns a stored reference id into the referenced object; the property's metadata knows where to look. */
    private Object resolve(DynamicComplexProperty property, Object id) {
        if (property instanceof ReferenceResolver) {
            return ((ReferenceResolver) property).resolveReference(id);
        }
        DynamicObject ref = new DynamicObject(property.getComplexType());
        ref.set((DynamicProperty) property.getComplexType().getPrimaryKey(), id);
        return ref;
    }

    public void set(String name, Object value) {
        if (type.getProperty(name) == null) {
            DynamicComplexProperty ref = refOfIdName(name);
            if (ref != null) {
                set(ref, value);
                return;
            }
        }
        set(property(name), value);
    }

    public void set(int ordinal, Object value) {
        set((DynamicProperty) type.getProperties().get(ordinal), value);
    }

    public void set(IDataEntityProperty property, Object value) {
        String name = property.getName();
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = value == null
                ? new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType(), this)
                : (DynamicObjectCollection) value;
            rows.setParent(this);
            values.put(name, rows);
        } else if (property instanceof DynamicComplexProperty) {
            if (value instanceof Number && ((Number) value).longValue() == 0L
                || value instanceof String && (((String) value).trim().isEmpty() || "0".equals(((String) value).trim()))) {
                value = null;
            } else if (value instanceof Number) {
                value = ((Number) value).longValue();
            } else if (value instanceof String && ((String) value).trim().matches("-?\\d+")) {
                value = Long.valueOf(((String) value).trim());
            }
            values.put(name, value);
        } else {
            values.put(name, ((DynamicProperty) property).convertValue(value));
        }
        state.markChanged(name);
    }

    public Object getPkValue() {
        IDataEntityProperty pk = type.getPrimaryKey();
        return pk == null ? null : get(pk);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String getString(IDataEntityProperty property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    private static Number number(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof DynamicObject) {
            return (Number) ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public long getLong(String name) {
        Number value = number(get(name));
        return value == null ? 0L : value.longValue();
    }

    public long getLong(IDataEntityProperty property) {
        Number value = number(get(property));
        return value == null ? 0L : value.longValue();
    }

    public long getLong(int ordinal) {
        Number value = number(get(ordinal));
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String name) {
        Number value = number(get(name));
        return value == null ? 0 : value.intValue();
    }

    public int getInt(IDataEntityProperty property) {
        Number value = number(get(property));
        return value == null ? 0 : value.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return toBigDecimal(get(name));
    }

    public BigDecimal getBigDecimal(IDataEntityProperty property) {
        return toBigDecimal(get(property));
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        Number number = number(value);
        return number == null ? null : new BigDecimal(number.toString());
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public boolean getBoolean(IDataEntityProperty property) {
        return toBoolean(get(property));
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public Date getDate(IDataEntityProperty property) {
        return (Date) get(property);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return (DynamicObject) get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return (DynamicObjectCollection) get(property);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    /** Whether a value was set for the property (package use: cloning copies only what was set). */
    boolean hasRawValue(String name) {
        return values.containsKey(name);
    }

    /** The stored value as it is, without resolving references or creating collections (package use). */
    Object getRawValue(String name) {
        return values.get(name);
    }

    void putRawValue(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /** Implemented by reference properties whose metadata can load the referenced object by id. */
    public interface ReferenceResolver {
        DynamicObject resolveReference(Object id);
    }
}
