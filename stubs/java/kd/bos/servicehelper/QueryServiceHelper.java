// Stand-in for the platform's kd.bos.servicehelper.QueryServiceHelper: flat queries whose rows carry the selected property paths.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String select, QFilter[] filters) {
        return EntityStore.query(entityName, select, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String select, QFilter[] filters, String orderBy) {
        return EntityStore.query(entityName, select, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String select, QFilter[] filters, String orderBy, int top) {
        return EntityStore.query(entityName, select, filters, orderBy, top);
    }

    public static DynamicObject queryOne(String entityName, String select, QFilter[] filters) {
        DynamicObjectCollection rows = EntityStore.query(entityName, select, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !EntityStore.load(entityName, filters, null, 1).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return EntityStore.loadById(entityName, pk) != null;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String select, QFilter[] filters, String orderBy) {
        return toDataSet(EntityStore.query(entityName, select, filters, orderBy, -1));
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String select, QFilter[] filters, String orderBy, int top) {
        return toDataSet(EntityStore.query(entityName, select, filters, orderBy, top));
    }

    static DataSet toDataSet(DynamicObjectCollection rows) {
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty p : rows.getDynamicObjectType().getProperties()) {
            fields.add(p.getName());
        }
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String f : fields) {
                map.put(f, row.get(f));
            }
            maps.add(map);
        }
        return DataSet.of(fields, maps);
    }
}
