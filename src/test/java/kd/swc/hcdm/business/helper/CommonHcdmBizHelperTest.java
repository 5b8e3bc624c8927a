/*
 * Tests the CommonHcdmBizHelper lookups that find an employee's in-transit approval bills,
 * candidate salary applications and initial adjustment records, and that match an employment to a
 * date. SyncFixture supplies a person with a depEmp, file and item. bill() saves an approval bill
 * plus one hcdm_adjapprperson row linking it to that depEmp, file and item. Queries get singleton
 * id sets, and their maps are read by depEmp id, file id or a concatenated key, so each test pins
 * down which bill statuses each lookup returns.
 */
package kd.swc.hcdm.business.helper;

import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.date;
import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.salaryadjsync.SyncFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class CommonHcdmBizHelperTest {

    /**
     * Saves the bill, then a person row that points at it by primary key, so the bill is reachable
     * through the fixture's depEmp, file and standard item.
     */
    private static DynamicObject bill(String no, String status, DynamicObject scheme, SyncFixture f) {
        DynamicObject bill = save("hcdm_adjapprbill", "billno", no, "billstatus", status, "salaryadjscm", scheme);
        SWCDataServiceHelper persons = new SWCDataServiceHelper("hcdm_adjapprperson");
        DynamicObject person = persons.generateEmptyDynamicObject();
        person.set("adjapprbill", bill.getPkValue());
        person.set("depemp", f.depEmp);
        person.set("adjfile", f.file);
        person.getDynamicObjectCollection("entryentity").addNew().set("standarditem", f.item);
        persons.saveOne(person);
        return bill;
    }

    /**
     * Compares bills by number as a set, so result order does not matter.
     */
    private static Set<String> numbers(List<DynamicObject> bills) {
        return bills.stream().map(b -> b.getString("billno")).collect(Collectors.toSet());
    }

    @Test
    void inTransitBillsOfAnEmployeeIncludeUnconfirmedConfirmStageBills() {
        SyncFixture f = SyncFixture.person("G7-1");
        long depEmp = (Long) f.depEmp.getPkValue();
        // Scheme with confirmation enabled; only the Y bill uses it.
        DynamicObject scheme = save("hcdm_adjapprovescm", "number", "SCM-G7", "enableconfirm", true,
            "datasyncondition", "2");
        // Bills in statuses B, C with the scheme, C without it, and E; the assertions fix which of
        // these each lookup returns.
        bill("X-G7", "B", null, f);
        DynamicObject confirmStage = bill("Y-G7", "C", scheme, f);
        bill("Z-G7", "C", null, f);
        bill("E-G7", "E", null, f);
        // A confirm person with confirmstatus "0" on the Y bill; with it, Y is reported alongside
        // X while Z, in the same status without a scheme, is not.
        save("hcdm_adjconfirmperson", "adjapprovalbill", confirmStage.getPkValue(), "adjfile", f.file,
            "confirmstatus", "0");

        Map<Long, Set<String>> byDepEmp = CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId(Collections.singleton(depEmp));

        assertEquals(new HashSet<>(Arrays.asList("X-G7", "Y-G7")), byDepEmp.get(depEmp));
        // The revision lookup is keyed by depEmp id and item id joined as strings (depEmp 12 and
        // item 34 give "1234") and returns only the B bill.
        assertEquals(Collections.singletonList("X-G7"), CommonHcdmBizHelper
            .getInvalidAdjApprBillByDepEmpIdForRevision(Collections.singleton(depEmp))
            .get(String.valueOf(depEmp) + f.item.getPkValue()));
        // By file, too, only the B bill comes back.
        assertEquals(Collections.singleton("X-G7"), numbers(CommonHcdmBizHelper
            .getInvalidAdjApprBillByAdjFileId(Collections.singleton((Long) f.file.getPkValue())).get(f.file.getPkValue())));
        // The candidate-application check takes all three B and C bills but leaves out E.
        assertEquals(new HashSet<>(Arrays.asList("X-G7", "Y-G7", "Z-G7")), numbers(CommonHcdmBizHelper
            .getInvalidAdjApprBillByDepEmpIdForCandApplValidation(Collections.singleton(depEmp)).get(depEmp)));
        // Empty input gives null from the revision lookup but an empty map from
        // getInvalidAdjBillByDepEmpId, so callers of the former must check for null.
        assertNull(CommonHcdmBizHelper.getInvalidAdjApprBillByDepEmpIdForRevision(Collections.emptySet()));
        assertTrue(CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId(Collections.emptySet()).isEmpty());
    }

    @Test
    void candidateApplicationsAndInitRecordsAreFoundByEmployeeAndFile() throws InterruptedException {
        SyncFixture f = SyncFixture.person("G7-2");
        long depEmp = (Long) f.depEmp.getPkValue();
        long file = (Long) f.file.getPkValue();
        // Two candidate applications for the person, in statuses B and F, each holding the
        // fixture's item.
        for (String[] bill : new String[][] {{"CS-G7-B", "B"}, {"CS-G7-F", "F"}}) {
            SWCDataServiceHelper appls = new SWCDataServiceHelper("hcdm_singlecandsetsalappl");
            DynamicObject appl = appls.generateEmptyDynamicObject();
            appl.set("billno", bill[0]);
            appl.set("billstatus", bill[1]);
            DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
            person.set("depemp", f.depEmp);
            person.getDynamicObjectCollection("persetsalrec").addNew().set("standarditem", f.item);
            appls.saveOne(appl);
        }
        // Only the record saved with initdatasource "1" and initstatus "0" is expected back as
        // invalid; the second record, made without those fields, must not appear.
        DynamicObject initRec = f.record(null, "10", "2024-01-01", "2999-12-31");
        initRec.set("initdatasource", "1");
        initRec.set("initstatus", "0");
        new SWCDataServiceHelper("hcdm_salaryadjrecord").saveOne(initRec);
        f.record(null, "20", "2024-01-01", "2999-12-31");

        // Only the B application counts as in transit, both by depEmp and by file with
        // STATUS_IN_TRANSIT.
        assertEquals(Collections.singleton("CS-G7-B"),
            CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(Collections.singleton(depEmp)).get(depEmp));
        assertEquals(Collections.singleton("CS-G7-B"), numbers(CommonHcdmBizHelper
            .getCandSetSalApplidMapByAdjFile(Collections.singleton(file), CommonHcdmBizHelper.STATUS_IN_TRANSIT).get(file)));
        // An empty status set yields an empty map, not every application.
        assertTrue(CommonHcdmBizHelper.getCandSetSalApplidMap(Collections.singleton(depEmp), new HashSet<>()).isEmpty());
        assertEquals(Collections.singletonList(initRec.getPkValue()), CommonHcdmBizHelper
            .getInvalidAdjRecordByDepEmpId(Collections.singleton(depEmp)).get(depEmp).stream()
            .map(DynamicObject::getPkValue).collect(Collectors.toList()));
        assertEquals(Collections.singletonList(initRec.getPkValue()), CommonHcdmBizHelper
            .getInvalidAdjRecordByAdjFileId(Collections.singleton(file)).get(file).stream()
            .map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void employeeCoveringTheDateIsTakenElseTheNearestLaterOne() {
        DynamicObject person = save("hrpi_person", "number", "G7-3", "name", "emp");
        DynamicObject dept = save("haos_adminorghr", "number", "A-G7-3", "name", "dept");
        // One person with three employments: past (2023), later (from 2025) and latest (from
        // 2026).
        DynamicObject past = save("hrpi_employee", "number", "E1", "person", person, "startdate",
            date("2023-01-01"), "enddate", date("2023-12-31"));
        DynamicObject later = save("hrpi_employee", "number", "E2", "person", person, "startdate",
            date("2025-01-01"), "enddate", date("2999-12-31"));
        DynamicObject latest = save("hrpi_employee", "number", "E3", "person", person, "startdate",
            date("2026-01-01"), "enddate", date("2999-12-31"));
        // Depemps are saved in the order latest, past, later, so the matches below do not follow
        // insertion order.
        for (DynamicObject emp : new DynamicObject[] {latest, past, later}) {
            save("hrpi_depemp", "number", emp.getString("number"), "person", person, "employee", emp, "adminorg",
                dept, "startdate", emp.getDate("startdate"), "enddate", emp.getDate("enddate"));
        }

        List<DynamicObject> depEmps = Arrays.asList(CommonHcdmBizHelper.queryEmployeeFromHrpi(
            Collections.singleton("G7-3"), Collections.singleton((Long) dept.getPkValue())));
        Map<Long, DynamicObject> employees = new HashMap<>();
        for (DynamicObject emp : CommonHcdmBizHelper.queryEmployeeByIds(new HashSet<>(Arrays.asList(
            (Long) past.getPkValue(), (Long) later.getPkValue(), (Long) latest.getPkValue())))) {
            employees.put((Long) emp.getPkValue(), emp);
        }

        // Both dept-filtered depemps of the person are found, one per employment.
        assertEquals(3, depEmps.size());
        // 2023-06-01 falls inside the past employment, so that one is taken.
        assertEquals(past.getPkValue(), CommonHcdmBizHelper.matchEmployee(date("2023-06-01"), depEmps, employees).getPkValue());
        // No employment covers 2024-06-01; the nearest later start, 2025-01-01, wins over
        // 2026-01-01.
        assertEquals(later.getPkValue(), CommonHcdmBizHelper.matchEmployee(date("2024-06-01"), depEmps, employees).getPkValue());
        assertNull(CommonHcdmBizHelper.matchEmployee(null, depEmps, employees));
        // The single-number overload also filters by date and returns only the covering
        // employment, exposing its id as employee.id.
        DynamicObject[] onDate = CommonHcdmBizHelper.queryEmployeeFromHrpi("G7-3", (Long) dept.getPkValue(), date("2023-06-01"));
        assertEquals(1, onDate.length);
        assertEquals(past.getPkValue(), onDate[0].getLong("employee.id"));
        // An empty number set gives null rather than an empty array.
        assertNull(CommonHcdmBizHelper.queryEmployeeFromHrpi(Collections.emptySet(), Collections.singleton(1L)));
    }
}
