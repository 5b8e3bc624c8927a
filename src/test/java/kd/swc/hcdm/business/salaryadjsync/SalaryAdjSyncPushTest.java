/*
 * Covers the push side of SalaryAdjSyncFacade, which delivers sync details into hsas_bizdata rows.
 * It covers the pushAdjSalSynRecord API by batch numbers or org numbers, and holding back an
 * employee whose earlier batch is unfinished. It also covers the order of delete, expire and add
 * details, splitting large pushes only between records, and the automatic repush of a refused
 * detail. Some outcomes arrive asynchronously, so tests poll detail and record status instead of
 * reading it once.
 */
package kd.swc.hcdm.business.salaryadjsync;

import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.detailsOf;
import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.load;
import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.syncOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class SalaryAdjSyncPushTest {

    @BeforeEach
    void enable() {
        SyncFixture.param("enablerange", "1");
    }

    /**
     * Returns the hsas_bizdata row with the given bizdatacode, or null when there is none. Callers
     * pass a record id or the code set on a detail.
     */
    private static DynamicObject held(Object code) {
        DynamicObject[] rows = new SWCDataServiceHelper("hsas_bizdata")
            .query(new QFilter[] {new QFilter("bizdatacode", "=", String.valueOf(code))});
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * Reloads the detail every 50 ms, at most 300 times (about 15 seconds), until its status
     * equals to; otherwise it fails the test.
     */
    private static DynamicObject waitForStatus(DynamicObject detail, String to) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            DynamicObject now = load("hcdm_adjsalsyndetail", detail.getPkValue());
            if (to.equals(now.getString("status"))) {
                return now;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the push did not reach the detail");
    }

    @Test
    void pushApiSendsTheGeneratedDetailToTheSalaryApplication() throws InterruptedException {
        SyncFixture f = SyncFixture.person("G2-1");
        f.template("1");
        DynamicObject event = SyncFixture.event("EV-G2-1", "3", "1");
        DynamicObject rec = f.record(event, "800", "2024-01-01", "2999-12-31");
        SalaryAdjSyncFacade.generateSyncData(event.getPkValue());
        DynamicObject sync = syncOf(event);
        String batchNumber = sync.getString("batchnumber");
        Map<String, Object> args = new HashMap<>();
        // pushWay BT takes batchNumbers. The unknown number is named in the message, while the
        // call still succeeds with only the found batch as data.
        args.put("pushWay", "BT");
        args.put("batchNumbers", Arrays.asList(batchNumber, "NO-SUCH-BATCH"));

        Map<String, Object> res = SalaryAdjSyncFacade.pushAdjSalSynRecord(args);

        assertEquals(Boolean.TRUE, res.get("success"));
        assertEquals(Collections.singletonList(batchNumber), res.get("data"));
        assertTrue(String.valueOf(res.get("message")).contains("NO-SUCH-BATCH"));
        // Once the detail reaches status 3, the bizdata row carries this batch, the employee, the
        // biz item and the value 800.
        DynamicObject detail = waitForStatus(detailsOf(sync)[0], "3");
        assertEquals("3", detail.getString("status"));
        DynamicObject held = held(rec.getPkValue());
        assertEquals(batchNumber, held.getString("batchnumber"));
        assertEquals(f.employee.getPkValue(), held.getLong("employee"));
        assertEquals(f.bizItem.getPkValue(), held.getLong("bizitem"));
        assertEquals("800.00", held.getBigDecimal("value").setScale(2).toPlainString());
        // The record's synstatus reaches 1 on its own schedule, so it is polled as well, up to 100
        // times at 50 ms.
        for (int i = 0; i < 100 && !"1".equals(load("hcdm_adjsalsyn", sync.getPkValue()).getString("synstatus")); i++) {
            Thread.sleep(50);
        }
        DynamicObject pushed = load("hcdm_adjsalsyn", sync.getPkValue());
        assertEquals("1", pushed.getString("synstatus"));
        assertEquals(1, pushed.getInt("successnum"));
        assertEquals(0, pushed.getInt("failnum"));
    }

    @Test
    void pushApiRejectsMissingParametersAndNamesUnknownOnes() {
        // An empty map fails, and so does BT without batchNumbers. BU with an unknown org still
        // succeeds, with empty data and the org named in the message.
        assertEquals(Boolean.FALSE, SalaryAdjSyncFacade.pushAdjSalSynRecord(new HashMap<>()).get("success"));
        Map<String, Object> noBatches = new HashMap<>();
        noBatches.put("pushWay", "BT");
        assertEquals(Boolean.FALSE, SalaryAdjSyncFacade.pushAdjSalSynRecord(noBatches).get("success"));

        Map<String, Object> unknownOrg = new HashMap<>();
        unknownOrg.put("pushWay", "BU");
        unknownOrg.put("orgs", Collections.singletonList("NO-ORG"));
        Map<String, Object> res = SalaryAdjSyncFacade.pushAdjSalSynRecord(unknownOrg);
        assertEquals(Boolean.TRUE, res.get("success"));
        assertTrue(((List<?>) res.get("data")).isEmpty());
        assertTrue(String.valueOf(res.get("message")).contains("NO-ORG"));
    }

    @Test
    void detailOfAnEmployeeWithAnUnfinishedEarlierBatchIsHeldBack() {
        SyncFixture m = SyncFixture.person("G2-M");
        SyncFixture n = SyncFixture.person("G2-N");
        // n takes m's org and country, so both employees' details sit under the same org and
        // country.
        n.org = m.org;
        n.country = m.country;
        DynamicObject earlierEvent = SyncFixture.event("EV-G2-0", "3", "0");
        // m's earlier batch BATCH-G2-0 holds a detail in status 1, which makes it unfinished.
        DynamicObject earlier = m.sync(earlierEvent, "BATCH-G2-0", "1");
        m.detail(earlier, "1", "1", "G2-OLD", "10");
        DynamicObject event = SyncFixture.event("EV-G2-2", "3", "1");
        DynamicObject sync = m.sync(event, "BATCH-G2-2", "1");
        DynamicObject blocked = m.detail(sync, "1", "9", "G2-M1", "100");
        DynamicObject free = n.detail(sync, "1", "9", "G2-N1", "200");

        // m's new detail fails with 1002 and a message naming BATCH-G2-0, and no bizdata row is
        // written for it. n's detail reaches status 3, so the record ends with one success and one
        // failure.
        SalaryAdjSyncFacade.triggerPushSyncData(Collections.singleton(event.getPkValue()));

        DynamicObject b = load("hcdm_adjsalsyndetail", blocked.getPkValue());
        assertEquals("1", b.getString("status"));
        assertEquals("1002", b.getString("errormsg"));
        assertTrue(b.getString("errormessage").contains("BATCH-G2-0"));
        assertEquals("3", load("hcdm_adjsalsyndetail", free.getPkValue()).getString("status"));
        assertEquals(null, held("G2-M1"));
        DynamicObject pushed = load("hcdm_adjsalsyn", sync.getPkValue());
        assertEquals("1", pushed.getString("synstatus"));
        assertEquals(1, pushed.getInt("successnum"));
        assertEquals(1, pushed.getInt("failnum"));
    }

    @Test
    void deletesAndExpiriesArePushedBeforeAddsAndRefusedRecordsFail() {
        SyncFixture f = SyncFixture.person("G2-3");
        DynamicObject event = SyncFixture.event("EV-G2-3", "3", "1");
        // The first batch puts R1 at 100 and R2 at 200 into hsas_bizdata before the second batch
        // is built.
        DynamicObject first = f.sync(event, "BATCH-G2-3A", "1");
        f.detail(first, "1", "9", "G2-R1", "100");
        f.detail(first, "1", "9", "G2-R2", "200");
        SalaryAdjSyncFacade.triggerPushSyncData(Collections.singleton(event.getPkValue()));
        // In the second batch, syntype 1 adds R1 at 150, 0 deletes R1 and R9 (R9 was never
        // pushed), and 2 expires R2 at 2024-12-31.
        DynamicObject second = f.sync(event, "BATCH-G2-3B", "1,2,0");
        DynamicObject add = f.detail(second, "1", "9", "G2-R1", "150");
        DynamicObject del = f.detail(second, "0", "9", "G2-R1", null);
        DynamicObject delMissing = f.detail(second, "0", "9", "G2-R9", null);
        DynamicObject expire = f.detail(second, "2", "9", "G2-R2", null);
        expire.set("bsled", SyncFixture.date("2024-12-31"));
        new SWCDataServiceHelper("hcdm_adjsalsyndetail").saveOne(expire);

        // The delete of R1 goes before its add, so R1 ends at 150 instead of being removed. The
        // delete of R9 finds nothing and fails with BIZDATA_NOT_FOUND, giving 3 successes and 1
        // failure.
        SalaryAdjSyncFacade.pushSyncData(Collections.singletonList((Long) second.getPkValue()));

        assertEquals("3", load("hcdm_adjsalsyndetail", del.getPkValue()).getString("status"));
        assertEquals("3", load("hcdm_adjsalsyndetail", add.getPkValue()).getString("status"));
        assertEquals("150.00", held("G2-R1").getBigDecimal("value").setScale(2).toPlainString());
        assertEquals("3", load("hcdm_adjsalsyndetail", expire.getPkValue()).getString("status"));
        assertEquals(SyncFixture.date("2024-12-31"), held("G2-R2").getDate("bsled"));
        DynamicObject missing = load("hcdm_adjsalsyndetail", delMissing.getPkValue());
        assertEquals("1", missing.getString("status"));
        assertEquals("BIZDATA_NOT_FOUND", missing.getString("errormsg"));
        DynamicObject pushed = load("hcdm_adjsalsyn", second.getPkValue());
        assertEquals(3, pushed.getInt("successnum"));
        assertEquals(1, pushed.getInt("failnum"));
    }

    @Test
    void largePushIsSplitOnlyBetweenRecords() {
        SyncFixture f = SyncFixture.person("G2-4");
        DynamicObject event = SyncFixture.event("EV-G2-4", "3", "1");
        DynamicObject sync = f.sync(event, "BATCH-G2-4", "0");
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        DynamicObject[] details = new DynamicObject[1003];
        for (int i = 0; i < details.length; i++) {
            // Details 0 to 998 each get their own record boid, 1 to 999. Details 999 to 1001 share
            // boid 5000, and detail 1002 gets boid 6000.
            long boId = i < 999 ? i + 1 : i < 1002 ? 5000L : 6000L;
            DynamicObject d = helper.generateEmptyDynamicObject();
            d.set("adjsalsyn", sync.getPkValue());
            d.set("batchnumber", "BATCH-G2-4");
            d.set("syntype", "0");
            d.set("status", "9");
            d.set("bizitem", f.bizItem);
            d.set("employee", f.employee);
            d.set("bizdatacode", "G2-4-" + i);
            d.set("salaryadjrecordboid", boId);
            details[i] = d;
        }
        helper.save(details);

        // The asserts expect exactly two calls. Details 0 to 1001 go in one call, which keeps all
        // three details of record 5000 together, and detail 1002 goes in the second call.
        SalaryAdjSyncFacade.pushSyncData((Long) sync.getPkValue(), null);

        Map<String, Long> callOf = new HashMap<>();
        // Each received row keeps the callid that delivered it, gathered here by bizdatacode.
        for (DynamicObject row : new SWCDataServiceHelper("hsas_bizdatarecv")
            .query(new QFilter[] {new QFilter("batchnumber", "=", "BATCH-G2-4")})) {
            callOf.put(row.getString("bizdatacode"), row.getLong("callid"));
        }
        assertEquals(1003, callOf.size());
        assertEquals(2, new java.util.HashSet<>(callOf.values()).size());
        assertEquals(callOf.get("G2-4-999"), callOf.get("G2-4-1001"));
        assertEquals(callOf.get("G2-4-0"), callOf.get("G2-4-1001"));
        assertFalse(callOf.get("G2-4-1001").equals(callOf.get("G2-4-1002")));
    }

    @Test
    void refusedDetailIsPushedAgainByItselfOnceTheCauseIsGone() throws InterruptedException {
        SyncFixture f = SyncFixture.person("G2-5");
        f.template("1");
        // The event is saved with needrepush 1. Later, no further push call is made after the
        // cause is removed; the test only waits.
        DynamicObject event = SyncFixture.save("hcdm_salaryadjevent", "event", "EV-G2-5", "eventtype", "3",
            "eventstatus", "1", "needrepush", "1");
        DynamicObject rec = f.record(event, "700", "2024-01-01", "2999-12-31");
        SalaryAdjSyncFacade.generateSyncData(event.getPkValue());
        DynamicObject sync = syncOf(event);
        // An older bizdata row with the record's code makes the push refuse the detail with
        // BIZDATA_EXISTS, after one sync attempt.
        DynamicObject stale = SyncFixture.save("hsas_bizdata", "bizdatacode", String.valueOf(rec.getPkValue()),
            "batchnumber", "OLDER", "status", "1");

        SalaryAdjSyncFacade.pushSyncData(Collections.singletonList((Long) sync.getPkValue()));

        DynamicObject refused = detailsOf(sync)[0];
        assertEquals("1", refused.getString("status"));
        assertEquals("BIZDATA_EXISTS", refused.getString("errormsg"));
        assertEquals(1, load("hcdm_adjsalsyn", sync.getPkValue()).getInt("syntimes"));
        // Deleting the stale row removes the cause. The detail then reaches status 3, and the
        // bizdata row carries this batch.
        new SWCDataServiceHelper("hsas_bizdata").deleteOne(stale.getPkValue());
        DynamicObject retried = waitForStatus(refused, "3");
        assertEquals("3", retried.getString("status"));
        assertEquals(sync.getString("batchnumber"), held(rec.getPkValue()).getString("batchnumber"));
    }
}
