// Stand-in for the platform's kd.bos.data.BusinessDataReader: loads objects of a type by primary key from the store.
package kd.bos.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;

public final class BusinessDataReader {
    private BusinessDataReader() {
    }

    /** The objects with these ids, keyed by id; ids not found are absent. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkValues, DynamicObjectType type) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        if (pkValues == null || pkValues.length == 0) {
            return result;
        }
        List<Object> ids = new ArrayList<>(Arrays.asList(pkValues));
        for (DynamicObject o : EntityStore.loadByIds(type.getName(), ids)) {
            result.put(o.getPkValue(), o);
        }
        return result;
    }
}
