/*
 * Drives CandSetSalApplySyncFileTask end to end. Applications of entity APPL are built through
 * CandSetSalFixture, then a prepare task and a sync task that share one CandSetSalApplySyncConfig
 * run on two threads. The tests reload each application's person row to read syncfilestatus and
 * its linked salary adjustment file. They also read hcdm_syncadjfilelog rows, filtered by
 * applybillid, to check the success flag, error code and message. One test starts the sync task
 * while prepare is still running; the other starts it only after prepare has ended.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class CandSetSalApplySyncFileTaskTest {

    private static final String APPL = "hcdm_candsetsalappl";

    /**
     * Builds and saves an application in status C whose person row has synchstatus 30, an
     * effective date and a standard scheme. When asked, it also gets a saved depemp linked to a
     * saved employee with an employee number. Names are prefixed so the records of different tests
     * stay apart.
     */
    private static DynamicObject confirmedApplication(String name, boolean withDepEmp) {
        DynamicObject appl = application(APPL, onbrdinfo(candidate(name), 0L, "3"), "C");
        appl.set("org", named("bos_org", name + "-ORG"));
        appl.set("country", named("bd_country", name + "-C"));
        DynamicObject person = person(appl);
        person.set("synchstatus", "30");
        person.set("setsalaryeffdt", date("2024-05-01"));
        person.set("stdscmvid", named("hcdm_stdscm", name + "-SCM"));
        if (withDepEmp) {
            DynamicObject employee = named("hrpi_employee", name + "-EMP");
            employee.set("empnumber", name + "-E001");
            DynamicObject depEmp = named("hrpi_depemp", name + "-DE");
            depEmp.set("employee", save(employee));
            person.set("depemp", save(depEmp));
        }
        return save(appl);
    }

    /**
     * Both tasks share conf, which is how the sync task sees what prepare produced. With
     * concurrently false, the sync thread starts only after prepare has joined. The sync thread
     * gets 90 seconds, and the test fails if it is still running.
     */
    private static void runAsStarted(List<Long> applIds, boolean concurrently) throws InterruptedException {
        CandSetSalApplySyncConfig conf = new CandSetSalApplySyncConfig(applIds, "1");
        conf.setPageSize(100);
        Thread prepare = new Thread(new CandSetSalApplySyncFileTask(RequestContext.get(), conf,
            CandSetSalApplySyncFileTask.ACTION_PREPAREDATA));
        Thread sync = new Thread(new CandSetSalApplySyncFileTask(RequestContext.get(), conf,
            CandSetSalApplySyncFileTask.ACTION_SYNCDATA));
        prepare.start();
        if (!concurrently) {
            prepare.join();
        }
        sync.start();
        prepare.join();
        sync.join(90000L);
        assertFalse(sync.isAlive());
    }

    private static DynamicObject[] logsOf(Object applId) {
        return new HRBaseServiceHelper("hcdm_syncadjfilelog")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("applybillid", "=", applId)});
    }

    @Test
    void syncsConfirmedApplicationIntoANewSalaryFile() throws InterruptedException {
        DynamicObject appl = confirmedApplication("F5-A", true);
        appl.set("salaryadjrsn", named("hsbs_salaryadjustrsn", "F5-HIRE"));
        // Adds one salary item of 8000 from the effective date, with item, currency and frequency
        // references, before the run.
        DynamicObject item = person(appl).getDynamicObjectCollection("persetsalrec").addNew();
        item.set("standarditem", named("hsbs_standarditem", "F5-BASE"));
        item.set("currency", named("bd_currency", "F5-CNY"));
        item.set("frequency", named("hsbs_calfrequency", "F5-MONTH"));
        item.set("amount", new java.math.BigDecimal("8000"));
        item.set("itembsed", date("2024-05-01"));
        save(appl);

        runAsStarted(Collections.singletonList((Long) appl.getPkValue()), true);

        DynamicObject row = person(load(APPL, appl.getPkValue()));
        assertEquals("1", row.getString("syncfilestatus"));
        DynamicObject file = row.getDynamicObject("salaryadjfile");
        assertNotNull(file);
        assertEquals(person(appl).getLong("depemp.id"), file.getLong("depemp.id"));
        assertEquals(appl.getLong("org.id"), file.getLong("org.id"));
        // The file's start date comes from the person row's setsalaryeffdt.
        assertEquals(date("2024-05-01"), file.getDate("bsed"));
        DynamicObject[] logs = logsOf(appl.getPkValue());
        assertEquals(1, logs.length);
        assertEquals("1", logs[0].getString("issuccess"));
        assertEquals(file.getPkValue(), logs[0].getLong("adjfile.id"));
        // The log's uniquecode is the person row id as text.
        assertEquals(String.valueOf(row.getPkValue()), logs[0].getString("uniquecode"));
        // The non-current version of the adjustment record holds the pushed amount. compareTo is
        // used so that 8000 and 8000.00 both pass.
        DynamicObject[] records = new HRBaseServiceHelper("hcdm_salaryadjrecord")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("salaryadjfile", "=", file.getPkValue()),
                new QFilter("iscurrentversion", "=", false)});
        assertEquals(1, records.length);
        assertEquals(0, new java.math.BigDecimal("8000").compareTo(records[0].getBigDecimal("amount")));
    }

    @Test
    void marksARejectedFileAsFailedAndSkipsRowsNotReady() throws InterruptedException {
        // Three outcomes in one run: F5-B lacks a depemp, F5-C has synchstatus 10 instead of 30,
        // and F5-D has an item with only a start date.
        DynamicObject rejected = confirmedApplication("F5-B", false);
        DynamicObject notConfirmed = confirmedApplication("F5-C", true);
        person(notConfirmed).set("synchstatus", "10");
        save(notConfirmed);
        DynamicObject badItem = confirmedApplication("F5-D", true);
        person(badItem).getDynamicObjectCollection("persetsalrec").addNew().set("itembsed", date("2024-05-01"));
        save(badItem);

        runAsStarted(java.util.Arrays.asList((Long) rejected.getPkValue(), (Long) notConfirmed.getPkValue(),
            (Long) badItem.getPkValue()), false);

        // A missing depemp gives status 2 and one failed log with error code 401 whose message
        // names depemp.
        assertEquals("2", person(load(APPL, rejected.getPkValue())).getString("syncfilestatus"));
        DynamicObject[] logs = logsOf(rejected.getPkValue());
        assertEquals(1, logs.length);
        assertEquals("0", logs[0].getString("issuccess"));
        assertEquals("401", logs[0].getString("errorcode"));
        assertTrue(logs[0].getString("errormsg").contains("depemp"));
        // A row whose synchstatus is not 30 gets no log, and its syncfilestatus stays blank.
        assertEquals(0, logsOf(notConfirmed.getPkValue()).length);
        DynamicObject[] itemLogs = logsOf(badItem.getPkValue());
        // The incomplete item gives error code 402 and also sets status 2.
        assertEquals("402", itemLogs[0].getString("errorcode"));
        assertEquals("2", person(load(APPL, badItem.getPkValue())).getString("syncfilestatus"));
        assertTrue(person(load(APPL, notConfirmed.getPkValue())).getString("syncfilestatus").trim().isEmpty());
    }
}
