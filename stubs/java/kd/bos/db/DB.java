// Stand-in for the platform's kd.bos.db.DB: raw SQL on the H2 database, and ids from the one sequence.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import kd.bos.algo.DataSet;

public final class DB {
    private DB() {
    }

    public static long genLongId(String tableName) {
        return H2Store.nextId();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = H2Store.nextId();
        }
        return ids;
    }

    public static boolean execute(DBRoute route, String sql) {
        H2Store.update(sql);
        return true;
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        H2Store.update(sql, params);
        return true;
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return H2Store.update(sql, params);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return H2Store.batch(sql, params);
    }

    /**
     * The route is ignored here, as it is in every method of this stub: every statement runs on
     * the one H2 database, while the platform picks the database by route.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = H2Store.connection().prepareStatement(H2Store.dialect(sql))) {
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    Object p = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
                    ps.setObject(i + 1, H2Store.toJdbc(p));
                }
            }
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        H2Store.Result result = H2Store.select(sql, params);
        return DataSet.of(result.columns, result.rows);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }
}
