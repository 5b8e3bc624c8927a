/*
 * Tests CheckDataHelper.checkPoint, which runs a check through an ICheckService with a route and
 * SQL. It turns the resulting BaseResult into one report line that starts with the check name.
 * SQL_CHECK collects the first column of each result row as ids and fails when any are found.
 */
package kd.swc.hcdm.business.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.swc.hsbp.common.util.BaseResult;

class CheckDataHelperTest {

    private static final DBRoute ROUTE = DBRoute.of("hcdm");

    /** Runs the check SQL on the database and fails with the ids it returns. */
    private static final ICheckService SQL_CHECK = (route, sql) -> {
        // LinkedHashSet keeps the SQL row order, so the report lists the ids as the query sorts
        // them.
        Set<Object> ids = DB.query(route, sql, rs -> {
            Set<Object> found = new LinkedHashSet<>();
            while (rs.next()) {
                found.add(rs.getLong(1));
            }
            return found;
        });
        return ids.isEmpty() ? BaseResult.success(ids) : BaseResult.fail(ids, null);
    };

    @Test
    void reportsTheRowsTheCheckSqlFinds() {
        DB.execute(ROUTE, "CREATE TABLE IF NOT EXISTS t_chk_rec (fid BIGINT, famount DECIMAL(10,2))");
        // Emptying the table first keeps rows from earlier runs out of the report.
        DB.execute(ROUTE, "DELETE FROM t_chk_rec");
        DB.execute(ROUTE, "INSERT INTO t_chk_rec VALUES (11, -1), (12, 5), (13, -2)");

        String line = CheckDataHelper.checkPoint(SQL_CHECK, "金额非负", ROUTE,
            "SELECT fid FROM t_chk_rec WHERE famount < 0 ORDER BY fid");

        assertTrue(line.startsWith("金额非负 失败。\n    数据列表："), line);
        // Only ids 11 and 13 have negative amounts, and each id is followed by a comma.
        assertTrue(line.endsWith("    11,13,\n"), line);
        assertEquals("金额非负 成功。\n", CheckDataHelper.checkPoint(SQL_CHECK, "金额非负", ROUTE,
            "SELECT fid FROM t_chk_rec WHERE famount < -5"));
    }

    @Test
    void missingServiceOrResultIsAFailure() {
        // A null service gives a fixed message with two spaces after the name. A service that
        // returns null gives a failure line with no list.
        assertEquals("档案唯一  失败。没有实现该场景的检查方法。\n",
            CheckDataHelper.checkPoint(null, "档案唯一", ROUTE, "SELECT 1"));
        assertEquals("档案唯一 失败。\n", CheckDataHelper.checkPoint((r, s) -> null, "档案唯一", ROUTE, "SELECT 1"));
    }
}
