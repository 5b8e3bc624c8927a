/*
 * Drives the salary-adjustment record import helper against seeded data. dataValidate resolves
 * each sheet row to a file version and stores that map, Base64-serialized, in baseDataMap under
 * "salaryadjfile.number". queryAdjFileByIds loads those files, packBaseDataForDynamicObject fills
 * the record and person objects of the save phase, and recordVersionSlice writes the record
 * versions and an import event. The steps run in this order because each one consumes what the
 * step before left in the shared map or objects. The tests check rounding to the currency
 * precision, the person link, grade and rank matching through a salary standard, and refusal to
 * pack without resolved files.
 */
package kd.swc.hcdm.business.decadjrecord;

import static kd.swc.hcdm.business.decadjrecord.RecordFixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.swc.hcdm.business.salarystandard.StdTableStore;

class DecAdjRecordImportSaveTest {

    /**
     * Inserts a currency with the fixed id 1 and amount precision 2 only when none exists, so
     * repeated runs do not collide on that id. The first test expects packed records to carry this
     * currency and amounts rounded to its two decimals.
     */
    private static void rmbCurrency() {
        HRBaseServiceHelper currencies = new HRBaseServiceHelper("bd_currency");
        if (currencies.queryOne(1L) == null) {
            DynamicObject cny = currencies.generateEmptyDynamicObject();
            cny.set("id", 1L);
            cny.set("number", "CNY");
            cny.set("name", "人民币");
            cny.set("amtprecision", 2);
            cny.set("issystem", true);
            cny.set("enable", "1");
            currencies.saveOne(cny);
        }
    }

    /** The record objects the import plug-in builds from the sheet rows, keyed by entity as in its save phase. */
    private static Map<String, Object> objects(RecordFixture f, JSONObject row, String amount) {
        HRBaseServiceHelper records = new HRBaseServiceHelper("hcdm_salaryadjrecord");
        DynamicObject record = records.generateEmptyDynamicObject();
        // The record takes the row's id, which the fixture sets to 9000 plus the sheet index.
        record.set("id", row.getLong("id"));
        record.set("standarditem", f.item);
        record.set("salaryadjrsn", f.reason);
        record.set("frequency", f.frequency);
        record.set("amount", new BigDecimal(amount));
        record.set("bsed", row.getDate("bsed"));
        // End date 2999-12-31, the same open-ended end the fixture gives its files.
        record.set("bsled", date("2999-12-31"));
        // The save phase hands over collections keyed by entity name, so the single record is
        // wrapped in a collection of its own type.
        DynamicObjectCollection collection = new DynamicObjectCollection(record.getDynamicObjectType(), null);
        collection.add(record);
        Map<String, Object> objects = new HashMap<>();
        objects.put("hcdm_salaryadjrecord", collection);
        return objects;
    }

    @Test
    void importedRowsArePackedAndSavedAsRecordVersions() {
        rmbCurrency();
        RecordFixture f = RecordFixture.seed("E200", "F200");
        // Sheet row 3 with the file's first item, the fixture's reason, a start after the file's
        // 2020-01-01 start, and no end date.
        JSONObject row = f.row(3, f.item, f.reason, date("2024-03-01"), null);
        List<ImportBillData> bills = Collections.singletonList(f.bill(new JSONObject[] {row}));
        Map<String, Object> baseDataMap = new HashMap<>();
        ImportLog log = new ImportLog();
        DecAdjRecordHRImportHelper.dataValidate(new HashSet<>(Collections.singleton(f.empnumber)), log,
            new HashSet<>(), bills, baseDataMap);
        // A row error would make the later steps meaningless, so the errors are printed if any
        // exist.
        assertTrue(log.getRowErrors().isEmpty(), log.getRowErrors().toString());
        // Decodes the row-index-to-version map that validation left in baseDataMap and loads the
        // file objects the packer needs.
        Map<Integer, Object> deterFileMap = DecAdjRecordHRImportHelper.queryAdjFileByIds((Map<Integer, Object>)
            SerializationUtils.deSerializeFromBase64((String) baseDataMap.get("salaryadjfile.number")));
        // A mutable copy, because packing adds the hcdm_decadjrelperson collection to this map.
        HashMap<String, Object> objects = new HashMap<>(objects(f, row, "1234.565"));

        // Packing works in place: it writes into the record already in the map and adds the person
        // collection.
        DecAdjRecordHRImportHelper.packBaseDataForDynamicObject(baseDataMap, bills, new Object[] {objects},
            deterFileMap, null);

        DynamicObject record = ((DynamicObjectCollection) objects.get("hcdm_salaryadjrecord")).get(0);
        DynamicObject person = ((DynamicObjectCollection) objects.get("hcdm_decadjrelperson")).get(0);
        // The record points at the new person row through relpersonid.
        assertEquals(person.getLong("id"), record.getLong("relpersonid"));
        // Both the file bo and the version resolved for the row end up on the record.
        assertEquals(f.fileBo, record.getLong("salaryadjfile.id"));
        assertEquals(f.fileVersion, record.getLong("salaryadjfilevid.id"));
        // 1234.565 rounded to the currency's 2 decimals gives 1234.57. compareTo ignores scale, so
        // a stored 1234.570 also matches.
        assertEquals(0, new BigDecimal("1234.57").compareTo(record.getBigDecimal("amount")));
        assertEquals(1L, record.getLong("currency.id"));
        assertEquals("1", record.getString("needpush"));
        assertEquals(f.empnumber, person.getString("empnumber"));
        // The person takes its org and country from the file version the fixture seeded.
        assertEquals(f.org, person.getLong("org.id"));
        assertEquals(f.country, person.getLong("country.id"));

        // Import events are counted before slicing, so the later check is relative and does not
        // depend on events left by earlier runs.
        QFilter[] importEvents = new QFilter[] {new QFilter("eventtype", "=", "4")};
        int eventsBefore = new HRBaseServiceHelper("hcdm_salaryadjevent").query("id", importEvents).length;
        // The map gives the fixture's reason the attribution type "2", the type the fixture seeds
        // it with.
        DecAdjRecordHRImportHelper.recordVersionSlice(Collections.singletonMap(f.reason, "2"), new Object[] {objects});

        // Slicing saves to the database, so the versions are read back by file bo rather than from
        // the objects.
        DynamicObject[] saved = new HRBaseServiceHelper("hcdm_salaryadjrecord").query(
            "id,boid,amount,iscurrentversion,relpersonid,datasource,bsed",
            new QFilter[] {new QFilter("salaryadjfile.id", "=", f.fileBo)});
        assertTrue(saved.length > 0);
        for (DynamicObject version : saved) {
            assertEquals(0, new BigDecimal("1234.57").compareTo(version.getBigDecimal("amount")));
            // Every saved version has datasource "4", the same code as the import event type
            // counted above.
            assertEquals("4", version.getString("datasource"));
            // Every version still links to a person row that holds the imported employee number.
            assertEquals(f.empnumber, new HRBaseServiceHelper("hcdm_decadjrelperson")
                .loadSingle(version.getLong("relpersonid")).getString("empnumber"));
        }
        // Sorting by id descending makes the first event the one the test treats as just written.
        DynamicObject[] events = new HRBaseServiceHelper("hcdm_salaryadjevent").query("id,eventtype,eventstatus",
            importEvents, "id desc");
        // One slicing call adds exactly one import event.
        assertEquals(eventsBefore + 1, events.length);
        assertEquals("1", events[0].getString("eventstatus"));
    }

    /**
     * Links a seeded salary standard to the file's structure and scheme with grade-rank matching
     * on, and maps the standard's property to the file's job field. A row that names a grade and a
     * rank must then be saved with the matching ids.
     */
    @Test
    void theGradeAndRankMatchedInTheStandardAreSaved() {
        rmbCurrency();
        RecordFixture f = RecordFixture.seed("E201", "F201");
        // s supplies the item itemX, the standard id, grade and rank ids, a property id and the
        // value V1 used below.
        StdTableStore s = StdTableStore.seed();
        HRBaseServiceHelper structures = new HRBaseServiceHelper("hcdm_salaystructure");
        DynamicObject structure = structures.loadSingle(f.structure);
        // The structure gets itemX as a third item, so rows may use it.
        structure.getDynamicObjectCollection("entryentity").addNew().set("standarditem", s.itemX);
        structures.saveOne(structure);
        HRBaseServiceHelper scms = new HRBaseServiceHelper("hcdm_stdscm");
        // Each scheme row with the fixture's bo id, which covers the bo and its version, gets an
        // entry for itemX. This entry points at the standard and turns on "ismatchgraderank",
        // which the fixture's own entries leave off.
        for (DynamicObject scm : scms.loadDynamicObjectArray(new QFilter[] {new QFilter("boid", "=", f.stdScm)})) {
            DynamicObject entry = scm.getDynamicObjectCollection("entryentity").addNew();
            entry.set("salstructurent", f.structure);
            entry.set("standarditem", s.itemX);
            entry.set("salarystandard", s.boId);
            entry.set("matchstrategy", "1");
            entry.set("ismatchgraderank", "1");
            scms.saveOne(scm);
        }
        // A contrast map of type "1" ties the standard's property to the file field "job".
        HRBaseServiceHelper contrastMaps = new HRBaseServiceHelper("hcdm_fieldcontrastmap");
        DynamicObject contrastMap = contrastMaps.generateEmptyDynamicObject();
        contrastMap.set("type", "1");
        DynamicObject mapping = contrastMap.getDynamicObjectCollection("entryentity").addNew();
        mapping.set("contrastprop", s.propId);
        mapping.set("fieldkey", "job");
        contrastMaps.saveOne(contrastMap);
        // A job whose id is V1 is saved and set on the file version, so the file's job value
        // equals V1.
        RecordFixture.save("hbjm_jobhr", "id", StdTableStore.V1, "number", "JOB201", "name", "岗位");
        RecordFixture.update("hcdm_adjfileinfo", f.fileVersion, "job", StdTableStore.V1);
        // The row names grade "G1" and rank "R2" only by name; the assertions expect the first
        // grade id and the second rank id of the standard.
        JSONObject row = f.row(3, s.itemX, f.reason, date("2024-03-01"), null);
        JSONObject grade = new JSONObject();
        grade.put("name", "G1");
        row.put("grade", grade);
        JSONObject rank = new JSONObject();
        rank.put("name", "R2");
        row.put("rank", rank);
        List<ImportBillData> bills = Collections.singletonList(f.bill(new JSONObject[] {row}));
        Map<String, Object> baseDataMap = new HashMap<>();
        ImportLog log = new ImportLog();
        DecAdjRecordHRImportHelper.dataValidate(new HashSet<>(Collections.singleton(f.empnumber)), log,
            new HashSet<>(), bills, baseDataMap);
        assertTrue(log.getRowErrors().isEmpty(), log.getRowErrors().toString());
        Map<Integer, Object> deterFileMap = DecAdjRecordHRImportHelper.queryAdjFileByIds((Map<Integer, Object>)
            SerializationUtils.deSerializeFromBase64((String) baseDataMap.get("salaryadjfile.number")));
        HashMap<String, Object> objects = new HashMap<>(objects(f, row, "100"));
        ((DynamicObjectCollection) objects.get("hcdm_salaryadjrecord")).get(0).set("standarditem", s.itemX);

        DecAdjRecordHRImportHelper.packBaseDataForDynamicObject(baseDataMap, bills, new Object[] {objects},
            deterFileMap, null);
        DecAdjRecordHRImportHelper.recordVersionSlice(Collections.singletonMap(f.reason, "2"), new Object[] {objects});

        DynamicObject[] saved = new HRBaseServiceHelper("hcdm_salaryadjrecord").query("id,grade,rank",
            new QFilter[] {new QFilter("salaryadjfile.id", "=", f.fileBo)});
        assertTrue(saved.length > 0);
        for (DynamicObject version : saved) {
            assertEquals(s.gradeIds[0], version.getLong("grade.id"));
            assertEquals(s.rankIds[1], version.getLong("rank.id"));
        }
    }

    /**
     * With an empty file map, packing throws KDBizException rather than packing nothing.
     */
    @Test
    void packingWithoutResolvedFilesIsRefused() {
        assertThrows(KDBizException.class, () -> DecAdjRecordHRImportHelper.packBaseDataForDynamicObject(
            new HashMap<>(), Collections.emptyList(), new Object[0], new HashMap<>(), null));
    }
}
