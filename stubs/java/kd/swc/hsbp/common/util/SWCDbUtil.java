// Stand-in for the platform's kd.swc.hsbp.common.util.SWCDbUtil: raw SQL on the stand-in's H2 database.
package kd.swc.hsbp.common.util;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public final class SWCDbUtil {
    private SWCDbUtil() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return DB.queryDataSet(algoKey, route, sql, params);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return DB.query(route, sql, params, handler);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return DB.execute(route, sql, params);
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return DB.update(route, sql, params);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return DB.executeBatch(route, sql, params);
    }
}
