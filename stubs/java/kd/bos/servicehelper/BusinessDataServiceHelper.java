// Stand-in for the platform's kd.bos.servicehelper.BusinessDataServiceHelper: loads whole objects from the stand-in store.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /**
     * The select list is ignored here, so every property of the entity is loaded, whereas the
     * platform fills only the listed properties and the primary key.
     */
    public static DynamicObject[] load(String entityName, String select, QFilter[] filters) {
        return EntityStore.load(entityName, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String select, QFilter[] filters, String orderBy) {
        return EntityStore.load(entityName, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return EntityStore.loadByIds(type.getName(), Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return EntityStore.loadById(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return EntityStore.loadById(type.getName(), pk);
    }

    public static DynamicObject loadSingle(String entityName, String select, QFilter[] filters) {
        java.util.List<DynamicObject> all = EntityStore.load(entityName, filters, null, 1);
        return all.isEmpty() ? null : all.get(0);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityStore.type(entityName));
    }
}
