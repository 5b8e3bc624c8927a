/*
 * Checks SalaryAdjFileServiceHelper on adjustment files. It covers reporting which files are
 * referenced by approval bills, unconfirmed confirm rows or sync batches, and moving files to
 * history and resyncing their status. It also covers looking up employment rows of a depemp. Each
 * test first clears the file, bill, approval-person, confirm-person and sync-detail tables, so
 * results only see rows the test itself saves.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.load;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.ref;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.salaryadjfile.AdjFileFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class SalaryAdjFileServiceHelperTest {
    @BeforeEach
    void seed() {
        // One empty object is generated per entity before the clear; the objects themselves are
        // discarded.
        for (String entity : new String[] {"hcdm_adjfileinfo", "hcdm_adjapprbill", "hcdm_adjapprperson",
            "hcdm_adjconfirmperson", "hcdm_adjsalsyndetail"}) {
            new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        }
        AdjFileFixture.clear("t_hcdm_adjfileinfo", "t_hcdm_adjapprbill", "t_hcdm_adjapprper", "t_hcdm_adjconfirmperson",
            "t_hcdm_adjsalsyndetail");
    }

    /**
     * Saves a confirmed file on a new depemp numbered "D" plus the file number and returns the
     * file's primary key.
     */
    private static long fileId(String number) {
        return (Long) file(number, ref("hrpi_depemp", "D" + number), "C").getPkValue();
    }

    /**
     * Saves an approval bill with the given bill number and status and returns its key.
     */
    private static long bill(String number, String status) {
        return (Long) save("hcdm_adjapprbill", "billno", number, "billstatus", status).getPkValue();
    }

    @Test
    void filesInUseByBillsOrSyncBatchesAreReported() {
        // The four files cover four cases. F1 is on a bill in status B. F2 is on a bill in status
        // C whose confirm row is still 0. F3 is in sync batch SYN01. F4 is on a status-C bill with
        // confirm status 1, so F4 is the only file left unreported.
        long inProgress = fileId("F1");
        long unconfirmed = fileId("F2");
        long synced = fileId("F3");
        long free = fileId("F4");
        save("hcdm_adjapprperson", "adjfile", inProgress, "adjapprbill", bill("AB001", "B"));
        long ended = bill("AB002", "C");
        save("hcdm_adjapprperson", "adjfile", unconfirmed, "adjapprbill", ended);
        save("hcdm_adjconfirmperson", "adjfile", unconfirmed, "adjapprovalbill", ended, "confirmstatus", "0");
        long confirmed = bill("AB003", "C");
        save("hcdm_adjapprperson", "adjfile", free, "adjapprbill", confirmed);
        save("hcdm_adjconfirmperson", "adjfile", free, "adjapprovalbill", confirmed, "confirmstatus", "1");
        save("hcdm_adjsalsyndetail", "adjfile", synced, "batchnumber", "SYN01", "status", "1");

        // The result maps a log kind to a map from file id to message. The operation name passed
        // last, "删除", is embedded in each message, as the expected text shows.
        Map<String, Map<Long, String>> logs = SalaryAdjFileServiceHelper.buildAdjFileRelateLog(
            new HashSet<>(Arrays.asList(inProgress, unconfirmed, synced, free)), "删除");

        Map<Long, String> bills = logs.get("apprBillRelateLog");
        assertEquals("已被员工定调薪申请单AB001引用，不能进行删除。", bills.get(inProgress));
        assertTrue(bills.get(unconfirmed).contains("AB002"));
        // Exactly two bill entries means the confirmed bill no longer blocks F4, while the
        // unconfirmed one still blocks F2.
        assertEquals(2, bills.size());
        assertEquals(Collections.singleton(synced), logs.get("adjSalSynRelateLog").keySet());
        assertTrue(logs.get("adjSalSynRelateLog").get(synced).contains("SYN01"));
        // An empty id set gives an empty outer map, not empty per-kind maps.
        assertTrue(SalaryAdjFileServiceHelper.buildAdjFileRelateLog(Collections.emptySet(), "删除").isEmpty());
    }

    @Test
    void disablingAFileAndResyncingMarksItLapsed() {
        DynamicObject file = file("F1", ref("hrpi_depemp", "D1"), "C");
        DynamicObject other = file("F2", ref("hrpi_depemp", "D2"), "C");
        Set<Long> boIds = Collections.singleton(file.getLong("boid"));

        // Disabling by boid as of 2024-06-01 and then resyncing all files leaves the current row
        // with enable 0 and status D, while the other file stays at C.
        SalaryAdjFileServiceHelper.enableToHis("hcdm_adjfileinfo", boIds, date("2024-06-01"), true);
        SalaryAdjFileServiceHelper.allSyncUpdateAdjFileStatus();

        DynamicObject current = load("hcdm_adjfileinfo", file.getPkValue());
        assertEquals("0", current.getString("enable"));
        assertEquals("D", current.getString("status"));
        assertEquals("C", load("hcdm_adjfileinfo", other.getPkValue()).getString("status"));
        // The last version kept for the boid is the one starting 2024-01-01.
        Map<Long, Long> last = SalaryAdjFileServiceHelper.getLastAdjFileVersionByBoId("hcdm_adjfileinfo", boIds);
        assertEquals(date("2024-01-01"), load("hcdm_adjfileinfo", last.get(file.getLong("boid"))).getDate("bsed"));

        // Re-enabling with the false flag and id 0L, then resyncing only this boid, brings the
        // status back to C. The depemp lookup still finds rows afterwards.
        SalaryAdjFileServiceHelper.enableToHis("hcdm_adjfileinfo", boIds, date("2024-08-01"), false, 0L);
        SalaryAdjFileServiceHelper.syncUpdateAdjFileStatus("hcdm_adjfileinfo", boIds);
        assertEquals("C", load("hcdm_adjfileinfo", file.getPkValue()).getString("status"));
        assertFalse(SalaryAdjFileServiceHelper.queryFileDataByDepempId("boid,number,status,iscurrentversion,datastatus",
            Collections.singleton(file.getLong("depemp.id"))).length == 0);
    }

    @Test
    void employmentLookupsFindTheCurrentRowsOfAPosition() {
        long depemp = ref("hrpi_depemp", "D1");
        long employee = ref("hrpi_employee", "E1");
        // N1 is current and N0 is not, both on the same depemp and employee, so each lookup below
        // finds exactly one row.
        save("hrpi_empposorgrel", "number", "N1", "depemp", depemp, "employee", employee, "iscurrentversion", Boolean.TRUE,
            "datastatus", "1", "startdate", date("2024-01-01"));
        save("hrpi_empposorgrel", "number", "N0", "depemp", depemp, "employee", employee, "iscurrentversion", Boolean.FALSE,
            "datastatus", "1", "startdate", date("2023-01-01"));

        assertEquals(1, SalaryAdjFileServiceHelper.queryJobByPersonalEmpposorgrel(Collections.singleton(depemp), true).length);
        assertEquals(1, SalaryAdjFileServiceHelper.queryJobByPersonalEmpposorgrel(Collections.singleton(depemp),
            Collections.singleton("N1"), true).length);
        // The overload taking the depemp id, its number and false also returns exactly one row for
        // this data.
        assertEquals(1, SalaryAdjFileServiceHelper.queryJobByPersonalEmpposorgrel(depemp, "D1", false).length);
    }
}
