/*
 * Covers ImportDataConvertToDyObjHelper.assembleImportData, which turns ImportRowEntity rows of
 * raw JSON values into objects of the target entity. It resolves base-data references and logs
 * failures to an ImportLogger under each row's index. row() builds rows, and ref() builds
 * reference cells whose importprop names the key to match on (number or id). After the call, each
 * row's object is read with getEntityDyobj and compared with the saved base data, while the
 * logger's failed rows and per-row messages show which cells were rejected.
 */
package kd.swc.hcdm.business.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.common.entity.adjfile.ImportRowEntity;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class ImportDataConvertToDyObjHelperTest {

    private static final String RECORD = "hcdm_salaryadjrecord";

    /**
     * Saves base data whose number doubles as its name and returns its id; the extra arguments are
     * field/value pairs, so an odd count fails on i + 1.
     */
    private static long save(String entity, String number, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject o = helper.generateEmptyDynamicObject();
        o.set("number", number);
        o.set("name", number);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return (Long) helper.saveOne(o);
    }

    /**
     * importprop names the key holding the lookup value, e.g. {importprop: number, number: CNY8}.
     */
    private static JSONObject ref(String prop, Object value) {
        JSONObject ref = new JSONObject();
        ref.put("importprop", prop);
        ref.put(prop, value);
        return ref;
    }

    private static ImportRowEntity row(int index, Object... keyValues) {
        JSONObject data = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The index is the row number under which the logger files this row's failures.
        return new ImportRowEntity(index, data);
    }

    private static DynamicObject record(ImportRowEntity row) {
        return row.getEntityDyobj(RECORD);
    }

    @Test
    void convertsImportRowsToRecordsAndMatchesBaseData() {
        long cny = save("bd_currency", "CNY8", "amtprecision", 2, "enable", "1");
        long item = save("hsbs_standarditem", "ITEM8", "status", "C", "enable", "1");
        long std = save("hcdm_salarystandard", "STD8", "status", "C", "enable", "1", "iscurrentversion", true);
        save("hcdm_salarystandard", "STD8-OLD", "status", "C", "enable", "1", "iscurrentversion", false);
        ImportRowEntity good = row(5, "amount", "1234.5", "bsed", "2024-01-31", "needpush", "1", "remark", "导入",
            "currency", ref("number", "CNY8"), "standarditem", ref("id", String.valueOf(item)),
            "salarystd", ref("number", "STD8"));
        ImportLogger logger = new ImportLogger();

        new ImportDataConvertToDyObjHelper().assembleImportData(EntityMetadataCache.getDataEntityType(RECORD),
            Collections.singletonList(good), logger);

        DynamicObject rec = record(good);
        assertTrue(logger.getLogs().isEmpty(), logger.getLogs().toString());
        // Converted objects receive a positive id and a createtime even though nothing was saved
        // in this test.
        assertTrue(rec.getLong("id") > 0);
        assertEquals(0, new BigDecimal("1234.5").compareTo(rec.getBigDecimal("amount")));
        assertEquals("2024-01-31", SWCDateTimeUtils.format(rec.getDate("bsed"), "yyyy-MM-dd"));
        assertEquals("1", rec.getString("needpush"));
        assertEquals("导入", rec.getString("remark"));
        assertEquals(cny, rec.getLong("currency.id"));
        assertEquals(item, rec.getLong("standarditem.id"));
        assertEquals(std, rec.getLong("salarystd.id"));
        assertNotNull(rec.getDate("createtime"));
    }

    @Test
    void badCellsAreLoggedPerRowAndLeftEmpty() {
        // Two items with the same number make a number reference ambiguous; it is logged as not
        // unique and left empty.
        save("hsbs_standarditem", "TWIN", "status", "C", "enable", "1");
        save("hsbs_standarditem", "TWIN", "status", "C", "enable", "1");
        save("hcdm_salarystandard", "STD9-OLD", "status", "C", "enable", "1", "iscurrentversion", false);
        // Row 7 fails three ways: an unknown currency number, a 15-digit amount the field rejects,
        // and the duplicate item.
        ImportRowEntity first = row(7, "currency", ref("number", "NOPE"), "amount", "123456789012345",
            "standarditem", ref("number", "TWIN"));
        // Row 8 fails three ways: an impossible date, a non-numeric amount and a reference to a
        // standard that is not the current version.
        ImportRowEntity second = row(8, "bsed", "2024-13-45", "amount", "12.x",
            "salarystd", ref("number", "STD9-OLD"));
        ImportLogger logger = new ImportLogger();

        new ImportDataConvertToDyObjHelper().assembleImportData(EntityMetadataCache.getDataEntityType(RECORD),
            Arrays.asList(first, second), logger);

        // Both rows are failed in index order, so conversion continues after a bad row.
        assertEquals(Arrays.asList(7, 8), Arrays.asList(logger.getFailedRows().toArray()));
        List<String> firstLogs = logger.getLogs().get(7);
        assertEquals(3, firstLogs.size(), firstLogs.toString());
        // A missing reference is logged as the field key followed by the text saying the number
        // does not exist or fails the field filter.
        assertTrue(firstLogs.stream().anyMatch(m -> m.endsWith(".编码不存在或者不符合字段筛选条件，请调整。")), firstLogs.toString());
        assertTrue(firstLogs.stream().anyMatch(m -> m.contains("的值在系统中不唯一：TWIN")), firstLogs.toString());
        assertNull(record(first).get("currency"));
        assertNull(record(first).get("standarditem"));
        // A rejected amount leaves the field at zero, not null.
        assertEquals(0, BigDecimal.ZERO.compareTo(record(first).getBigDecimal("amount")));
        assertEquals(3, logger.getLogs().get(8).size(), logger.getLogs().get(8).toString());
        assertNull(record(second).getDate("bsed"));
        assertNull(record(second).get("salarystd"));
    }

    @Test
    void numericIdsAndDateTimesAreImportedAndBadIdsOrLongsAreLoggedPerRow() {
        long org = save("bos_org", "ORG11", "status", "C", "enable", "1");
        // org is referenced by a numeric id, syntime carries a time of day, and srcbillid is a
        // long given as text.
        ImportRowEntity good = row(2, "org", ref("id", org), "syntime", "2024-05-06 07:08:09", "srcbillid", "12");
        // The country id "C11" is not numeric and "12a" is not a long, giving row 3's two
        // messages.
        ImportRowEntity bad = row(3, "country", ref("id", "C11"), "srcbillid", "12a");
        ImportLogger logger = new ImportLogger();

        new ImportDataConvertToDyObjHelper().assembleImportData(EntityMetadataCache.getDataEntityType("hcdm_adjsalsyn"),
            Arrays.asList(good, bad), logger);

        assertEquals(Collections.singletonList(3), Arrays.asList(logger.getFailedRows().toArray()));
        assertEquals(2, logger.getLogs().get(3).size(), logger.getLogs().get(3).toString());
        DynamicObject syn = good.getEntityDyobj("hcdm_adjsalsyn");
        assertEquals(org, syn.getLong("org.id"));
        assertEquals("2024-05-06 07:08:09", SWCDateTimeUtils.format(syn.getDate("syntime"), "yyyy-MM-dd HH:mm:ss"));
        assertEquals(12L, syn.getLong("srcbillid"));
        // The failed reference leaves country empty in the bad row's object.
        assertNull(bad.getEntityDyobj("hcdm_adjsalsyn").get("country"));
    }

    @Test
    void customFilterReplacesTheDefaultStatusFilter() {
        // Standard in status A, enabled and current.
        long std = save("hcdm_salarystandard", "STD10", "status", "A", "enable", "1", "iscurrentversion", true);
        ImportRowEntity draft = row(3, "salarystd", ref("number", "STD10"));
        ImportLogger logger = new ImportLogger();
        ImportDataConvertToDyObjHelper helper = new ImportDataConvertToDyObjHelper();
        // The map is keyed by the referenced entity's name.
        helper.setCustomBaseDataFilter(Collections.singletonMap("hcdm_salarystandard", new QFilter("enable", "=", "1")));

        helper.assembleImportData(EntityMetadataCache.getDataEntityType(RECORD), Collections.singletonList(draft), logger);

        // With only the custom enable filter set, the status A standard is still reported as not
        // found under salarystd.
        assertEquals(Collections.singletonList("salarystd.编码不存在或者不符合字段筛选条件，请调整。"), logger.getLogs().get(3));
        // isUseStatusQualified returns false for the status A standard.
        assertFalse(ImportDataConvertToDyObjHelper.isUseStatusQualified(
            new HRBaseServiceHelper("hcdm_salarystandard").loadSingle(std)));
    }
}
