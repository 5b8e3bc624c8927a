/*
 * Checks the FieldCompareHelper compare methods. Each takes an old value, a new value and a
 * FieldChangeInfo, and on a real change marks the info changed and stores display strings for old
 * and new. The helpers build unsaved bd_currency objects to use as base data references, and wrap
 * them in a collection for the multi-reference case.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.FieldChangeInfo;

class FieldCompareHelperTest {

    private static DynamicObject currency(long id, String name) {
        DynamicObject obj = new HRBaseServiceHelper("bd_currency").generateEmptyDynamicObject();
        obj.set("id", id);
        obj.set("name", name);
        return obj;
    }

    private static DynamicObjectCollection characters(DynamicObject... refs) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject ref : refs) {
            rows.add(ref);
        }
        return rows;
    }

    /**
     * All seven comparisons share one info, so a single false positive fails the test. Scale 1.0
     * vs 1.00, null vs zero, null vs empty string, equal dates, the same id with different names,
     * and the same ids in another order all count as equal.
     */
    @Test
    void valuesThatOnlyLookDifferentAreNotChanges() {
        FieldChangeInfo info = new FieldChangeInfo("amount", "金额");

        FieldCompareHelper.compareDecimalProp(new BigDecimal("1.0"), new BigDecimal("1.00"), info);
        FieldCompareHelper.compareDecimalProp(null, BigDecimal.ZERO, info);
        FieldCompareHelper.compareIntegerProp(null, 0, info);
        FieldCompareHelper.compareCommon(null, "", info);
        FieldCompareHelper.compareTimeProp(new Date(1000L), new Date(1000L), info);
        FieldCompareHelper.compareBasedataProp(currency(1L, "CNY"), currency(1L, "RMB"), info);
        FieldCompareHelper.compareMulBasedataProp(characters(currency(1L, "a"), currency(2L, "b")),
            characters(currency(2L, "b"), currency(1L, "a")), info);

        assertFalse(info.isChange());
        assertNull(info.getOldValue());
    }

    @Test
    void changesCarryTheShownOldAndNewValues() {
        FieldChangeInfo decimal = new FieldChangeInfo();
        // A null new decimal is shown as 0 and base data by its name. Several references are shown
        // as their names joined with no separator, so a followed by c gives ac.
        FieldCompareHelper.compareDecimalProp(new BigDecimal("1.5"), null, decimal);
        FieldChangeInfo basedata = new FieldChangeInfo();
        FieldCompareHelper.compareBasedataProp(currency(1L, "CNY"), currency(2L, "USD"), basedata);
        FieldChangeInfo multi = new FieldChangeInfo();
        FieldCompareHelper.compareMulBasedataProp(characters(currency(1L, "a")), characters(currency(1L, "a"), currency(3L, "c")), multi);
        FieldChangeInfo time = new FieldChangeInfo();
        // A null old date is shown as the empty string, and the new one as yyyy-MM-dd.
        FieldCompareHelper.compareTimeProp(null, java.sql.Date.valueOf("2024-05-01"), time);
        FieldChangeInfo integer = new FieldChangeInfo();
        FieldCompareHelper.compareIntegerProp(3, 4, integer);

        assertTrue(decimal.isChange());
        assertEquals("1.5", decimal.getOldValue());
        assertEquals("0", decimal.getNewValue());
        assertEquals("CNY", basedata.getOldValue());
        assertEquals("USD", basedata.getNewValue());
        assertEquals("a", multi.getOldValue());
        assertEquals("ac", multi.getNewValue());
        assertTrue(time.isChange());
        assertEquals("", time.getOldValue());
        assertEquals("2024-05-01", time.getNewValue());
        assertEquals("4", integer.getNewValue());
        // Comparing equal values afterwards does not clear a change flag already set on the same
        // info.
        FieldCompareHelper.compareIntegerProp(4, 4, integer);
        assertTrue(integer.isChange());
    }
}
