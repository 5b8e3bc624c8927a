/*
 * Integration tests that run AdjFileApplicationService, obtained through DomainFactory, against
 * stored data and then read the results back with SWCDataServiceHelper queries. Local helpers
 * build unsaved salary-adjustment records and wrap them, each paired with a blank related-person
 * object, into DecAdjSalaryEntity bills for one file. versions() then reads the non-current record
 * versions of one file and item, ordered by start date, and most tests check the written history
 * through it. Most tests create their own org, person, file and item with a distinct tag, and
 * build event keys from System.nanoTime(), so repeated runs against the same database do not
 * collide.
 */
package kd.swc.hcdm.business.adjapplication;

import static kd.swc.hcdm.business.adjapplication.AdjFixture.date;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.file;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.named;
import static kd.swc.hcdm.business.adjapplication.AdjFixture.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;

class AdjFileJobsTest {

    /**
     * A single service instance used by every test; JUnit creates a new test-class instance per
     * test method, so it is fetched once per test.
     */
    private final AdjFileApplicationService service = DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * Builds an unsaved record for one standard item covering bsed..bsled, with the amount parsed
     * as a BigDecimal. datasource, status and enable are preset for the plain decision case, and
     * callers override them for other cases, e.g. enable "0" or status "A".
     */
    private static DynamicObject record(long item, String bsed, String bsled, String amount) {
        DynamicObject rec = AdjFixture.newObj("hcdm_salaryadjrecord");
        rec.set("standarditem", item);
        rec.set("bsed", date(bsed));
        rec.set("bsled", date(bsled));
        rec.set("amount", new BigDecimal(amount));
        rec.set("datasource", "3");
        rec.set("status", "C");
        rec.set("enable", "1");
        return rec;
    }

    /**
     * Wraps the records into one bill for the file with business id 1. The service receives
     * record/related-person pairs rather than bare records, so each record gets a fresh
     * hcdm_decadjrelperson object.
     */
    private static DecAdjSalaryEntity entity(long fileId, AdjAttributionType type, DynamicObject... records) {
        DecAdjSalaryEntity entity = new DecAdjSalaryEntity();
        entity.setSalaryadjfileId(fileId);
        entity.setBillType(type);
        entity.setBussinessId(1L);
        List<SalaryAdjRecordRelPersonDynEntity> pairs = new ArrayList<>();
        for (DynamicObject rec : records) {
            // Mutates the caller's record, so a record passed in carries fileId afterwards
            // whatever file it was built for.
            rec.set("salaryadjfile", fileId);
            SalaryAdjRecordRelPersonDynEntity pair = new SalaryAdjRecordRelPersonDynEntity();
            pair.setSalaryAdjRecord(rec);
            pair.setRelpersonDyn(AdjFixture.newObj("hcdm_decadjrelperson"));
            pairs.add(pair);
        }
        entity.setSalaryAdjRecordRelPersonDynEntities(pairs);
        return entity;
    }

    /** The file's record versions of the item, by start date. */
    private static DynamicObject[] versions(long fileId, long item) {
        // Only rows with iscurrentversion false, status C and datastatus 0, 1 or 2 are returned.
        // This leaves out the current-version row and rows with other data statuses, such as the
        // -2 used in a later test. The init test passes 0 as fileId to read records stored without
        // a file.
        return new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,boid,bsed,bsled,enable,amount,datastatus,"
            + "salaryadjfilevid.id,relpersonid", new QFilter[] {new QFilter("salaryadjfile.id", "=", fileId),
                new QFilter("standarditem", "=", item), new QFilter("iscurrentversion", "=", Boolean.FALSE),
                new QFilter("status", "=", "C"), new QFilter("datastatus", "in", new String[] {"0", "1", "2"})}, "bsed");
    }

    @Test
    void writesDecisionRecordsAsTimeVersionsOfTheFile() {
        long org = named("bos_org", "R1");
        long fileId = file(person("档一", "R001", "1", "a@x.cn", null), "RF001", org, date("2024-01-01"));
        long item = named("hsbs_standarditem", "基本工资R1");
        // The key is unique per run, so the existence check on hcdm_salaryadjevent below finds
        // this run's event and not an earlier one.
        String event = "e-" + System.nanoTime();

        // A single bill for 2024-03-01..2024-06-30. The returned map holds error messages for
        // rejected records and must be empty here.
        Map<String, String> errors = service.saveTimeVersionForBill(Collections.singletonList(entity(fileId,
            AdjAttributionType.DECATTRTYPE, record(item, "2024-03-01", "2024-06-30", "5000"))), new DecAdjSalaryEvent(event));

        assertTrue(errors.isEmpty(), errors.toString());
        DynamicObject[] rows = versions(fileId, item);
        // A bounded span yields two versions. The first is the enabled one with the amount. The
        // second is a disabled one opening the day after bsled (2024-06-30 + 1 day = 2024-07-01),
        // which closes the span on the time line.
        assertEquals(2, rows.length);
        assertEquals(date("2024-03-01"), rows[0].getDate("bsed"));
        assertEquals(date("2024-06-30"), rows[0].getDate("bsled"));
        assertEquals("1", rows[0].getString("enable"));
        assertEquals(0, new BigDecimal("5000").compareTo(rows[0].getBigDecimal("amount")));
        assertEquals(date("2024-07-01"), rows[1].getDate("bsed"));
        assertEquals("0", rows[1].getString("enable"));
        // Both rows share one boid, so they are time slices of one business object. The enabled
        // slice also gets a file version id, and its related person and the event are persisted.
        assertEquals(rows[0].getLong("boid"), rows[1].getLong("boid"));
        assertTrue(rows[0].getLong("salaryadjfilevid.id") != 0L);
        assertTrue(new SWCDataServiceHelper("hcdm_decadjrelperson").isExists(rows[0].getLong("relpersonid")));
        assertTrue(new SWCDataServiceHelper("hcdm_salaryadjevent").isExists(new QFilter("event", "=", event)));

        // A second bill starting 2024-09-01, after the disabled span. The newest version must
        // carry 6000 and stay on the same boid rather than starting a new object.
        Map<String, String> later = service.saveTimeVersionForBill(Collections.singletonList(entity(fileId,
            AdjAttributionType.DECATTRTYPE, record(item, "2024-09-01", "2999-12-31", "6000"))),
            new DecAdjSalaryEvent("e-" + System.nanoTime()));

        assertTrue(later.isEmpty(), later.toString());
        DynamicObject[] after = versions(fileId, item);
        assertEquals(date("2024-09-01"), after[after.length - 1].getDate("bsed"));
        assertEquals(0, new BigDecimal("6000").compareTo(after[after.length - 1].getBigDecimal("amount")));
        assertEquals(rows[0].getLong("boid"), after[after.length - 1].getLong("boid"));

        // The end date lies before the start date (2024-12-01 to 2024-10-31), with ADJATTRTYPE and
        // datasource "4". The service must throw KDBizException here rather than report the record
        // in the error map.
        DynamicObject backwards = record(item, "2024-12-01", "2024-10-31", "7000");
        backwards.set("datasource", "4");
        assertThrows(KDBizException.class, () -> service.saveTimeVersionForBill(Collections.singletonList(entity(fileId,
            AdjAttributionType.ADJATTRTYPE, backwards)), new DecAdjSalaryEvent("e-" + System.nanoTime())));
    }

    @Test
    void refusesRecordsThatStartBeforeTheFile() {
        long org = named("bos_org", "R2");
        long fileId = file(person("档二", "R002", "1", "b@x.cn", null), "RF002", org, date("2024-01-01"));
        long item = named("hsbs_standarditem", "基本工资R2");

        // The start 2023-06-01 precedes the file's 2024-01-01 start. The record is expected to be
        // reported as exactly one message in the error map, with nothing written.
        Map<String, String> errors = service.saveTimeVersionForBill(Collections.singletonList(entity(fileId,
            AdjAttributionType.DECATTRTYPE, record(item, "2023-06-01", "2999-12-31", "5000"))),
            new DecAdjSalaryEvent("e-" + System.nanoTime()));

        assertEquals(Collections.singletonList("生效日期早于定调薪档案的最早生效日期。"), new ArrayList<>(errors.values()));
        assertEquals(0, versions(fileId, item).length);
    }

    @Test
    void revisionAddsARecordBeforeADisabledSpanAndFillsTheGap() {
        long org = named("bos_org", "R3");
        long fileId = file(person("档三", "R003", "1", "c@x.cn", null), "RF003", org, date("2023-01-01"));
        long item = named("hsbs_standarditem", "基本工资R3");
        // Seeds a stored disabled record from 2024-07-01 onward for the same file and item, so the
        // revision has an existing time line to fit into.
        DynamicObject disabled = record(item, "2024-07-01", "2999-12-31", "0");
        disabled.set("salaryadjfile", fileId);
        disabled.set("enable", "0");
        AdjFixture.saveBo(disabled);

        // A revision adds 2024-01-01..2024-03-31 ahead of the disabled span. The expected result
        // is the new record, then a disabled filler from 2024-04-01 (day after 2024-03-31) to
        // 2024-06-30 (day before 2024-07-01), then the seeded span: three versions.
        service.saveTimeVersionForRevisionAddNew(Collections.singletonList(entity(fileId, AdjAttributionType.DECATTRTYPE,
            record(item, "2024-01-01", "2024-03-31", "4000"))), new DecAdjSalaryEvent("e-" + System.nanoTime()));

        DynamicObject[] rows = versions(fileId, item);
        assertEquals(3, rows.length);
        assertEquals("1", rows[0].getString("enable"));
        assertEquals(date("2024-03-31"), rows[0].getDate("bsled"));
        assertEquals(0, new BigDecimal("4000").compareTo(rows[0].getBigDecimal("amount")));
        assertEquals("0", rows[1].getString("enable"));
        assertEquals(date("2024-04-01"), rows[1].getDate("bsed"));
        assertEquals(date("2024-06-30"), rows[1].getDate("bsled"));
        assertEquals(date("2024-07-01"), rows[2].getDate("bsed"));
        // The reversed span 2024-05-01..2024-04-15 makes the revision path throw.
        assertThrows(KDBizException.class, () -> service.saveTimeVersionForRevisionAddNew(Collections.singletonList(entity(fileId,
            AdjAttributionType.DECATTRTYPE, record(item, "2024-05-01", "2024-04-15", "4500"))), new DecAdjSalaryEvent("e-" + System.nanoTime())));

        // completeVersionWhenRevise works on the passed list in place. For a revised
        // 2023-06-01..2023-09-30 record it appends a disabled version from 2023-10-01 to
        // 2023-12-31, ending the day before the 2024-01-01 record added above.
        DynamicObject revised = record(item, "2023-06-01", "2023-09-30", "3000");
        revised.set("salaryadjfile", fileId);
        List<DynamicObject> changed = new ArrayList<>(Collections.singletonList(revised));
        service.completeVersionWhenRevise(changed);
        assertEquals(2, changed.size());
        assertEquals(date("2023-10-01"), changed.get(1).getDate("bsed"));
        assertEquals(date("2023-12-31"), changed.get(1).getDate("bsled"));
        assertEquals("0", changed.get(1).getString("enable"));
    }

    /**
     * Stores a raw row for an init batch and returns its id, so tests can check whether the init
     * run consumed it. Status A and datastatus 1 set it apart from the records built by record().
     * With fileId 0 the file stays unset and only relPerson links the row to a person.
     */
    private static long initRecord(long batch, long fileId, long item, long relPerson, String bsed, String bsled) {
        DynamicObject rec = record(item, bsed, bsled, "100");
        rec.set("status", "A");
        rec.set("datastatus", "1");
        rec.set("initbatch", batch);
        if (fileId != 0L) {
            rec.set("salaryadjfile", fileId);
        }
        rec.set("relpersonid", relPerson);
        return AdjFixture.save(rec);
    }

    private static boolean exists(long recordId) {
        return new SWCDataServiceHelper("hcdm_salaryadjrecord").isExists(recordId);
    }

    @Test
    void initialisesABatchIntoVersionsAndKeepsRejectedRows() throws InterruptedException {
        long org = named("bos_org", "R4");
        long fileId = file(person("档四", "R004", "1", "d@x.cn", null), "RF004", org, date("2023-01-01"));
        long item = named("hsbs_standarditem", "基本工资R4");
        // The nanoTime value serves as the batch number; below it is also expected as the return
        // value and as the event key.
        long batch = System.nanoTime();
        long first = initRecord(batch, fileId, item, 0L, "2024-01-01", "2024-05-31");
        long second = initRecord(batch, fileId, item, 0L, "2024-06-01", "2999-12-31");
        // A related person with no file, with its own org, country and a freshly saved enabled
        // hcdm_stdscm, for a third row that has only relpersonid.
        DynamicObject rel = AdjFixture.newObj("hcdm_decadjrelperson");
        rel.set("empnumber", "NOFILE-" + batch);
        rel.set("org", org);
        rel.set("country", named("bd_country", "中国"));
        DynamicObject scm = AdjFixture.newObj("hcdm_stdscm");
        scm.set("number", "SCM" + batch);
        scm.set("status", "C");
        scm.set("enable", "1");
        rel.set("stdscm", AdjFixture.saveBo(scm));
        long relId = AdjFixture.save(rel);
        long noFile = initRecord(batch, 0L, item, relId, "2024-02-01", "2999-12-31");

        // Running the init batch returns the batch number as a string.
        assertEquals(String.valueOf(batch), service.saveTimeVersionForInit(batch));

        // The two file rows become two versions of one boid, and all three import rows are
        // removed. The file-less row instead yields one current-version record with initstatus
        // "2", and the batch is logged as an event of type "1".
        DynamicObject[] rows = versions(fileId, item);
        assertEquals(2, rows.length);
        assertEquals(date("2024-05-31"), rows[0].getDate("bsled"));
        assertEquals(date("2024-06-01"), rows[1].getDate("bsed"));
        assertEquals(rows[0].getLong("boid"), rows[1].getLong("boid"));
        assertTrue(!exists(first) && !exists(second) && !exists(noFile));
        DynamicObject[] noFileRows = new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,initstatus,status",
            new QFilter[] {new QFilter("relpersonid", "=", relId), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        assertEquals(1, noFileRows.length);
        assertEquals("2", noFileRows[0].getString("initstatus"));
        DynamicObject event = new SWCDataServiceHelper("hcdm_salaryadjevent").queryOne("eventtype",
            new QFilter[] {new QFilter("event", "=", String.valueOf(batch))});
        assertEquals("1", event.getString("eventtype"));

        // A second batch whose file row starts 2024-03-01, inside the stored
        // 2024-01-01..2024-05-31 version.
        long again = batch + 1;
        long overlapping = initRecord(again, fileId, item, 0L, "2024-03-01", "2999-12-31");
        // Clearing the id makes the next save create a second related person. It points at another
        // version of the same scheme: same boid, different id.
        rel.set("id", null);
        rel.set("stdscm", new SWCDataServiceHelper("hcdm_stdscm").queryOne("id", new QFilter[] {
            new QFilter("boid", "=", rel.getLong("stdscm.id")), new QFilter("id", "!=", rel.getLong("stdscm.id"))}));
        long overlappingNoFile = initRecord(again, 0L, item, AdjFixture.save(rel), "2024-06-01", "2999-12-31");
        service.saveTimeVersionForInit(again);

        assertTrue(exists(overlapping));
        assertTrue(exists(overlappingNoFile));
        // The counts are unchanged (two versions for the file, one without a file), and both rows
        // of this batch still exist, so neither was applied.
        assertEquals(2, versions(fileId, item).length);
        assertEquals(1, versions(0L, item).length);

        // Three single-row batches for a new item, run in the order 2024-07-01.., then
        // 2024-01-01..2024-03-31, then 2023-06-01..2023-09-30. Each span lies earlier than
        // everything already stored.
        long later = named("hsbs_standarditem", "津贴R4");
        for (String[] span : new String[][] {{"2024-07-01", "2999-12-31"}, {"2024-01-01", "2024-03-31"},
            {"2023-06-01", "2023-09-30"}}) {
            initRecord(++again, 0L, later, relId, span[0], span[1]);
            service.saveTimeVersionForInit(again);
        }
        // Five versions: the three spans plus disabled fillers between them. After
        // 2023-06-01..2023-09-30 a disabled version ends 2023-12-31, the day before the enabled
        // 2024-01-01 span.
        DynamicObject[] spans = versions(0L, later);
        assertEquals(5, spans.length);
        assertEquals(date("2023-12-31"), spans[1].getDate("bsled"));
        assertEquals("0", spans[1].getString("enable"));
        assertEquals(date("2024-01-01"), spans[2].getDate("bsed"));
        assertEquals("1", spans[2].getString("enable"));
    }

    @Test
    void endingAnEventMarksItDoneAndPushesItsSyncRecords() throws InterruptedException {
        // The key starts with the event type followed by "&" and is longer than 30 characters.
        String key = service.beginEvent("3");
        assertTrue(key.startsWith("3&") && key.length() > 30, key);
        List<DynamicObject> events = new ArrayList<>();
        // genEventDyn appends exactly one unsaved event to the passed list and returns its id. The
        // event starts with needrepush and eventstatus "0", and the test saves it itself.
        long eventId = service.genEventDyn(key, events, "3", null);
        assertEquals(1, events.size());
        assertEquals("0", events.get(0).getString("needrepush"));
        assertEquals("0", events.get(0).getString("eventstatus"));
        assertEquals(eventId, events.get(0).getLong("id"));
        new SWCDataServiceHelper("hcdm_salaryadjevent").save(events.toArray(new DynamicObject[0]));
        // A sync header in status "9" with one detail row for a deployed employee, linked to the
        // event, for endEvent to push on.
        DynamicObject sync = AdjFixture.newObj("hcdm_adjsalsyn");
        sync.set("salaryadjevent", eventId);
        sync.set("syncstrategy", "1");
        sync.set("synstatus", "9");
        sync.set("batchnumber", "PUSH-" + eventId);
        long syncId = AdjFixture.save(sync);
        DynamicObject detail = AdjFixture.newObj("hcdm_adjsalsyndetail");
        detail.set("adjsalsyn", syncId);
        detail.set("syntype", "0");
        detail.set("status", "9");
        detail.set("bizdatacode", "BD-" + eventId);
        detail.set("bizitem", named("hsbs_bizitem", "BI-" + eventId));
        DynamicObject depEmp = AdjFixture.newObj("hrpi_depemp");
        depEmp.set("employee", person("档五", "R005", "1", "e@x.cn", null)[1]);
        detail.set("depemp", AdjFixture.save(depEmp));
        detail.set("amount", new BigDecimal("800"));
        detail.set("bsed", date("2024-01-01"));
        detail.set("bsled", date("2999-12-31"));
        AdjFixture.save(detail);

        service.endEvent(Collections.singletonList(key));

        assertEquals("1", new SWCDataServiceHelper("hcdm_salaryadjevent").queryOne("eventstatus", eventId)
            .getString("eventstatus"));
        QFilter received = new QFilter("bizdatacode", "=", "BD-" + eventId);
        SWCDataServiceHelper syncs = new SWCDataServiceHelper("hcdm_adjsalsyn");
        // The push is checked by polling: up to 100 tries 100 ms apart, about 10 s, until the
        // receiving table holds the business-data code and the header has left status "9".
        for (int i = 0; i < 100 && (!new SWCDataServiceHelper("hsas_bizdatarecv").isExists(received)
            || "9".equals(syncs.queryOne("synstatus", syncId).getString("synstatus"))); i++) {
            Thread.sleep(100);
        }
        assertTrue(new SWCDataServiceHelper("hsas_bizdatarecv").isExists(received));
        assertEquals("1", syncs.queryOne("synstatus", syncId).getString("synstatus"));
    }

    /** A file with item records 2024-01-01..2024-06-30 (amount 1) and 2024-07-01.. (amount 2). */
    private long[] fileWithTwoVersions(String tag) {
        long fileId = file(person("档" + tag, tag, "1", "v@x.cn", null), "RF" + tag, named("bos_org", tag),
            date("2023-01-01"));
        long item = named("hsbs_standarditem", "项目" + tag);
        service.saveTimeVersionForBill(Collections.singletonList(entity(fileId, AdjAttributionType.DECATTRTYPE,
            record(item, "2024-01-01", "2999-12-31", "1"))), new DecAdjSalaryEvent("e-" + System.nanoTime()));
        service.saveTimeVersionForBill(Collections.singletonList(entity(fileId, AdjAttributionType.DECATTRTYPE,
            record(item, "2024-07-01", "2999-12-31", "2"))), new DecAdjSalaryEvent("e-" + System.nanoTime()));
        return new long[] {fileId, item};
    }

    /**
     * assertEquals on BigDecimal uses equals, which compares scale. Stripping trailing zeros makes
     * a stored 2.00 equal BigDecimal.valueOf(2).
     */
    private static BigDecimal amountOf(DynamicObject rec) {
        return rec.getBigDecimal("amount").stripTrailingZeros();
    }

    @Test
    void findsLatestDatedAndCurrentRecordVersions() {
        long[] fi = fileWithTwoVersions("V01");
        long fileId = fi[0];
        long item = fi[1];
        Map<Long, Set<Long>> query = Collections.singletonMap(fileId, Collections.singleton(item));

        // The latest version has amount 2. For the date 2024-08-01, which lies in the amount-2
        // span, the by-bsed lookup is expected to return the amount-1 record.
        assertEquals(BigDecimal.valueOf(2), amountOf(service.getLatestDecAdjSalary(query).get(fileId).get(item)));
        Map<Long, Map<Long, Pair<Long, Date>>> byDate = Collections.singletonMap(fileId,
            Collections.singletonMap(item, new Pair<>(1L, date("2024-08-01"))));
        assertEquals(BigDecimal.ONE, amountOf(service.getLatestDecAdjSalaryByBsed(byDate, null).get(fileId).get(item)));
        // The current-date lookup with null filters returns one record for the file: the amount-2
        // one.
        List<DynamicObject> today = service.getCurDateItemVersion(Collections.singletonList(fileId), null, null).get(fileId);
        assertEquals(1, today.size());
        assertEquals(BigDecimal.valueOf(2), amountOf(today.get(0)));
        // getAllDateVersion gives one map per effective date: two here, with 2024-07-01 first. The
        // file has one item boid.
        List<Map<Date, List<DynamicObject>>> dated = service.getAllDateVersion(fileId, false, null);
        assertEquals(2, dated.size());
        assertTrue(dated.get(0).containsKey(date("2024-07-01")));
        assertEquals(1, service.getAllItemBOId(Collections.singletonList(fileId)).size());
    }

    @Test
    void givesTheLatestEffectiveDatesIgnoringDeletedRecords() {
        long[] fi = fileWithTwoVersions("V02");
        long fileId = fi[0];
        long item = fi[1];
        // A later record with datastatus "-2" must not move the maximum start date past
        // 2024-07-01.
        DynamicObject deleted = record(item, "2025-01-01", "2999-12-31", "9");
        deleted.set("salaryadjfile", fileId);
        deleted.set("datastatus", "-2");
        AdjFixture.save(deleted);
        long otherItem = named("hsbs_standarditem", "项目V02b");
        Map<Long, Set<Long>> items = Collections.singletonMap(fileId, new HashSet<>(Arrays.asList(item, otherItem)));

        assertEquals(date("2024-07-01"), service.getMaxBsedOfRecordForDecType(Collections.singletonList(fileId)).get(fileId));
        Map<Long, Date> perItem = service.getMaxBsedOfRecordForAdjType(items).get(fileId);
        assertEquals(date("2024-07-01"), perItem.get(item));
        // An item without records, and an unknown file such as -1, fall back to
        // SWCBaseUtils.getMinEffectDate().
        assertEquals(SWCBaseUtils.getMinEffectDate(), perItem.get(otherItem));
        assertEquals(SWCBaseUtils.getMinEffectDate(),
            service.getMaxBsedOfRecordForDecType(Collections.singletonList(-1L)).get(-1L));

        DynamicObject[] rows = versions(fileId, item);
        // Copies the second version without its id, moves its start to 2024-10-01 and disables it.
        // Saving it as a time version gives getMaxDisableDate a disabled version to report for the
        // boid.
        DynamicObject cut = AdjFixture.newObj("hcdm_salaryadjrecord");
        SWCHisBaseDataHelper.transferDynamicObject(rows[1], cut, Collections.singleton("id"), null);
        cut.set("bsed", date("2024-10-01"));
        cut.set("enable", "0");
        BaseDataHisHelper.saveTimeVersion(new DynamicObject[] {cut}, true, 0L);
        DynamicObject maxDisabled = service.getMaxDisableDate("hcdm_salaryadjrecord",
            Collections.singletonList(rows[0].getLong("boid"))).get(rows[0].getLong("boid"));
        assertEquals(date("2024-10-01"), maxDisabled.getDate("bsed"));
    }

    private static AdjFileMatchParam match(long fileId, String bsed, String bsled) {
        AdjFileMatchParam param = new AdjFileMatchParam();
        param.setAdjFileBoId(fileId);
        param.setBsed(date(bsed));
        param.setBsled(date(bsled));
        // The union id joins the file id and both date strings with "&", so equal parameters get
        // the same key; results are looked up by it.
        param.setUnionId(fileId + "&" + bsed + "&" + bsled);
        return param;
    }

    @Test
    void matchesFileVersionsToDateRanges() {
        long fileId = file(person("档六", "R006", "1", "f@x.cn", null), "RF006", named("bos_org", "R6"),
            date("2024-01-01"));
        // Splits the file's time line: a disabled version from 2024-07-01 leaves the enabled one
        // ending 2024-06-30.
        DynamicObject disabled = AdjFixture.load("hcdm_adjfileinfo", fileId);
        DynamicObject version = AdjFixture.newObj("hcdm_adjfileinfo");
        SWCHisBaseDataHelper.transferDynamicObject(disabled, version, Collections.singleton("id"), null);
        version.set("bsed", date("2024-07-01"));
        version.set("enable", "0");
        BaseDataHisHelper.saveTimeVersion(new DynamicObject[] {version}, true, 0L);
        // Five cases: inside the enabled span; reaching into the disabled span; before the file;
        // wholly inside the disabled span; and unknown file -5, which gets no entry, so the result
        // has 4.
        List<AdjFileMatchParam> params = Arrays.asList(match(fileId, "2024-02-01", "2024-03-01"),
            match(fileId, "2024-02-01", "2999-12-31"), match(fileId, "2023-01-01", "2023-12-31"),
            match(fileId, "2024-08-01", "2999-12-31"), match(-5L, "2024-02-01", "2024-03-01"));

        Map<String, AdjfileMatchResult> result = service.batchMatchEffectiveAdjfileVersion(params);

        DynamicObject matched = result.get(params.get(0).getUnionId()).getAdjfileVersion();
        assertEquals(date("2024-06-30"), matched.getDate("bsled"));
        assertEquals(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE, result.get(params.get(1).getUnionId()).getAdjfileNotFoundErrorEnum());
        assertEquals(AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE, result.get(params.get(2).getUnionId()).getAdjfileNotFoundErrorEnum());
        assertEquals(AdjfileNotFoundErrorEnum.BSED_NOTMATCH_FILE, result.get(params.get(3).getUnionId()).getAdjfileNotFoundErrorEnum());
        assertEquals(4, result.size());
        // The file disabled within 2024-06-01..2024-07-15 is listed. The filter ignores other
        // files present in the shared data.
        assertEquals(Collections.singletonList(fileId),
            service.queryExistBoOfVersionDisabledInBsed(date("2024-06-01"), date("2024-07-15")).stream()
                .filter(id -> id == fileId).collect(Collectors.toList()));
        // Two parameters with the same union id make the batch match throw.
        assertThrows(KDBizException.class, () -> service.batchMatchEffectiveAdjfileVersion(
            Arrays.asList(match(fileId, "2024-02-01", "2024-03-01"), match(fileId, "2024-02-01", "2024-03-01"))));
    }

    @Test
    void looksUpEmploymentOfFilesAndSavesRecordsThroughTheDomainServices() {
        long org = named("bos_org", "R7");
        long workplace = named("hbss_workplace", "深圳");
        long dept = named("haos_adminorghr", "部门R7");
        long[] p = person("档七", "R007", "1", "g@x.cn", null);
        // An employment relation with workplace and department exists for the first file only. The
        // second file therefore has no workplace or department and is reported as not available.
        DynamicObject rel = AdjFixture.newObj("hrpi_empposorgrel");
        rel.set("person", p[0]);
        rel.set("workplace", workplace);
        rel.set("adminorg", dept);
        rel.set("datastatus", "1");
        long relId = AdjFixture.save(rel);
        DynamicObject fileObj = AdjFixture.load("hcdm_adjfileinfo", file(p, "RF007", org, date("2024-01-01")));
        fileObj.set("empposorgrel", relId);
        long fileId = AdjFixture.save(fileObj);
        long bare = file(person("档八", "R008", "1", "h@x.cn", null), "RF008", org, date("2024-01-01"));
        Set<Long> files = new HashSet<>(Arrays.asList(fileId, bare));

        assertEquals(Collections.singletonMap(fileId, workplace), service.getWorkplaceByFile(files));
        assertEquals(Collections.singletonMap(fileId, dept), service.getDepartmentByFile(files));
        assertEquals(Boolean.TRUE, service.checkEmpposorgrelAvailable(files).get(fileId));
        assertEquals(Boolean.FALSE, service.checkEmpposorgrelAvailable(files).get(bare));
        // Setting datastatus "-1" on the relation turns the availability check false.
        rel.set("datastatus", "-1");
        AdjFixture.save(rel);
        assertEquals(Boolean.FALSE, service.checkEmpposorgrelAvailable(files).get(fileId));
        assertEquals("RF007", service.queryAdjFileByPersonId("id,number", p[0]).getString("number"));

        AdjFileDomainService domain = DomainFactory.getInstance(AdjFileDomainService.class);
        // Domain service path: a blank decided record is filled in here and saved with 123 as the
        // second argument. It comes back from the query with status "C".
        DynamicObject rec = domain.generateEmptyDecideAdjSalary();
        rec.set("salaryadjfile", fileId);
        rec.set("standarditem", named("hsbs_standarditem", "项目R7"));
        rec.set("bsed", date("2024-02-01"));
        rec.set("bsled", date("2999-12-31"));
        rec.set("enable", "1");
        OperationResult saved = domain.saveItemDataByOperate(Collections.singletonList(rec), 123L);
        assertTrue(saved.isSuccess());
        DynamicObject[] stored = domain.queryDecideAdjSalaryObj(Collections.singletonList(fileId), true);
        assertEquals(1, stored.length);
        assertEquals("C", stored[0].getString("status"));
        // genRelPersonPkId returns as many ids as requested.
        assertEquals(2, domain.genRelPersonPkId(2).length);
    }
}
