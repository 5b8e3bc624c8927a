/*
 * Exercises the two save paths of DecAdjRecordRevisionHelper for salary adjustment revisions. Each
 * test seeds file, item and reference data through RecordFixture and builds an
 * hcdm_salaryadjrevision object whose revisionentry rows come from entry(). It passes the object
 * to saveAddNewRevisionData or saveRevisionData, then reads hcdm_salaryadjrecord and
 * hcdm_revisionrecord back by file and item. The returned map's "success" and "message" keys
 * report the outcome.
 */
package kd.swc.hcdm.business.decadjrecordrevision;

import static kd.swc.hcdm.business.decadjrecord.RecordFixture.date;
import static kd.swc.hcdm.business.decadjrecord.RecordFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.decadjrecord.RecordFixture;

class RevisionSaveTest {

    /**
     * Shared service over the record entity that records() reads after each save.
     */
    private static final HRBaseServiceHelper RECORDS = new HRBaseServiceHelper("hcdm_salaryadjrecord");

    /**
     * New, unsaved revision header; the helper methods take headers, and entries hang off their
     * revisionentry collection.
     */
    private static DynamicObject revision() {
        return new HRBaseServiceHelper("hcdm_salaryadjrevision").generateEmptyDynamicObject();
    }

    /**
     * Appends one entry for the fixture's file version with the given item, amount and begin date,
     * and an end date fixed at 2999-12-31; _r fields carry record values and _p fields person
     * data. The entry is returned so a test can set thisrecord and thisperson to turn it into a
     * change of an existing record.
     */
    private static DynamicObject entry(DynamicObject revision, RecordFixture f, long item, String amount, String bsed) {
        DynamicObject entry = revision.getDynamicObjectCollection("revisionentry").addNew();
        entry.set("salaryadjfile_r", f.fileBo);
        entry.set("salaryadjfilevid_r", f.fileVersion);
        entry.set("standarditem_r", item);
        entry.set("salaryadjrsn_r", f.reason);
        entry.set("frequency_r", f.frequency);
        entry.set("amount_r", new BigDecimal(amount));
        entry.set("bsed_r", date(bsed));
        entry.set("bsled_r", date("2999-12-31"));
        entry.set("empnumber_p", f.empnumber);
        entry.set("personname_p", "张三");
        entry.set("org_p", f.org);
        entry.set("country_p", f.country);
        entry.set("depemp_p", f.depemp);
        entry.set("revreason", "录入错误");
        return entry;
    }

    /**
     * All records of the fixture's file for one standard item, with the fields the assertions
     * read.
     */
    private static DynamicObject[] records(RecordFixture f, long item) {
        return RECORDS.query("id,boid,amount,datasource,enable,bsed,bsled,relpersonid",
            new QFilter[] {new QFilter("salaryadjfile.id", "=", f.fileBo), new QFilter("standarditem.id", "=", item)});
    }

    @Test
    void addsNewRecordsFromARevision() {
        RecordFixture f = RecordFixture.seed("E400", "F400");
        DynamicObject revision = revision();
        // No thisrecord is set, so the entry stands for a wholly new record.
        entry(revision, f, f.item, "5000", "2024-01-01");

        Map<String, Object> result = DecAdjRecordRevisionHelper.saveAddNewRevisionData(new DynamicObject[] {revision});

        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("message")));
        DynamicObject[] saved = records(f, f.item);
        assertTrue(saved.length > 0);
        for (DynamicObject record : saved) {
            assertEquals("6", record.getString("datasource"));
            // compareTo is used because BigDecimal.equals would also compare scale, so 5000 and
            // 5000.00 would differ.
            assertEquals(0, new BigDecimal("5000").compareTo(record.getBigDecimal("amount")));
        }
        // An empty array is rejected with the message "数据为空。" ("the data is empty") instead of
        // success.
        assertEquals("数据为空。", DecAdjRecordRevisionHelper.saveAddNewRevisionData(new DynamicObject[0]).get("message"));
    }

    @Test
    void aRevisionOfOtherChangesKeepsExistingRecordsAndAddsNewOnes() {
        RecordFixture f = RecordFixture.seed("E401", "F401");
        // The related person's name differs from the entry's personname_p; the revision record is
        // expected to carry this one.
        long person = save("hcdm_decadjrelperson", "depemp", f.depemp, "empnumber", f.empnumber, "personname", "李四");
        // Existing current record with amount 3000 from 2023-01-01, which the first entry revises.
        long existing = save("hcdm_salaryadjrecord", "salaryadjfile", f.fileBo, "salaryadjfilevid", f.fileVersion,
            "standarditem", f.item, "salaryadjrsn", f.reason, "relpersonid", person, "amount", new BigDecimal("3000"),
            "status", "C", "enable", "1", "datastatus", "1", "iscurrentversion", true,
            "bsed", date("2023-01-01"), "bsled", date("2999-12-31"));
        // boid can only be set to the record's own id once saveOne has returned that id; the final
        // checks compare against it.
        RecordFixture.update("hcdm_salaryadjrecord", existing, "boid", existing);
        DynamicObject revision = revision();
        // Same item and begin date but amount 3500: a correction of the existing record.
        DynamicObject changed = entry(revision, f, f.item, "3500", "2023-01-01");
        changed.set("thisrecord", existing);
        changed.set("thisperson", person);
        // Entry for another item without thisrecord, so it must be added as a new record.
        entry(revision, f, f.otherItem, "800", "2024-02-01");

        // Two empty headers ride along, and the batch still succeeds.
        Map<String, Object> result = DecAdjRecordRevisionHelper.saveRevisionData(
            new DynamicObject[] {revision, revision(), revision()});

        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result.get("message")));
        // Every record of the revised item keeps the existing boid, so no new business object id
        // was started.
        for (DynamicObject record : records(f, f.item)) {
            assertEquals(existing, record.getLong("boid"), "record " + record.getLong("id"));
        }
        assertTrue(records(f, f.otherItem).length > 0);
        DynamicObject[] revisions = new HRBaseServiceHelper("hcdm_revisionrecord").query("id,amount,revreason,personname,entryentity.amountafter",
            new QFilter[] {new QFilter("revreason", "=", "录入错误")});
        // Each of the two entries yields one revision record, found by their shared reason.
        assertEquals(2, revisions.length);
        // The correction is the revision record whose amount is the old 3000; its entry row holds
        // amountafter 3500, giving the before and after values.
        DynamicObject corrected = java.util.Arrays.stream(revisions)
            .filter(r -> r.getBigDecimal("amount").compareTo(new BigDecimal("3000")) == 0).findFirst().get();
        assertEquals("李四", corrected.getString("personname"));
        assertEquals(0, new BigDecimal("3500").compareTo(
            corrected.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("amountafter")));
    }

    @Test
    void aFailedSaveOfTheChangedRecordsIsReportedAndRolledBack() {
        RecordFixture f = RecordFixture.seed("E402", "F402");
        long existing = save("hcdm_salaryadjrecord", "salaryadjfile", f.fileBo, "standarditem", f.item,
            "amount", new BigDecimal("3000"), "status", "C", "enable", "1", "datastatus", "1", "iscurrentversion", true,
            "bsed", date("2023-01-01"), "bsled", date("2999-12-31"));
        RecordFixture.update("hcdm_salaryadjrecord", existing, "boid", existing);
        DynamicObject revision = revision();
        DynamicObject changed = entry(revision, f, f.item, "3500", "2024-06-01");
        // The end date lies before the begin date, and the test expects the save to be reported as
        // failed.
        changed.set("bsled_r", date("2024-01-01"));
        changed.set("thisrecord", existing);

        Map<String, Object> result = DecAdjRecordRevisionHelper.saveRevisionData(new DynamicObject[] {revision});

        assertEquals(Boolean.FALSE, result.get("success"));
        // Every record still has the old amount 3000, so nothing from the failed batch was kept.
        for (DynamicObject record : records(f, f.item)) {
            assertEquals(0, new BigDecimal("3000").compareTo(record.getBigDecimal("amount")), "record " + record.getLong("id"));
        }
    }
}
