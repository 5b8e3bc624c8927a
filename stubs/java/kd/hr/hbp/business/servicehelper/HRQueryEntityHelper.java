// Stand-in for the platform's kd.hr.hbp.business.servicehelper.HRQueryEntityHelper: paged queries over a query entity through the stand-in store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class HRQueryEntityHelper {
    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    /** The ids of the matching rows in the given order, rows start to start + limit - 1 (a limit of 0 or less: all). */
    public List<Object> queryAllPkByKSql(QueryEntityType type, QFilter[] filters, String orderBys, int start, int limit) {
        DynamicObjectCollection rows = EntityStore.query(type.getName(), "id", filters, orderBys, -1);
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : page(rows, start, limit)) {
            ids.add(row.get(0));
        }
        return ids;
    }

    /** The selected properties of the matching rows in the given order; paged when isLimitCount is set. */
    public DataSet getQueryDataSet(QueryEntityType type, String selectProperties, QFilter[] filters, String orderBys,
        boolean isLimitCount, int start, int limit) {
        DynamicObjectCollection rows = EntityStore.query(type.getName(), selectProperties, filters, orderBys, -1);
        List<DynamicObject> paged = isLimitCount ? page(rows, start, limit) : rows;
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty p : rows.getDynamicObjectType().getProperties()) {
            fields.add(p.getName());
        }
        List<Object[]> values = new ArrayList<>(paged.size());
        for (DynamicObject row : paged) {
            Object[] v = new Object[fields.size()];
            for (int i = 0; i < v.length; i++) {
                v[i] = row.get(i);
            }
            values.add(v);
        }
        return new DataSet(fields, values);
    }

    private static List<DynamicObject> page(List<DynamicObject> rows, int start, int limit) {
        int from = Math.max(0, Math.min(start, rows.size()));
        int to = limit <= 0 ? rows.size() : Math.min(rows.size(), from + limit);
        return new ArrayList<>(rows.subList(from, to));
    }
}
