// Stand-in for the platform's kd.bos.entity.MainEntityType: a form's or base data's main entity, with all its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends EntityType {
    private static final long serialVersionUID = 1L;
    private String appId = "hcdm";

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** This entity and each entry below it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof kd.bos.entity.property.EntryProp) {
                DynamicObjectType item = ((DynamicCollectionProperty) property).getItemType();
                collect((EntityType) item, all);
            }
        }
    }

    /** The fields of this entity and of all its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (Map.Entry<String, IDataEntityProperty> field : type.getFields().entrySet()) {
                fields.putIfAbsent(field.getKey(), field.getValue());
            }
        }
        return fields;
    }

    /** A new, empty object of this entity. */
    public Object createInstance() {
        return new kd.bos.dataentity.entity.DynamicObject(this);
    }

    /** Finds a field here or in any entry. */
    @Override
    public IDataEntityProperty findProperty(String name) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty property = type.getProperty(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    /** The entry (at any depth) of the given name. */
    public kd.bos.entity.property.EntryProp findEntryProperty(String entryName) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty property = type.getProperty(entryName);
            if (property instanceof kd.bos.entity.property.EntryProp) {
                return (kd.bos.entity.property.EntryProp) property;
            }
        }
        throw new IllegalArgumentException("Entity " + getName() + " has no entry " + entryName);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDBRouteKey() {
        return appId;
    }
}
