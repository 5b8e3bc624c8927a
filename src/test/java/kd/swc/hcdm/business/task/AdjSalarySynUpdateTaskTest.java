/*
 * Checks that one run of AdjSalarySynUpdateTask, dispatched through ScheduleServiceHelper,
 * upgrades a sync batch saved with synstatus "1" and an operator. The batch should gain an event,
 * org, country, template, source bill name, data source and a list of sync types. Each of its
 * detail rows should be linked to the salary record of its own item and to the structure, position
 * and job of the related person. A second batch with no operator should get no event, and the
 * schedule should end up disabled.
 */
package kd.swc.hcdm.business.task;

import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.date;
import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.load;
import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SyncFixture;

class AdjSalarySynUpdateTaskTest {

    @Test
    void oldSyncRecordsGetAnEventTheirSourceBillAndTheirSalaryRecords() {
        // f's fields (relPerson, file, item, org, country) are read and changed below, so the
        // order of the next steps matters.
        SyncFixture f = SyncFixture.person("G5-1");
        DynamicObject template = f.template("1");
        DynamicObject otherItem = save("hsbs_standarditem", "number", "I2-G5-1", "name", "bonus");
        DynamicObject structure = save("hcdm_salaystructure", "number", "S-G5", "name", "structure");
        DynamicObject position = save("hbpm_positionhr", "number", "POS-G5", "name", "clerk");
        DynamicObject job = save("hbjm_jobhr", "number", "JOB-G5", "name", "job");
        // Setting structure, position and job on relPerson and saving it before the run lets the
        // open detail row be checked against these ids.
        f.relPerson.set("salaystructure", structure);
        f.relPerson.set("position", position);
        f.relPerson.set("job", job);
        new kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper("hcdm_decadjrelperson").saveOne(f.relPerson);
        // An open-ended record (amount 100, 2023-06-01 to 2999-12-31) whose end date matches the
        // bsled of detail row "open"; that row is expected to get syntype "1".
        DynamicObject openRec = f.record(null, "100", "2023-06-01", "2999-12-31");
        // Switching f.item makes the next record use otherItem, the item of detail row "ending",
        // so that row can only match endingRec.
        f.item = otherItem;
        // This record ends on 2024-06-30, the same bsled as detail row "ending", which is expected
        // to get syntype "2".
        DynamicObject endingRec = f.record(null, "50", "2023-01-01", "2024-06-30");
        DynamicObject reason = save("hsbs_salaryadjustrsn", "number", "RSN-G5", "name", "promotion", "attributiontype", "2");
        DynamicObject bill = save("hcdm_adjapprbill", "billno", "B-G5", "billname", "Bill G5", "salaryadjrsn", reason);
        DynamicObject user = save("bos_user", "number", "U-G5", "name", "old operator");
        // syntypes starts as a single blank; after the run it must hold exactly "1" and "2".
        DynamicObject sync = save("hcdm_adjsalsyn", "batchnumber", "OLD-G5", "operator", user, "syntypes", " ",
            "synstatus", "1");
        DynamicObject noOperator = save("hcdm_adjsalsyn", "batchnumber", "OLD-G5-X", "synstatus", "1");
        // Only this row carries the approval bill and the template, yet the batch itself is
        // expected to show both after the run.
        DynamicObject open = save("hcdm_adjsalsyndetail", "adjsalsyn", sync.getPkValue(), "adjfile", f.file,
            "salarystditem", openRec.get("standarditem"), "bsed", date("2024-01-01"),
            "bsled", date("2999-12-31"), "approvalbillid", bill.getPkValue(), "adjsalarysynset", template);
        DynamicObject ending = save("hcdm_adjsalsyndetail", "adjsalsyn", sync.getPkValue(), "adjfile", f.file,
            "salarystditem", otherItem, "bsed", date("2024-01-01"), "bsled", date("2024-06-30"));
        // The schedule id given here is the one checked as disabled at the end.
        TaskInfo task = new TaskInfo("synupdate", "job-synupdate", "schedule-synupdate");

        ScheduleServiceHelper.dispatch(new AdjSalarySynUpdateTask(), task, RequestContext.get(), new HashMap<>());

        DynamicObject upgraded = load("hcdm_adjsalsyn", sync.getPkValue());
        DynamicObject event = upgraded.getDynamicObject("salaryadjevent");
        // The event name is "UPGRADE_" followed by the batch's primary key.
        assertEquals("UPGRADE_" + sync.getPkValue(), event.getString("event"));
        assertEquals("3", event.getString("eventtype"));
        assertEquals(f.org.getPkValue(), upgraded.getLong("org.id"));
        assertEquals(f.country.getPkValue(), upgraded.getLong("country.id"));
        assertEquals(template.getPkValue(), upgraded.getLong("adjsalarysynset.id"));
        assertEquals("Bill G5", upgraded.getString("srcbill"));
        assertEquals("32", upgraded.getString("datasource"));
        // The types are compared as sets, so their order in the comma-separated value does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("1", "2")),
            new HashSet<>(Arrays.asList(upgraded.getString("syntypes").split(","))));
        DynamicObject o = load("hcdm_adjsalsyndetail", open.getPkValue());
        assertEquals("1", o.getString("syntype"));
        assertEquals(openRec.getPkValue(), o.getLong("salaryadjrecord.id"));
        // The row must hold both the record's id and its boid.
        assertEquals(openRec.getLong("boid"), o.getLong("salaryadjrecordboid"));
        assertEquals(f.relPerson.getPkValue(), o.getLong("decadjrelperson.id"));
        assertEquals(position.getPkValue(), o.getLong("position.id"));
        assertEquals(job.getPkValue(), o.getLong("job.id"));
        assertEquals(structure.getPkValue(), o.getLong("salaystructure.id"));
        DynamicObject e = load("hcdm_adjsalsyndetail", ending.getPkValue());
        assertEquals("2", e.getString("syntype"));
        assertEquals(endingRec.getPkValue(), e.getLong("salaryadjrecord.id"));
        assertEquals(0L, load("hcdm_adjsalsyn", noOperator.getPkValue()).getLong("salaryadjevent.id"));
        assertFalse(ScheduleServiceHelper.isScheduleEnabled(task.getScheduleId()));
    }
}
