/*
 * Runs DecAdjApprBillTask on a saved bill and its adjustment persons, then checks the rows the
 * task leaves in the database: person sync status, salary adjustment records, sync logs and
 * adjustment events. Each test builds its data through AdjApprFixture. It then runs the task on
 * the async push pool as user 42 and waits for it to end, so the assertions read finished writes.
 * The failing case registers a throwing extension plugin, and the after-each hook removes it so it
 * cannot reach a later test.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprSyncAdjFileExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.BeforeSynDecRecordEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

class DecAdjApprBillTaskTest {
    /**
     * Reader for the persons table. The tests reload rows by primary key to see the sync status
     * the task wrote.
     */
    private static final SWCDataServiceHelper PERSONS = new SWCDataServiceHelper("hcdm_adjapprperson");

    @BeforeAll
    static void mapping() {
        // Fixture setup that runs once for the whole class, before any bill is built.
        AdjApprFixture.recordMapping();
    }

    @AfterEach
    void unregister() {
        // Without this, the throwing plugin from the failing test would stay registered and break
        // the sync in the tests that run after it.
        HRPlugInProxyFactory.unregisterAll(IDecAdjApprSyncAdjFileExtPlugin.class);
    }

    private static void runAsOperation(DynamicObject bill) throws Exception {
        // The task gets its own copy of the current request context with user id 42. get() waits
        // for the task to end, so the assertions below see its writes and a crash inside it
        // surfaces in the test.
        RequestContext ctx = RequestContext.get().copy();
        ctx.setCurrUserId(42L);
        SWCThreadPoolFactory.getAsyncPushThreadpool()
            .submit(new DecAdjApprBillTask(new DynamicObject[] {bill}, "1", ctx)).get();
    }

    private static DynamicObject[] logs(DynamicObject bill) {
        // Sync log rows are matched to the bill through applybillid. Both tests expect exactly one
        // log row per run.
        return new SWCDataServiceHelper("hcdm_syncadjfilelog").query("id,issuccess,applybilltype,operation,errormsg",
            new QFilter[] {new QFilter("applybillid", "=", bill.getPkValue())});
    }

    @Test
    void syncsConfirmedPersonsToSalaryRecordsAndEndsTheEvent() throws Exception {
        DynamicObject item = AdjApprFixture.item("I1");
        DynamicObject bill = AdjApprFixture.bill("B-1", AdjApprFixture.reason("2"));
        DynamicObject[] file = AdjApprFixture.adjFile("F1");
        DynamicObject confirmed = AdjApprFixture.person(bill, file, "1", "0", item, new BigDecimal("1000"));
        DynamicObject unconfirmed = AdjApprFixture.person(bill, AdjApprFixture.adjFile("F2"), "0", "0", item,
            new BigDecimal("500"));

        runAsOperation(bill);

        // Only the person built with "1" as its third fixture argument is expected to reach
        // synstatus "1". The other person keeps "0" and gets no record.
        assertEquals("1", PERSONS.queryOne(confirmed.getPkValue()).getString("synstatus"));
        assertEquals("0", PERSONS.queryOne(unconfirmed.getPkValue()).getString("synstatus"));
        // Only current-version records of this person's file are read, so an older record version
        // of the same file would not be counted.
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query(
            "id,amount,datasource,bussinessid,salaryadjrsn.id,salaryadjfilevid.id",
            new QFilter[] {new QFilter("salaryadjfile", "=", file[0].getPkValue()),
                new QFilter("iscurrentversion", "=", true)});
        assertEquals(1, records.length);
        assertEquals(0, new BigDecimal("1000").compareTo(records[0].getBigDecimal("amount")));
        assertEquals("3", records[0].getString("datasource"));
        assertEquals(bill.getLong("id"), records[0].getLong("bussinessid"));
        assertEquals(bill.getLong("salaryadjrsn.id"), records[0].getLong("salaryadjrsn.id"));
        // The second element returned by adjFile is expected as the record's file version
        // reference, while the first element is the file itself.
        assertEquals(file[1].getLong("id"), records[0].getLong("salaryadjfilevid.id"));
        DynamicObject[] logs = logs(bill);
        assertEquals(1, logs.length);
        assertEquals("1", logs[0].getString("issuccess"));
        // applybilltype follows the bill's reason code: reason "2" here gives "2", and reason "1"
        // in the failing test gives "1".
        assertEquals("2", logs[0].getString("applybilltype"));
        assertEquals("1", logs[0].getString("operation"));
        // Events are matched by eventtype "3" alone, so this count of one holds only while no
        // other test leaves an event of that type.
        DynamicObject[] events = new SWCDataServiceHelper("hcdm_salaryadjevent").query("id,eventstatus",
            new QFilter[] {new QFilter("eventtype", "=", "3")});
        assertEquals(1, events.length);
        assertEquals("1", events[0].getString("eventstatus"));
    }

    @Test
    void failingSyncMarksRowsFailedAndLogsTheCutError() throws Exception {
        HRPlugInProxyFactory.register(IDecAdjApprSyncAdjFileExtPlugin.class, new IDecAdjApprSyncAdjFileExtPlugin() {
            @Override
            public void beforeSynDecRecord(BeforeSynDecRecordEvent event) {
                // The 300-character message makes the logged error longer than the log keeps.
                throw new IllegalStateException(StringUtils.repeat("x", 300));
            }
        });
        DynamicObject bill = AdjApprFixture.bill("B-2", AdjApprFixture.reason("1"));
        DynamicObject[] file = AdjApprFixture.adjFile("F3");
        DynamicObject person = AdjApprFixture.person(bill, file, "1", "2", AdjApprFixture.item("I2"),
            new BigDecimal("800"));

        runAsOperation(bill);

        assertEquals("2", PERSONS.queryOne(person.getPkValue()).getString("synstatus"));
        assertEquals(0, new SWCDataServiceHelper("hcdm_salaryadjrecord")
            .count(new QFilter[] {new QFilter("salaryadjfile", "=", file[0].getPkValue())}));
        DynamicObject[] logs = logs(bill);
        assertEquals(1, logs.length);
        assertEquals("0", logs[0].getString("issuccess"));
        assertEquals("1", logs[0].getString("applybilltype"));
        // The stored text is the exception's string form, "java.lang.IllegalStateException: " (33
        // characters) plus 300 x's, which is 333 characters. It is cut to its first 255.
        assertEquals(255, logs[0].getString("errormsg").length());
        assertTrue(logs[0].getString("errormsg").startsWith("java.lang.IllegalStateException: xxx"));
    }
}
