/*
 * Tests CoefficientTabServiceHelper lookups of coefficient tables in hcdm_coefficienttab and of
 * their coefficient rows in hcdm_coefficient. Each test starts from empty tables. It saves tables
 * with a chosen number, dimension, status, enable flag and creation time, plus coefficient rows
 * that point at a table. The asserts show which tables count as usable: status C with enable 1.
 */
package kd.swc.hcdm.business.coefficient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class CoefficientTabServiceHelperTest {

    @BeforeEach
    void clean() {
        // Both entities' empty objects are built before the raw deletes. The deletes clear tables
        // and rows so the counts see only this test's data.
        new SWCDataServiceHelper("hcdm_coefficient").generateEmptyDynamicObject();
        new SWCDataServiceHelper("hcdm_coefficienttab").generateEmptyDynamicObject();
        DB.execute(DBRoute.of("hcdm"), "DELETE FROM t_hcdm_coefficienttab");
        DB.execute(DBRoute.of("hcdm"), "DELETE FROM t_hcdm_coefficient");
    }

    private static long table(String number, String dimension, String status, String enable, long createdAt) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_coefficienttab");
        DynamicObject tab = helper.generateEmptyDynamicObject();
        tab.set("number", number);
        tab.set("name", number);
        tab.set("dimension", dimension);
        tab.set("status", status);
        tab.set("enable", enable);
        tab.set("createtime", new Date(createdAt));
        return (Long) helper.saveOne(tab);
    }

    /**
     * Saves one coefficient row that points at tabId and returns its id.
     */
    private static long coefficient(long tabId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_coefficient");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("coefficienttab", tabId);
        return (Long) helper.saveOne(row);
    }

    /**
     * Only T1 and T2 have dimension 1, status C and enable 1. They come back newest creation time
     * first, and T3, T4 and T5 are left out.
     */
    @Test
    void listsUsableTablesOfADimensionNewestFirst() {
        long older = table("T1", "1", "C", "1", 1000L);
        long newer = table("T2", "1", "C", "1", 2000L);
        table("T3", "1", "C", "0", 3000L);
        table("T4", "2", "C", "1", 4000L);
        table("T5", "1", "A", "1", 5000L);

        DynamicObject[] tables = CoefficientTabServiceHelper.getDataByDimension("1", null);

        assertEquals(Arrays.asList(newer, older), Arrays.asList(tables[0].getLong("id"), tables[1].getLong("id")));
        assertEquals(2, tables.length);
    }

    @Test
    void looksUpTablesByIdAndNumberAndCoefficientsByTable() {
        long usable = table("T1", "1", "C", "1", 1000L);
        long disabled = table("T2", "2", "C", "0", 2000L);
        long first = coefficient(usable);
        long second = coefficient(usable);

        // Lookup by id returns both tables whatever their state. Lookup by number returns only T1,
        // and T2 differs from T1 in both dimension and enable.
        DynamicObjectCollection byId = CoefficientTabServiceHelper.queryCoefTabByIds(new HashSet<>(Arrays.asList(usable, disabled)));
        assertEquals(2, byId.size());
        DynamicObjectCollection byNumber = CoefficientTabServiceHelper.queryCoefTabByNumbers(new HashSet<>(Arrays.asList("T1", "T2")), null);
        assertEquals(1, byNumber.size());
        assertEquals("1", byNumber.get(0).getString("dimension"));

        // Coefficients come back grouped in a map by table id, and only the usable table has an
        // entry. The disabled table has no rows saved, and asking for it alone gives null, not an
        // empty map.
        Map<Long, List<DynamicObject>> rows = CoefficientTabServiceHelper.queryCoefficientByTabId(new HashSet<>(Arrays.asList(usable, disabled)));
        assertEquals(1, rows.size());
        assertEquals(new HashSet<>(Arrays.asList(first, second)),
                new HashSet<>(Arrays.asList(rows.get(usable).get(0).getLong("id"), rows.get(usable).get(1).getLong("id"))));
        assertNull(CoefficientTabServiceHelper.queryCoefficientByTabId(Collections.singleton(disabled)));
    }

    @Test
    void statusMessageOnlyForTablesNotAuditedAndEnabled() {
        // An enabled table in status C gets the empty string, and a disabled one gets the fixed
        // message below.
        assertEquals("", CoefficientTabServiceHelper.getStatusErrorMsgByPkId(String.valueOf(table("T1", "1", "C", "1", 1L))));
        assertEquals("只可对“薪酬标准系数表”数据状态为已审核且使用状态为启用的数据进行跳转。",
                CoefficientTabServiceHelper.getStatusErrorMsgByPkId(String.valueOf(table("T2", "1", "C", "0", 1L))));
    }
}
