/*
 * Checks that CandsetsalOfferIdUpdaTask copies the offer id of onboarding records into candidate
 * salary application persons and activity entries. It also checks when the task switches off its
 * own job. The helpers save a candidate and an onboarding record, then applications or activities
 * that point at it by onboarding id. run() dispatches the task once under the current request
 * context. The three cases cover: mixed data that is fully filled, an onboarding record still
 * without an offer id, and empty tables.
 */
package kd.swc.hcdm.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class CandsetsalOfferIdUpdaTaskTest {

    @BeforeEach
    void clean() {
        new SWCDataServiceHelper("hcdm_candsetsalappl").generateEmptyDynamicObject();
        new SWCDataServiceHelper("hcdm_candsetsalact").generateEmptyDynamicObject();
        for (String table : new String[] {"t_hcdm_candsetsalappl", "t_hcdm_candsetsalperson", "t_hcdm_candsetsalact",
            "t_hcdm_candactentry"}) {
            // Each test starts with the application, person, activity and activity-entry tables
            // empty. Without this, the "nothing left" case would see rows saved by other tests.
            DB.execute(DBRoute.of("hcdm"), "DELETE FROM " + table);
        }
    }

    /**
     * Saves a candidate with the given datasource, then an onboarding record with that offer id
     * pointing at it, and returns the onboarding record's id. The first test shows datasource "0"
     * being filled and "1" being skipped.
     */
    private static long onbrdinfo(long offerId, String dataSource) {
        SWCDataServiceHelper candidates = new SWCDataServiceHelper("hcf_candidate");
        DynamicObject candidate = candidates.generateEmptyDynamicObject();
        candidate.set("datasource", dataSource);
        candidates.saveOne(candidate);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hom_onbrdinfo");
        DynamicObject info = helper.generateEmptyDynamicObject();
        info.set("offerid", offerId);
        info.set("candidate", candidate);
        return (Long) helper.saveOne(info);
    }

    /**
     * Saves an application with one candsetsalperson row holding the onboarding id and the offer
     * code.
     */
    private static DynamicObject application(long onbrdinfoId, String offerCode) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_candsetsalappl");
        DynamicObject appl = helper.generateEmptyDynamicObject();
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("onbrdinfo", onbrdinfoId);
        person.set("offercode", offerCode);
        helper.saveOne(appl);
        return appl;
    }

    /**
     * The onboarding id sits on the activity header, while the offer number sits on its single
     * entry row.
     */
    private static DynamicObject activity(long onbrdinfoId, String offerNumber) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_candsetsalact");
        DynamicObject act = helper.generateEmptyDynamicObject();
        act.set("onbrdinfoid", onbrdinfoId);
        act.getDynamicObjectCollection("entryentity").addNew().set("offernumber", offerNumber);
        helper.saveOne(act);
        return act;
    }

    /**
     * Reloads the bill by primary key and reads offerid from the first row of the given entry;
     * unfilled rows are expected to read 0.
     */
    private static long offerIdOf(String entity, DynamicObject bill, String entry) {
        DynamicObject loaded = new SWCDataServiceHelper(entity).queryOne(bill.getPkValue());
        return loaded.getDynamicObjectCollection(entry).get(0).getLong("offerid");
    }

    private static TaskInfo run(String name) {
        // Job and schedule ids come from the name, for example "offer-1" gives "job-offer-1" and
        // "schedule-offer-1", so each test has its own ids.
        TaskInfo task = new TaskInfo(name, "job-" + name, "schedule-" + name);
        ScheduleServiceHelper.dispatch(new CandsetsalOfferIdUpdaTask(), task, RequestContext.get(), new HashMap<>());
        return task;
    }

    @Test
    void fillsOfferIdsFromOnboardingAndDisablesItself() {
        // Offer 42 with datasource "0", against offer 77 with datasource "1"; only applications on
        // the first are expected to be filled.
        long withOffer = onbrdinfo(42L, "0");
        long otherSource = onbrdinfo(77L, "1");
        DynamicObject filled = application(withOffer, "X");
        // Same onboarding record as filled but an empty offer code, and it is expected to stay at
        // 0.
        DynamicObject noCode = application(withOffer, "");
        DynamicObject skipped = application(otherSource, "Y");
        DynamicObject act = activity(withOffer, "X");

        TaskInfo task = run("offer-1");

        assertEquals(42L, offerIdOf("hcdm_candsetsalappl", filled, "candsetsalperson"));
        assertEquals(0L, offerIdOf("hcdm_candsetsalappl", noCode, "candsetsalperson"));
        assertEquals(0L, offerIdOf("hcdm_candsetsalappl", skipped, "candsetsalperson"));
        assertEquals(42L, offerIdOf("hcdm_candsetsalact", act, "entryentity"));
        // Once every row could be filled, both the job and the schedule are expected to be
        // disabled.
        assertFalse(ScheduleServiceHelper.isJobEnabled(task.getJobId()));
        assertFalse(ScheduleServiceHelper.isScheduleEnabled(task.getScheduleId()));
    }

    @Test
    void staysEnabledWhileAnOnboardingBillHasNoOfferId() {
        // Its onboarding record has offer id 0, so there is nothing to copy. This alone keeps the
        // job enabled, while the other application is still filled with 9.
        DynamicObject pending = application(onbrdinfo(0L, "0"), "X");
        DynamicObject filled = application(onbrdinfo(9L, "0"), "Z");

        TaskInfo task = run("offer-2");

        assertEquals(9L, offerIdOf("hcdm_candsetsalappl", filled, "candsetsalperson"));
        assertEquals(0L, offerIdOf("hcdm_candsetsalappl", pending, "candsetsalperson"));
        assertTrue(ScheduleServiceHelper.isJobEnabled(task.getJobId()));
    }

    @Test
    void disablesItselfWhenNothingIsLeft() {
        // With all tables empty, the first run is expected to disable the job.
        TaskInfo task = run("offer-3");

        assertFalse(ScheduleServiceHelper.isJobEnabled(task.getJobId()));
    }
}
