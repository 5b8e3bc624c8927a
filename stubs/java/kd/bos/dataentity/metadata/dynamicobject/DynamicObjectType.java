// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: a named type with ordered properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String alias;
    private String extendName;
    private IDataEntityProperty primaryKey;
    private DynamicObjectType parentType;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String getExtendName() {
        return extendName == null ? name : extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return (DynamicProperty) properties.get(propertyName);
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(IDataEntityProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    public DynamicObjectType getParent() {
        return parentType;
    }

    public void setParent(DynamicObjectType parentType) {
        this.parentType = parentType;
    }

    /** Adds a property to this type, giving it its ordinal and this type as parent. */
    public void registerProperty(DynamicProperty property) {
        property.setOrdinal(properties.size());
        property.setParent(this);
        properties.add(property);
        if (property.isPrimaryKey()) {
            primaryKey = property;
        }
    }

    /** Adds a simple property made by the caller (a field property of an entity, for instance). */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
        registerProperty(property);
    }

    /** Adds a simple property of the given Java type. */
    public DynamicSimpleProperty registerSimpleProperty(String propertyName, Class<?> propertyType, Object defaultValue,
        boolean isReadonly) {
        // The isReadonly argument is ignored in this stub, unlike the platform's method, which
        // makes the new property read-only when it is true.
        DynamicSimpleProperty property = new DynamicSimpleProperty(propertyName, propertyType, defaultValue);
        registerProperty(property);
        return property;
    }

    @Override
    public String toString() {
        return name;
    }
}
