/*
 * Checks dataValidate and fileEqualValidate of the import helper against bills built by
 * RecordFixture. Errors go into the ImportLog, keyed first by the sheet name "records" and then by
 * sheet row index. Validation records the file version of each good row, Base64-serialized, in
 * baseDataMap under "salaryadjfile.number". fileEqualValidate runs later on the loaded files and
 * fails rows that were good on their own but share a file version with a failed row.
 */
package kd.swc.hcdm.business.decadjrecord;

import static kd.swc.hcdm.business.decadjrecord.RecordFixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;

class DecAdjRecordImportValidateTest {

    /**
     * Overload with a fresh log, for tests that only read the errors.
     */
    private static Map<Integer, List<String>> validate(RecordFixture f, Map<String, Object> baseDataMap,
        List<ImportBillData> bills) {
        return validate(f, baseDataMap, bills, new ImportLog());
    }

    private static Map<Integer, List<String>> validate(RecordFixture f, Map<String, Object> baseDataMap,
        List<ImportBillData> bills, ImportLog log) {
        // The fixture's employee number is the only one passed; the second set is empty here, and
        // the permission test puts the file number in it.
        DecAdjRecordHRImportHelper.dataValidate(new HashSet<>(Collections.singleton(f.empnumber)), log,
            new HashSet<>(), bills, baseDataMap);
        // "records" is the sheet name every fixture bill uses. A missing entry means no row
        // failed, and it is returned as an empty map so callers can call get on it.
        Map<Integer, List<String>> errors = log.getRowErrors().get("records");
        return errors == null ? Collections.emptyMap() : errors;
    }

    @Test
    void aGoodRowIsResolvedToTheFileVersion() {
        RecordFixture f = RecordFixture.seed("E100", "F100");
        Map<String, Object> baseDataMap = new HashMap<>();
        // Sheet row 5, the first item, the fixture's reason, a start inside the file's range, and
        // no end date.
        JSONObject row = f.row(5, f.item, f.reason, date("2024-01-01"), null);

        Map<Integer, List<String>> errors = validate(f, baseDataMap, Collections.singletonList(f.bill(new JSONObject[] {row})));

        assertTrue(errors.isEmpty(), errors.toString());
        Map<Integer, Object> rowToFile = (Map<Integer, Object>) SerializationUtils
            .deSerializeFromBase64((String) baseDataMap.get("salaryadjfile.number"));
        // The decoded map ties row 5 to the version id, not to the bo id.
        assertEquals(Collections.singletonMap(5, f.fileVersion), rowToFile);
    }

    @Test
    void rowRulesAreCheckedAndAFailedRowFailsItsFileVersion() {
        RecordFixture f = RecordFixture.seed("E101", "F101");
        Map<String, Object> baseDataMap = new HashMap<>();
        // Rows 6 to 9 each break one rule. Row 6 ends before it starts, row 7 starts before
        // 1900-01-01, row 8 repeats row 5's item and start under the same file, and row 9 uses the
        // second reason while the other rows use the first.
        JSONObject good = f.row(5, f.item, f.reason, date("2024-01-01"), null);
        JSONObject reversed = f.row(6, f.otherItem, f.reason, date("2024-05-01"), date("2024-04-01"));
        JSONObject tooEarly = f.row(7, f.otherItem, f.reason, date("1899-12-31"), null);
        JSONObject duplicate = f.row(8, f.item, f.reason, date("2024-01-01"), null);
        JSONObject otherReason = f.row(9, f.otherItem, f.otherReason, date("2024-06-01"), null);
        List<ImportBillData> bills = Collections.singletonList(
            f.bill(new JSONObject[] {good, reversed, tooEarly, duplicate, otherReason}));

        ImportLog log = new ImportLog();
        Map<Integer, List<String>> errors = validate(f, baseDataMap, bills, log);
        // Row 6 gets the date message first, then the message that no usable file version was
        // found.
        assertEquals(Arrays.asList("定调薪失效日期（2024-04-01）必须大于生效日期（2024-05-01）。", "未找到可用的档案版本。"),
            errors.get(6));
        assertTrue(errors.get(7).contains("生效日期不存在，需填写晚于或等于1900.01.01的日期。"), errors.get(7).toString());
        assertTrue(errors.get(8).contains("当前档案下存在重复的定调薪项目，请调整。"), errors.get(8).toString());
        // Row 9 fails only because its reason differs from the reason of the other rows.
        assertEquals(Collections.singletonList("当前档案下存在不同的定调薪类型，请调整。"), errors.get(9));
        // Row 5 passes dataValidate on its own.
        assertNull(errors.get(5));

        // fileEqualValidate reads the loaded file objects from this key, so the serialized string
        // is replaced before the call.
        baseDataMap.put("salaryadjfile.number", DecAdjRecordHRImportHelper.queryAdjFileByIds((Map<Integer, Object>)
            SerializationUtils.deSerializeFromBase64((String) baseDataMap.get("salaryadjfile.number"))));
        DecAdjRecordHRImportHelper.fileEqualValidate(bills, baseDataMap, log);

        // errors is the log's own map, so after the call row 5 holds one message saying that
        // another row of this import failed.
        assertEquals(1, errors.get(5).size());
        assertTrue(errors.get(5).get(0).startsWith("本次导入数据中，该行存在其他的定调薪数据校验未通过"), errors.get(5).toString());
    }

    @Test
    void aFileNumberWithoutPermissionIsNamedInTheError() {
        RecordFixture f = RecordFixture.seed("E102", "F102");
        // Grants the current user org permission on the file entity only for an org other than the
        // file's (f.org + 1), so the file lies outside the user's scope. The grant is deleted in
        // finally so it cannot affect later tests.
        long grant = RecordFixture.save("hsbp_userperm", "userid", RequestContext.get().getCurrUserId(),
            "appid", "0VO5EV13=I9W", "entitynum", "hcdm_adjfileinfo", "kind", "org", "value", f.org + 1);
        try {
            JSONObject row = f.row(5, f.item, f.reason, date("2024-01-01"), null);
            JSONObject fileRef = new JSONObject();
            fileRef.put("id", f.fileBo);
            fileRef.put("number", f.fileNumber);
            // The row names the file by id and number, and the same number also goes into the
            // second set below.
            row.put("salaryadjfile", fileRef);
            ImportLog log = new ImportLog();

            DecAdjRecordHRImportHelper.dataValidate(new HashSet<>(Collections.singleton(f.empnumber)), log,
                new HashSet<>(Collections.singleton(f.fileNumber)),
                Collections.singletonList(f.bill(new JSONObject[] {row})), new HashMap<>());

            // The first message for row 5 names the file number F102.
            assertEquals("无档案编号F102的操作权限。", log.getRowErrors().get("records").get(5).get(0));
        } finally {
            new HRBaseServiceHelper("hsbp_userperm").deleteOne(grant);
        }
    }

    @Test
    void personRowsMustMatchTheFileVersion() {
        RecordFixture f = RecordFixture.seed("E103", "F103");
        // A second employee of the same person is saved and set on the file version, so the file
        // no longer belongs to E103.
        long stranger = RecordFixture.save("hrpi_employee", "number", "E103X", "empnumber", "E103X",
            "person", f.person, "iscurrentversion", true, "datastatus", "1");
        RecordFixture.update("hcdm_adjfileinfo", f.fileVersion, "employee", stranger);
        // A person row for sheet row 5 holding only a name, while the bill header still carries
        // E103.
        JSONObject person = new JSONObject();
        person.put("$excelIndex", 5);
        person.put("personname", "张三E103");

        Map<Integer, List<String>> errors = validate(f, new HashMap<>(), Collections.singletonList(
            f.bill(new JSONObject[] {f.row(5, f.item, f.reason, date("2024-01-01"), null)}, person)));

        // The mismatch is reported only on row 5 and names both the employee number and the file
        // number.
        assertEquals(Collections.singletonList("工号E103与档案编号F103不匹配，请确认。"), errors.get(5));
    }
}
