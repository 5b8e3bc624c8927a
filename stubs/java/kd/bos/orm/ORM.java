// Stand-in for the platform's kd.bos.orm.ORM: ids from the one sequence, and new objects of an entity.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.H2Store;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return H2Store.nextId();
    }

    public long genLongId(DynamicObjectType type) {
        return H2Store.nextId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = H2Store.nextId();
        }
        return ids;
    }

    public long[] genLongIds(DynamicObjectType type, int count) {
        return genLongIds(type.getName(), count);
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityStore.type(entityName));
    }

    /** The rows of a DataSet as plain objects whose properties are the DataSet's fields. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        DynamicObjectType type = new DynamicObjectType("plain");
        String[] fields = dataSet.getRowMeta().getFieldNames();
        for (String f : fields) {
            type.registerSimpleProperty(f, Object.class, null, false);
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (Row r : dataSet) {
            DynamicObject o = new DynamicObject(type);
            for (int i = 0; i < fields.length; i++) {
                o.set(i, r.get(i));
            }
            rows.add(o);
        }
        return new DynamicObjectCollection(type, null, rows);
    }
}
