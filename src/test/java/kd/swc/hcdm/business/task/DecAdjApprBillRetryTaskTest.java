/*
 * Checks DecAdjApprBillRetryTask on three approval bills. On the bill whose scheme enables
 * confirmation, it should create one confirm-person row per adjustment file. The bill without
 * confirmation should get none. On the third bill, it should resync the person saved with "1" as
 * third fixture argument. That resync means synstatus "1", a current salary record for its file
 * and a success log, while the person saved with "0" keeps synstatus "2". run() dispatches the
 * task once; bill() ties each bill to its own scheme.
 */
package kd.swc.hcdm.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.adjapprbill.AdjApprFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjApprBillRetryTaskTest {
    private static final SWCDataServiceHelper PERSONS = new SWCDataServiceHelper("hcdm_adjapprperson");
    private static final SWCDataServiceHelper CONFIRMS = new SWCDataServiceHelper("hcdm_adjconfirmperson");

    /**
     * Job and schedule ids are "job-" and "sch-" plus the name; the parameter map is empty.
     */
    private static void run(String name) {
        ScheduleServiceHelper.dispatch(new DecAdjApprBillRetryTask(), new TaskInfo(name, "job-" + name, "sch-" + name),
            RequestContext.get(), new HashMap<>());
    }

    /**
     * For example, bill("B-1", true) saves scheme "SB-1" with enableconfirm true. It then links
     * the scheme to a bill built with a reason of attribution "2" and saves the bill again.
     */
    private static DynamicObject bill(String number, boolean enableConfirm) {
        DynamicObject scm = AdjApprFixture.save("hcdm_adjapprovescm", "number", "S" + number, "enableconfirm",
            enableConfirm);
        DynamicObject bill = AdjApprFixture.bill(number, AdjApprFixture.reason("2"));
        bill.set("salaryadjscm", scm);
        new SWCDataServiceHelper("hcdm_adjapprbill").saveOne(bill);
        return bill;
    }

    private static Set<Long> confirmFiles(DynamicObject bill) {
        return Arrays.stream(CONFIRMS.query("id,adjfile.id,confirmstatus",
                new QFilter[] {new QFilter("adjapprovalbill", "=", bill.getPkValue())}))
            .map(row -> row.getLong("adjfile.id")).collect(Collectors.toSet());
    }

    @Test
    void createsMissingConfirmRowsAndResyncsConfirmedPersons() {
        AdjApprFixture.recordMapping();
        DynamicObject item = AdjApprFixture.item("I1");
        DynamicObject withConfirm = bill("B-1", true);
        // Each adjFile call gives an array whose element 0 is the file whose id is compared later.
        DynamicObject[][] files = {AdjApprFixture.adjFile("F1"), AdjApprFixture.adjFile("F2"),
            AdjApprFixture.adjFile("F3")};
        for (DynamicObject[] file : files) {
            AdjApprFixture.person(withConfirm, file, "0", "0", item, new BigDecimal("100"));
        }
        DynamicObject noConfirm = bill("B-2", false);
        AdjApprFixture.person(noConfirm, AdjApprFixture.adjFile("F4"), "0", "0", item, new BigDecimal("100"));
        DynamicObject failedBill = bill("B-3", false);
        DynamicObject[] failedFile = AdjApprFixture.adjFile("F5");
        // This person and the next differ only in the third argument ("1" against "0"). Both start
        // with "2" as fourth argument and amount 900.
        DynamicObject failed = AdjApprFixture.person(failedBill, failedFile, "1", "2", item, new BigDecimal("900"));
        DynamicObject unconfirmed = AdjApprFixture.person(failedBill, AdjApprFixture.adjFile("F6"), "0", "2", item,
            new BigDecimal("900"));

        run("retry-1");

        // A count of 3 plus the file set below means exactly one confirm row per file, with none
        // doubled.
        assertEquals(3, CONFIRMS.count(new QFilter[] {new QFilter("adjapprovalbill", "=", withConfirm.getPkValue())}));
        assertEquals(Arrays.stream(files).map(f -> f[0].getLong("id")).collect(Collectors.toSet()),
            confirmFiles(withConfirm));
        assertEquals(0, confirmFiles(noConfirm).size());
        assertEquals("1", PERSONS.queryOne(failed.getPkValue()).getString("synstatus"));
        assertEquals("2", PERSONS.queryOne(unconfirmed.getPkValue()).getString("synstatus"));
        // Exactly one current-version salary record must exist for the resynced person's file.
        assertEquals(1, new SWCDataServiceHelper("hcdm_salaryadjrecord").count(new QFilter[] {
            new QFilter("salaryadjfile", "=", failedFile[0].getPkValue()), new QFilter("iscurrentversion", "=", true)}));
        // The log row is looked up by the failed bill's id and must show operation "2" and
        // issuccess "1".
        DynamicObject log = new SWCDataServiceHelper("hcdm_syncadjfilelog").queryOne("id,operation,issuccess",
            new QFilter[] {new QFilter("applybillid", "=", failedBill.getPkValue())});
        assertEquals("2", log.getString("operation"));
        assertEquals("1", log.getString("issuccess"));
    }
}
