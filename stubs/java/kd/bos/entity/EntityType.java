// Stand-in for the platform's kd.bos.entity.EntityType: an entity (main or entry) with its table and fields.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    private LocaleString displayName;
    private String pkColumn = "fid";
    private String parentColumn;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(getName()) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** Column of the primary key in this entity's table. */
    public String getPkColumn() {
        return pkColumn;
    }

    public void setPkColumn(String pkColumn) {
        this.pkColumn = pkColumn;
    }

    /** Column that holds the parent row's key, for entries. */
    public String getParentColumn() {
        return parentColumn;
    }

    public void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }

    /** The fields of this entity (not of its entries), by name; the primary key and entries are not fields. */
    public java.util.Map<String, IDataEntityProperty> getFields() {
        java.util.Map<String, IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            if (property != getPrimaryKey() && !(property instanceof kd.bos.entity.property.EntryProp)) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }

    public IDataEntityProperty findProperty(String name) {
        return getProperty(name);
    }
}
