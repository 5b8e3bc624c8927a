/*
 * Tests the service that saves batches of salary adjustment records for a file, each batch under
 * an event id, along with its paging queries, its extension field sync and record deletion. Input
 * rows are plain maps built by row, with rule maps built by rule and field maps built by field.
 * Results are maps holding a success flag and a per-row data list, which the tests read by
 * uniquecode or by position. Each test starts from emptied file, record, event, related person and
 * parameter tables, fresh base data and one file F001. It then checks the stored versions through
 * versionsOf, records and direct queries.
 */
package kd.swc.hcdm.business.salaryadjfile;

import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.ref;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Covers the casts of the untyped result maps and of the generic varargs helpers.
 */
@SuppressWarnings("unchecked")
class DecAdjInfoServiceHelperTest {
    /**
     * Ids of the base data seeded for each test; file is F001 for depemp and carries org and
     * country.
     */
    private long depemp;
    private long org;
    private long country;
    private long item;
    private long frequency;
    private long currency;
    private long reason;
    private DynamicObject file;

    @BeforeEach
    void seed() {
        for (String entity : new String[] {"hcdm_adjfileinfo", "hcdm_salaryadjrecord", "hcdm_salaryadjevent",
            "hcdm_decadjrelperson", "hsbp_salaryparam"}) {
            new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        }
        AdjFileFixture.clear("t_hcdm_adjfileinfo", "t_hcdm_salaryadjrecord", "t_hcdm_salaryadjevent",
            "t_hcdm_decadjrelperson", "t_hsbp_salaryparam");
        depemp = ref("hrpi_depemp", "D001");
        org = ref("bos_org", "O1");
        country = ref("bd_country", "CN");
        item = ref("hsbs_standarditem", "BASE");
        frequency = ref("hsbs_calfrequency", "M");
        currency = ref("bd_currency", "CNY");
        reason = ref("hsbs_salaryadjustrsn", "R1");
        // A current hrpi_empposorgrel row for depemp starting 2024-01-01, which is no later than
        // any record date used below.
        save("hrpi_empposorgrel", "depemp", depemp, "iscurrentversion", Boolean.TRUE, "datastatus", "1",
            "startdate", date("2024-01-01"));
        file = file("F001", depemp, "C", "org", org, "country", country);
    }

    /**
     * One input row for F001 with every field filled; bsed is yyyy-MM-dd text, amount is an Object
     * so tests can pass an int, a BigDecimal or null, and the person data sits in a nested map
     * under relperson_data.
     */
    private Map<String, Object> row(String uniqueCode, Object amount, String bsed) {
        Map<String, Object> person = new HashMap<>();
        person.put("depemp", depemp);
        person.put("org", org);
        person.put("country", country);
        person.put("personname", "Zhang");
        person.put("empnumber", "E001");
        Map<String, Object> row = new HashMap<>();
        row.put("uniquecode", uniqueCode);
        row.put("standarditem", item);
        row.put("frequency", frequency);
        row.put("currency", currency);
        row.put("amount", amount);
        row.put("salaryadjrsn", reason);
        row.put("bsed", bsed);
        row.put("datasource", "API");
        row.put("datamode", "1");
        row.put("salaryadjfile", file.getPkValue());
        row.put("relperson_data", person);
        return row;
    }

    /**
     * All stored records, every version included, oldest start first; an empty result shows that a
     * batch wrote nothing.
     */
    private static DynamicObject[] records() {
        return new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,boid,amount,bsed,bsled,enable,iscurrentversion,"
            + "salaryadjfilevid,relpersonid,needpush", new QFilter[0], "bsed asc");
    }

    @Test
    void savesARecordUnderTheFileAndItsEvent() {
        Map<String, Object> result = new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U1", true,
            new ArrayList<>(Arrays.asList(row("r1", 1000, "2024-03-01"))));

        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        Map<String, Object> data = ((List<Map<String, Object>>) result.get("data")).get(0);
        // The per-row code is compared as the Long 200, so an Integer 200 would not match.
        assertEquals(200L, data.get("code"));
        DynamicObject current = new SWCDataServiceHelper("hcdm_salaryadjrecord").queryOne(
            "id,amount,needpush,salaryadjfilevid,relpersonid,status",
            new QFilter[] {new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        // compareTo ignores scale, so a stored 1000.00 still counts as equal to 1000.
        assertEquals(0, new BigDecimal("1000").compareTo(current.getBigDecimal("amount")));
        assertEquals("C", current.getString("status"));
        assertTrue(current.getLong("salaryadjfilevid") != 0L);
        DynamicObject event = new SWCDataServiceHelper("hcdm_salaryadjevent").queryOne("eventtype,eventstatus",
            new QFilter[] {new QFilter("event", "=", "U1")});
        // The event's type is expected to equal the row's datasource, API, and its status to be 1.
        assertEquals("API", event.getString("eventtype"));
        assertEquals("1", event.getString("eventstatus"));
        assertTrue(new SWCDataServiceHelper("hcdm_decadjrelperson").isExists(
            new QFilter[] {new QFilter("id", "=", current.getLong("relpersonid"))}));
    }

    @Test
    void withTheSyncOnTheSavedRecordsAreSyncedUnderTheirEvent() {
        // This parameter row is saved before the batch, and the test name treats it as turning the
        // sync on.
        save("hsbp_salaryparam", "paramgroup", "adjsalsyn", "paramkey", "enablerange", "paramvalue", "1");
        long otherItem = ref("hsbs_standarditem", "POST");
        Map<String, Object> second = row("r2", 2000, "2024-03-01");
        second.put("standarditem", otherItem);

        Map<String, Object> result = new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U1", true,
            rows(row("r1", 1000, "2024-03-01"), second));

        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        DynamicObject event = new SWCDataServiceHelper("hcdm_salaryadjevent").queryOne("id",
            new QFilter[] {new QFilter("event", "=", "U1")});
        DynamicObject sync = new SWCDataServiceHelper("hcdm_adjsalsyn").queryOne("id,org.id,totalnum",
            new QFilter[] {new QFilter("salaryadjevent", "=", event.getPkValue())});
        assertEquals(org, sync.getLong("org.id"));
        // Two rows in one event are expected to give one sync row for the file's org, with
        // totalnum 2.
        assertEquals(2, sync.getInt("totalnum"));
        Set<String> codes = new HashSet<>();
        for (DynamicObject detail : new SWCDataServiceHelper("hcdm_adjsalsyndetail").query("bizdatacode",
            new QFilter[] {new QFilter("adjsalsyn", "=", sync.getPkValue())})) {
            codes.add(detail.getString("bizdatacode"));
        }
        // Each detail's bizdatacode is expected to be the id of the single non-current version
        // saved for its item, so the set holds both ids and nothing else.
        assertEquals(new HashSet<>(Arrays.asList(String.valueOf(versionsOf(item)[0].getPkValue()),
            String.valueOf(versionsOf(otherItem)[0].getPkValue()))), codes);
    }

    private static List<Map<String, Object>> rows(Map<String, Object>... rows) {
        // The rows are copied into an ArrayList so the list is resizable, unlike the fixed-size
        // view that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(rows));
    }

    private static Map<String, Object> rule(String type, Object fileId, long itemId) {
        Map<String, Object> rule = new HashMap<>();
        rule.put("ruletype", type);
        rule.put("rule_salaryadjfile", fileId);
        rule.put("rule_standarditem", itemId);
        return rule;
    }

    private static Map<String, Object> data(Map<String, Object> result, int index) {
        return ((List<Map<String, Object>>) result.get("data")).get(index);
    }

    /**
     * Non-current rows of one item, oldest start first, so index 0 is the earliest version and
     * index 1 the one after it.
     */
    private static DynamicObject[] versionsOf(long itemId) {
        return new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,bsed,bsled,enable,salaryadjfile",
            new QFilter[] {new QFilter("standarditem", "=", itemId), new QFilter("iscurrentversion", "=", Boolean.FALSE)},
            "bsed asc");
    }

    @Test
    void cutRuleSavesTheOwnItemAndEndsTheOtherFilesItem() {
        long otherDepemp = ref("hrpi_depemp", "D002");
        DynamicObject other = file("F002", otherDepemp, "C", "org", org, "country", country);
        long otherItem = ref("hsbs_standarditem", "POST");
        // Event U0 first stores otherItem on F002 from 2024-01-01, so the rules below have an
        // existing record to act on.
        Map<String, Object> existing = row("r0", 500, "2024-01-01");
        existing.put("salaryadjfile", other.getPkValue());
        existing.put("standarditem", otherItem);
        ((Map<String, Object>) existing.get("relperson_data")).put("depemp", otherDepemp);
        assertEquals(Boolean.TRUE, new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U0", true, rows(existing))
            .get("success"));
        Map<String, Object> row = row("r1", 1000, "2024-03-01");
        // Both rules use type 1: one names the row's own file and item, the other names F002 and
        // otherItem.
        row.put("rule_data", new ArrayList<>(Arrays.asList(rule("1", file.getPkValue(), item),
            rule("1", other.getPkValue(), otherItem))));

        Map<String, Object> result = new DecAdjInfoServiceHelper().saveBatchDecAdjData("U1", true, rows(row));

        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        assertEquals(1, versionsOf(item).length);
        DynamicObject[] ended = versionsOf(otherItem);
        assertEquals(2, ended.length);
        // F002's item is split at the new start: the old version now ends 2024-02-29, the day
        // before 2024-03-01 in a leap year, and stays enabled, while a new disabled version starts
        // on 2024-03-01.
        assertEquals(date("2024-02-29"), ended[0].getDate("bsled"));
        assertEquals("1", ended[0].getString("enable"));
        assertEquals(date("2024-03-01"), ended[1].getDate("bsed"));
        assertEquals("0", ended[1].getString("enable"));
    }

    @Test
    void cutRuleRowsNeedARuleForTheirOwnItemAndExistingReferences() {
        Map<String, Object> noOwnRule = row("r1", 1000, "2024-03-01");
        // The only rule names an item id 1000 above the row's item, so no rule covers the row's
        // own item, and the error is expected to quote that item's id.
        noOwnRule.put("rule_data", new ArrayList<>(Arrays.asList(rule("2", file.getPkValue(), item + 1000))));
        // This row has a rule for its own item, but the org id in its person data matches no saved
        // org.
        Map<String, Object> unknownOrg = row("r2", 1000, "2024-03-01");
        unknownOrg.put("rule_data", new ArrayList<>(Arrays.asList(rule("1", file.getPkValue(), item))));
        ((Map<String, Object>) unknownOrg.get("relperson_data")).put("org", 987654321L);

        // The boolean argument differs between the two calls; both are still expected to fail and
        // to leave no record and no event with status 1.
        Map<String, Object> first = new DecAdjInfoServiceHelper().saveBatchDecAdjData("U1", false, rows(noOwnRule));
        Map<String, Object> second = new DecAdjInfoServiceHelper().saveBatchDecAdjData("U2", true, rows(unknownOrg));

        assertEquals(Boolean.FALSE, first.get("success"));
        assertTrue(((String) data(first, 0).get("errormsg")).contains(String.valueOf(item)));
        assertEquals(Boolean.FALSE, second.get("success"), String.valueOf(second));
        assertEquals(Boolean.FALSE, data(second, 0).get("success"));
        assertEquals(0, records().length);
        assertEquals(0, new SWCDataServiceHelper("hcdm_salaryadjevent").query("id",
            new QFilter[] {new QFilter("eventstatus", "=", "1")}).length);
    }

    @Test
    void aFailedVersionSaveFailsEveryRowInBothModes() {
        new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U1", true, rows(row("r1", 1000, "2024-01-01")));
        Map<String, Object> update = row("r2", 2000, "2024-03-01");
        // The end date 2024-02-01 falls before the start 2024-03-01, and the same data is tried
        // once by datamode and once by rule; the test expects both to be refused.
        update.put("bsled", "2024-02-01");
        Map<String, Object> ruled = row("r3", 2000, "2024-03-01");
        ruled.put("bsled", "2024-02-01");
        ruled.put("rule_data", new ArrayList<>(Arrays.asList(rule("1", file.getPkValue(), item))));

        Map<String, Object> byMode = new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U2", true, rows(update));
        Map<String, Object> byRule = new DecAdjInfoServiceHelper().saveBatchDecAdjData("U3", true, rows(ruled));

        for (Map<String, Object> result : Arrays.asList(byMode, byRule)) {
            assertEquals(Boolean.FALSE, result.get("success"), String.valueOf(result));
            assertEquals(Boolean.FALSE, data(result, 0).get("success"));
        }
        // Only the version saved under event U1 remains after both refusals.
        assertEquals(1, versionsOf(item).length);
    }

    @Test
    void everyOutOfRangeAmountIsRefused() {
        long otherItem = ref("hsbs_standarditem", "POST");
        // r1 has eleven decimal places and r2 has fifteen integer digits; r3 is an ordinary 10.
        Map<String, Object> second = row("r2", new BigDecimal("123456789012345"), "2024-03-01");
        second.put("standarditem", otherItem);

        Map<String, Object> result = new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U1", true,
            rows(row("r1", new BigDecimal("0.12345678901"), "2024-03-01"), second, row("r3", 10, "2024-03-01")));

        assertEquals(Boolean.FALSE, result.get("success"));
        Map<String, Boolean> byCode = new HashMap<>();
        for (Map<String, Object> data : (List<Map<String, Object>>) result.get("data")) {
            byCode.put((String) data.get("uniquecode"), (Boolean) data.get("success"));
        }
        // r3 is expected to fail as well, and otherItem to keep no version, so the test expects a
        // refused amount to fail every row of the batch, valid rows included.
        assertEquals(Boolean.FALSE, byCode.get("r1"), String.valueOf(result));
        assertEquals(Boolean.FALSE, byCode.get("r2"));
        assertEquals(Boolean.FALSE, byCode.get("r3"));
        assertEquals(0, versionsOf(otherItem).length);
    }

    @Test
    void refusesMissingFieldsWrongModesPushedEventsAndCutsOfUnknownItems() {
        Map<String, Object> noCurrency = row("r1", 1000, "2024-03-01");
        noCurrency.remove("currency");
        Map<String, Object> badMode = row("r2", 1000, "2024-03-01");
        badMode.put("datamode", "9");
        long otherItem = ref("hsbs_standarditem", "POST");
        // A datamode 2 row with no amount for otherItem, which has no record yet to end.
        Map<String, Object> cut = row("r3", null, "2024-03-01");
        cut.put("datamode", "2");
        cut.put("standarditem", otherItem);

        Map<String, Object> result = new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U1", true,
            rows(noCurrency, badMode, cut));

        assertEquals(Boolean.FALSE, result.get("success"));
        // Errors are read by position, so the result data is expected in input order; each message
        // names the missing field, the bad mode or the item id.
        assertTrue(((String) data(result, 0).get("errormsg")).contains("currency"));
        assertTrue(((String) data(result, 1).get("errormsg")).contains("9"));
        assertTrue(((String) data(result, 2).get("errormsg")).contains(String.valueOf(otherItem)), String.valueOf(result));
        assertEquals(0, records().length);

        // The next batch reuses event U2, which this batch has already used, and is expected to be
        // refused with a message naming U2.
        new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U2", true, rows(row("r4", 1000, "2024-03-01")));
        Map<String, Object> again = new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U2", true,
            rows(row("r5", 2000, "2024-04-01")));
        assertEquals(Boolean.FALSE, again.get("success"));
        assertTrue(((String) again.get("message")).contains("U2"));
    }

    @Test
    void cutModeEndsTheExistingItemFromItsStartDate() {
        new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U1", true, rows(row("r1", 1000, "2024-01-01")));
        // This datamode 2 row carries only its code, item, start date, mode and file; it has no
        // amount, currency or person data.
        Map<String, Object> cut = new HashMap<>();
        cut.put("uniquecode", "r2");
        cut.put("standarditem", item);
        cut.put("bsed", "2024-05-01");
        cut.put("datamode", "2");
        cut.put("salaryadjfile", file.getPkValue());

        Map<String, Object> result = new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U2", true, rows(cut));

        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        DynamicObject[] versions = versionsOf(item);
        assertEquals(2, versions.length);
        // A cut at 2024-05-01 ends the old version on 2024-04-30 and adds a disabled version from
        // the cut date.
        assertEquals(date("2024-04-30"), versions[0].getDate("bsled"));
        assertEquals("0", versions[1].getString("enable"));
    }

    @Test
    void pagesRecordsThroughTheQueryEntity() {
        DecAdjInfoServiceHelper helper = new DecAdjInfoServiceHelper();
        helper.saveBatchDecAdjRecord("U1", true, rows(row("r1", 100, "2024-01-01")));
        helper.saveBatchDecAdjRecord("U2", true, rows(row("r2", 200, "2024-03-01")));
        // Three separate events give three versions, starting 2024-01-01, 2024-03-01 and
        // 2024-06-01.
        helper.saveBatchDecAdjRecord("U3", true, rows(row("r3", 300, "2024-06-01")));
        QFilter[] filters = {new QFilter("salaryadjfile", "=", file.getPkValue()),
            new QFilter("iscurrentversion", "=", Boolean.FALSE)};

        // With bsed asc, start 1 and size 2 skip the 2024-01-01 row and return the next two, so
        // the third argument acts as a zero-based row offset.
        List<Long> ids = helper.getDecAdjIds(filters, "bsed asc", 1, 2);
        // The desc query from row 0 puts the 2024-06-01 amount of 300 first and reads the org
        // through the related person path.
        DynamicObjectCollection rows = helper.getDecAdjInfos(Arrays.asList("id", "amount", "hcdm_decadjrelperson.org.id"),
            filters, "bsed desc", 0, 2);

        assertEquals(2, ids.size());
        assertEquals(date("2024-03-01"), AdjFileFixture.load("hcdm_salaryadjrecord", ids.get(0)).getDate("bsed"));
        assertEquals(2, rows.size());
        assertEquals(0, new BigDecimal("300").compareTo(rows.get(0).getBigDecimal("amount")));
        assertEquals(org, rows.get(0).getLong("hcdm_decadjrelperson.org.id"));
    }

    @Test
    void extensionFieldsJoinAndLeaveTheTriggerAndTheSyncFieldList() {
        // The trigger is system preset and points at the hcdm_adjfileinfo entity object; grp is
        // the group number passed to the salary field sync.
        long entity = ref("bos_entityobject", "hcdm_adjfileinfo");
        DynamicObject trigger = save("hsbs_triggercolla", "number", "TR", "entityobject", entity, "issyspreset", Boolean.TRUE);
        long group = ref("hcdm_salaryadjfieldgrp", "grp");
        DecAdjInfoServiceHelper helper = new DecAdjInfoServiceHelper();

        Map<String, Object> added = helper.syncAdjFileInfoExtField(ext("hcdm_adjfileinfo", field("ext_a", "TextField", "A", false),
            field("ext_b", "BasedataPropField", "B", false)));
        helper.syncAdjSalaryExtField(ext("grp", field("ext_a", "TextField", "A", false),
            field("ext_b", "BasedataPropField", "B", false)));
        helper.syncAdjSalaryExtField(ext("grp", field("ext_a", "TextField", "A2", false)));

        // The file sync is expected to report the trigger it changed under hsbs_triggercolla, and
        // only the text field ext_a becomes a trigger entry.
        assertEquals(Arrays.asList(trigger.getPkValue()),
            ((Map<String, Object>) added.get("data")).get("hsbs_triggercolla"));
        assertEquals(Arrays.asList("ext_a"), fieldKeys(trigger));
        // The second salary sync only renamed ext_a to A2; ext_b was left out of it but is still
        // stored, as ext_b.name, with the suffix .名称 added to its name.
        assertEquals("A2", syncField(group, "ext_a").getString("name"));
        assertEquals("B.名称", syncField(group, "ext_b.name").getString("name"));

        // A delete flag of true removes ext_a from the trigger and ext_b from the group, while
        // ext_a's group field, which these calls leave alone, keeps the name A2.
        helper.syncAdjFileInfoExtField(ext("hcdm_adjfileinfo", field("ext_a", "TextField", "A", true)));
        helper.syncAdjSalaryExtField(ext("grp", field("ext_b", "BasedataPropField", "B", true)));

        assertTrue(fieldKeys(trigger).isEmpty());
        assertEquals(null, syncField(group, "ext_b.number"));
        assertEquals("A2", syncField(group, "ext_a").getString("name"));

        // A field map without the delete key is expected to be handled as an addition.
        Map<String, Object> noFlag = field("ext_c", "TextField", "C", false);
        noFlag.remove("delete");
        helper.syncAdjFileInfoExtField(ext("hcdm_adjfileinfo", noFlag));
        assertEquals(Arrays.asList("ext_c"), fieldKeys(trigger));
    }

    private static Map<String, Object> field(String number, String type, String name, boolean delete) {
        Map<String, Object> field = new HashMap<>();
        field.put("number", number);
        field.put("type", type);
        field.put("name", name);
        field.put("delete", delete);
        return field;
    }

    private static Map<String, Object> ext(String entity, Map<String, Object>... fields) {
        Map<String, Object> params = new HashMap<>();
        params.put("bizEntityNumber", entity);
        params.put("data", new ArrayList<>(Arrays.asList(fields)));
        return params;
    }

    /**
     * Returns the trigger's entry field keys in stored entry order.
     */
    private static List<String> fieldKeys(DynamicObject trigger) {
        List<String> keys = new ArrayList<>();
        for (DynamicObject entry : AdjFileFixture.load("hsbs_triggercolla", trigger.getPkValue())
            .getDynamicObjectCollection("paramentryentity")) {
            keys.add(entry.getString("fieldkey"));
        }
        return keys;
    }

    /**
     * Returns null when the group has no field with that number, and the delete check relies on
     * this.
     */
    private static DynamicObject syncField(long group, String number) {
        return new SWCDataServiceHelper("hcdm_salaryadjfield").queryOne("name",
            new QFilter[] {new QFilter("group", "=", group), new QFilter("number", "=", number)});
    }

    @Test
    void revisionDeleteDisablesTheRecordAndMarksItDeleted() {
        new DecAdjInfoServiceHelper().saveBatchDecAdjRecord("U1", true, rows(row("r1", 1000, "2024-01-01")));
        DynamicObject version = versionsOf(item)[0];

        // An id with no stored record returns false, and a real version id returns true.
        assertFalse(SalaryAdjFileDelHelper.delSalaryAdjInfo(new ArrayList<>(Arrays.asList((Object) 987654321L))));
        assertTrue(SalaryAdjFileDelHelper.delSalaryAdjInfo(new ArrayList<>(Arrays.asList(version.getPkValue()))));

        DynamicObject deleted = AdjFileFixture.load("hcdm_salaryadjrecord", version.getPkValue());
        // The version is expected to be marked with data status -4 and the current row disabled,
        // and an event of type 7 with status 1 to be recorded.
        assertEquals("-4", deleted.getString("datastatus"));
        DynamicObject current = new SWCDataServiceHelper("hcdm_salaryadjrecord").queryOne("enable",
            new QFilter[] {new QFilter("standarditem", "=", item), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        assertEquals("0", current.getString("enable"));
        assertTrue(new SWCDataServiceHelper("hcdm_salaryadjevent").isExists(new QFilter[] {
            new QFilter("eventtype", "=", "7"), new QFilter("eventstatus", "=", "1")}));
    }

    @Test
    void savesRowsPerOwnUuidAndEndsEachEventEvenWithAFailedRow() {
        long otherItem = ref("hsbs_standarditem", "POST");
        Map<String, Object> first = row("r1", 1000, "2024-03-01");
        first.put("uuid", "U1");
        Map<String, Object> noCurrency = row("r2", 1000, "2024-03-01");
        noCurrency.put("uuid", "U1");
        noCurrency.remove("currency");
        noCurrency.put("standarditem", ref("hsbs_standarditem", "ALLW"));
        Map<String, Object> second = row("r3", 300, "2024-03-01");
        second.put("uuid", "U2");
        second.put("standarditem", otherItem);

        // Each row carries its own uuid, so r1 and r2 share event U1 and r3 uses U2; no batch
        // event id is passed.
        Map<String, Object> result = new DecAdjInfoServiceHelper().saveDecAdjRecord(rows(first, noCurrency, second));

        assertEquals(Boolean.FALSE, result.get("success"), String.valueOf(result));
        Map<String, Boolean> byCode = new HashMap<>();
        for (Map<String, Object> data : (List<Map<String, Object>>) result.get("data")) {
            byCode.put((String) data.get("uniquecode"), (Boolean) data.get("success"));
        }
        assertEquals(Boolean.FALSE, byCode.get("r2"));
        // r1 is still saved even though r2 in the same event failed, and both events are expected
        // to end with status 1.
        assertEquals(1, versionsOf(item).length);
        assertEquals(1, versionsOf(otherItem).length);
        for (String uuid : new String[] {"U1", "U2"}) {
            assertEquals("1", new SWCDataServiceHelper("hcdm_salaryadjevent").queryOne("eventstatus",
                new QFilter[] {new QFilter("event", "=", uuid)}).getString("eventstatus"));
        }
    }
}
