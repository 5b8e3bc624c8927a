// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicProperty: a named, typed slot of a DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private Class<?> propertyType = Object.class;
    private Object defaultValue;
    private int ordinal;
    private String alias;
    private String tableGroup;
    private boolean primaryKey;
    private boolean dbIgnore;
    private boolean enableNull;
    private LocaleString displayName;
    private transient DynamicObjectType parent;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType, Object defaultValue) {
        this.name = name;
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The column that stores this property. */
    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The table that stores this property when it is not its entity's own table (a split table). */
    public String getTableGroup() {
        return tableGroup;
    }

    public void setTableGroup(String tableGroup) {
        this.tableGroup = tableGroup;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public boolean isDbIgnore() {
        return dbIgnore || alias == null || alias.isEmpty();
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    @Override
    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(this);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(this, value);
    }

    /** Turns a value handed to DynamicObject.set into the form this property holds. */
    public Object convertValue(Object value) {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
