// Stand-in for the platform's kd.bos.dataentity.entity.CloneUtils: deep copies of DynamicObjects with their entries,
// optionally only the stored properties and without primary keys (so the copies save as new rows).
package kd.bos.dataentity.entity;

import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CloneUtils {
    private final boolean onlyDbProperty;
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.onlyDbProperty = onlyDbProperty;
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    /** A deep copy of a DynamicObject or a DynamicObjectCollection; referenced base data objects are shared. */
    public Object clone(Object dataEntity) {
        if (dataEntity instanceof DynamicObject) {
            return cloneObject((DynamicObject) dataEntity);
        }
        if (dataEntity instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) dataEntity;
            DynamicObjectCollection copy = new DynamicObjectCollection(source.getDynamicObjectType(), null);
            for (DynamicObject row : source) {
                copy.add(row == null ? null : cloneObject(row));
            }
            return copy;
        }
        throw new IllegalArgumentException("Cannot clone " + (dataEntity == null ? "null" : dataEntity.getClass().getName()));
    }

    private DynamicObject cloneObject(DynamicObject source) {
        DynamicObjectType type = source.getDynamicObjectType();
        DynamicObject copy = new DynamicObject(type);
        IDataEntityProperty pk = type.getPrimaryKey();
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (property instanceof DynamicCollectionProperty) {
                if (!source.hasRawValue(name)) {
                    continue;
                }
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(property);
                for (DynamicObject row : source.getDynamicObjectCollection(property)) {
                    rows.add(cloneObject(row));
                }
                continue;
            }
            if (property == pk && clearPrimaryKeyValue) {
                continue;
            }
            if (onlyDbProperty && property != pk && ((DynamicProperty) property).isDbIgnore()) {
                continue;
            }
            if (source.hasRawValue(name)) {
                copy.putRawValue(name, copyValue(source.getRawValue(name)));
            }
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof LocaleString) {
            return LocaleString.fromMap((LocaleString) value);
        }
        if (value instanceof Date) {
            return value.getClass() == Date.class ? new Date(((Date) value).getTime()) : value;
        }
        return value;
    }
}
