/*
 * Exercises CandSetSalActDealer through the ActivityDealer interface across four actions. It
 * generates one activity per workflow activity instance from an onboarding bill, and pushes an
 * application at once when the stored pushcandsetsaltime parameter says beforeentry. It also
 * consents to activities and cancels them. Parameter rows, bills, instances and applications are
 * saved before each call and reloaded afterwards, so checks read persisted state. The push-time
 * parameter is stored state shared by every case, so each case that depends on it resets it first
 * or in a finally block.
 */
package kd.swc.hcdm.business.activity.dealer;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;

class CandSetSalActDealerTest {

    private static final String SINGLE = "hcdm_singlecandsetsalappl";

    private final ActivityDealer dealer = new CandSetSalActDealer();

    /**
     * Saves an activity instance in the given status with handler 7001, the user the generation
     * case expects to be notified.
     */
    private static DynamicObject instance(String name, String status) {
        DynamicObject ins = named("hrcs_activityins", name);
        ins.set("status", status);
        ins.set("handler", 7001L);
        return save(ins);
    }

    /**
     * Deletes every pushcandsetsaltime parameter row and, for a non-null value, saves exactly one
     * row with that value. Passing null leaves the parameter absent.
     */
    private static void pushBeforeEntry(String value) {
        HRBaseServiceHelper params = new HRBaseServiceHelper("hsbp_salaryparam");
        params.deleteByFilter(new QFilter[] {new QFilter("paramkey", "=", "pushcandsetsaltime")});
        if (value != null) {
            DynamicObject param = params.generateEmptyDynamicObject();
            param.set("paramcfg", 1944179397447685120L);
            param.set("paramkey", "pushcandsetsaltime");
            param.set("paramvalue", value);
            params.saveOne(param);
        }
    }

    /**
     * Reaches the generated activity through its base row, which is the row that references the
     * instance.
     */
    private static DynamicObject activityOf(DynamicObject ins) {
        DynamicObject base = new HRBaseServiceHelper("hcdm_activitybase").queryOne("",
            new QFilter[] {new QFilter("activityins", "=", ins.getPkValue())});
        return new HRBaseServiceHelper("hcdm_candsetsalact").queryOne("",
            new QFilter[] {new QFilter("activitybase", "=", base.getPkValue())});
    }

    @Test
    void generatesOneActivityPerInstanceAndNotifiesItsHandler() {
        pushBeforeEntry(null);
        DynamicObject info = onbrdinfo(candidate("F10-GEN"), 4100L, "2");
        DynamicObject ins = instance("F10-INS-GEN", "0");

        // With no push parameter the activity is only created. It keeps application id 0 and
        // activity and source status 0, takes offer id 4100 from the onboarding bill, and a
        // message about the instance goes to its handler.
        DynamicObject act = dealer.generateActivity("hom_onbrdinfo", "hom_onbrdinfo", (Long) info.getPkValue(), (Long) ins.getPkValue());

        DynamicObject stored = load("hcdm_candsetsalact", act.getPkValue());
        assertEquals(info.getPkValue(), stored.getLong("onbrdinfoid"));
        assertEquals(act.getPkValue(), CandidateSetSalApplyHelper.getRelateActivityByCandidateId(info.getLong("candidate.id")).getPkValue());
        assertEquals(4100L, stored.getDynamicObjectCollection("entryentity").get(0).getLong("offerid"));
        assertEquals(0L, stored.getLong("candsetsalapplid"));
        DynamicObject base = stored.getDynamicObject("activitybase");
        assertEquals(ins.getPkValue(), base.getLong("activityins.id"));
        assertEquals("0", base.getString("activitystatus"));
        assertEquals("0", base.getString("activitysource"));
        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        MessageInfo last = sent.get(sent.size() - 1);
        assertEquals(ins.getPkValue(), last.getBizDataId());
        assertTrue(last.getUserIds().contains(7001L));
        // A second call for the same instance returns null instead of creating a duplicate
        // activity.
        assertNull(dealer.generateActivity("hom_onbrdinfo", "hom_onbrdinfo", (Long) info.getPkValue(), (Long) ins.getPkValue()));
    }

    @Test
    void beforeEntryParameterPushesAndLinksTheApplication() {
        pushBeforeEntry("beforeentry");
        // The finally block restores the absent parameter so that later cases do not push by
        // accident.
        try {
            DynamicObject info = onbrdinfo(candidate("F10-PUSH"), 0L, "2");
            DynamicObject ins = instance("F10-INS-PUSH", "0");

            // Here generation pushes an application immediately. The activity then holds the
            // application's id and bill number, moves to status 10 and keeps isactright true.
            dealer.generateActivity("hom_onbrdinfo", "hom_onbrdinfo", (Long) info.getPkValue(), (Long) ins.getPkValue());

            DynamicObject act = activityOf(ins);
            DynamicObject appl = load(SINGLE, act.getLong("candsetsalapplid"));
            assertEquals(info.getPkValue(), person(appl).getLong("onbrdinfo.id"));
            assertEquals(appl.getString("billno"), act.getString("candsetsalapplnum"));
            assertEquals(act.getPkValue(), CandidateSetSalApplyHelper.getRelateActivityByCandidateId(info.getLong("candidate.id")).getPkValue());
            assertEquals("10", act.getDynamicObject("activitybase").getString("activitystatus"));
            assertTrue(act.getDynamicObject("activitybase").getBoolean("isactright"));
        } finally {
            pushBeforeEntry(null);
        }
    }

    @Test
    void refusesAMissingOnboardingBill() {
        DynamicObject ins = instance("F10-INS-MISSING", "0");

        // An onboarding bill id with no stored bill makes generation throw with that id in the
        // message. No base row is left for the instance.
        KDBizException error = assertThrows(KDBizException.class,
            () -> dealer.generateActivity("hom_onbrdinfo", "hom_onbrdinfo", 12345678L, (Long) ins.getPkValue()));

        assertTrue(error.getMessage().contains("12345678"));
        assertFalse(new HRBaseServiceHelper("hcdm_activitybase").isExists(new QFilter("activityins", "=", ins.getPkValue())));
    }

    /**
     * Generates a non-pushing activity for a fresh bill and an instance in the given status, and
     * returns the stored activity.
     */
    private DynamicObject generated(String name, String insStatus) {
        pushBeforeEntry(null);
        DynamicObject info = onbrdinfo(candidate(name), 0L, "2");
        DynamicObject ins = instance(name + "-INS", insStatus);
        dealer.generateActivity("hom_onbrdinfo", "hom_onbrdinfo", (Long) info.getPkValue(), (Long) ins.getPkValue());
        return activityOf(ins);
    }

    @Test
    void consentCompletesActivitiesAndCountsAnAlreadyConsentedInstance() {
        DynamicObject open = generated("F10-CON-A", "0");
        DynamicObject again = generated("F10-CON-B", "0");
        DynamicObject terminated = generated("F10-CON-C", "0");
        DynamicObject againIns = again.getDynamicObject("activitybase").getDynamicObject("activityins");
        // Status 1 is the status consent leaves on an instance, and 2 is the status cancel leaves.
        // These two instances start in those states.
        againIns.set("status", "1");
        save(againIns);
        DynamicObject terminatedIns = terminated.getDynamicObject("activitybase").getDynamicObject("activityins");
        terminatedIns.set("status", "2");
        save(terminatedIns);

        // The open and the already-consented instances both end at activity status 30. The
        // terminated one stays at 0 with isactright false, error type 2 and a message that the
        // instance is not in process.
        dealer.batchConsentActivity(new DynamicObject[] {open, again, terminated});

        DynamicObject openAct = load("hcdm_candsetsalact", open.getPkValue());
        assertEquals("30", openAct.getDynamicObject("activitybase").getString("activitystatus"));
        assertEquals("0", openAct.getString("iscandsetsal"));
        assertEquals("1", openAct.getDynamicObject("activitybase").getDynamicObject("activityins").getString("status"));
        assertEquals("30", load("hcdm_candsetsalact", again.getPkValue()).getDynamicObject("activitybase").getString("activitystatus"));
        DynamicObject failed = load("hcdm_candsetsalact", terminated.getPkValue()).getDynamicObject("activitybase");
        assertEquals("0", failed.getString("activitystatus"));
        assertFalse(failed.getBoolean("isactright"));
        assertEquals("2", failed.getString("errortype"));
        assertTrue(failed.getString("errormsg").contains("不是处理中"));
    }

    /**
     * Attaches an application in the given bill status to a fresh activity and moves the activity
     * to status 10. When asked, it starts a workflow keyed by the application id so that the
     * cancel path has a process to abandon.
     */
    private DynamicObject linked(String name, String billStatus, boolean inProcess) {
        DynamicObject act = generated(name, "0");
        DynamicObject appl = application(SINGLE, onbrdinfo(candidate(name + "-P"), 0L, "2"), billStatus);
        act.set("candsetsalapplid", appl.getPkValue());
        act.set("candsetsalapplnum", appl.getString("billno"));
        act.getDynamicObject("activitybase").set("activitystatus", "10");
        save(act.getDynamicObject("activitybase"));
        save(act);
        if (inProcess) {
            WorkflowServiceHelper.startProcess(String.valueOf(appl.getPkValue()));
        }
        return load("hcdm_candsetsalact", act.getPkValue());
    }

    @Test
    void cancelVoidsSubmittedApplicationsDeletesDraftsAndTerminatesInstances() {
        DynamicObject submitted = linked("F10-CAN-A", "B", true);
        DynamicObject draft = linked("F10-CAN-B", "A", false);
        long submittedAppl = submitted.getLong("candsetsalapplid");
        long draftAppl = draft.getLong("candsetsalapplid");

        // Cancelling voids the submitted application (bill status B, in process) by setting it to
        // F and abandoning its process. It deletes the draft application (A) and clears the
        // activity's link to it. Both activities end at status 40 with their instance at 2.
        dealer.batchCancelActivity(new DynamicObject[] {submitted, draft}, "2");

        assertEquals("F", load(SINGLE, submittedAppl).getString("billstatus"));
        assertEquals(WorkflowServiceHelper.ABANDONED, WorkflowServiceHelper.getProcessState(String.valueOf(submittedAppl)));
        assertNull(load(SINGLE, draftAppl));
        DynamicObject draftAct = load("hcdm_candsetsalact", draft.getPkValue());
        assertEquals(0L, draftAct.getLong("candsetsalapplid"));
        for (DynamicObject act : new DynamicObject[] {load("hcdm_candsetsalact", submitted.getPkValue()), draftAct}) {
            DynamicObject base = act.getDynamicObject("activitybase");
            assertEquals("40", base.getString("activitystatus"));
            assertEquals("2", base.getDynamicObject("activityins").getString("status"));
        }
    }

    @Test
    void cancelClosesTheOthersWhenOneActivityLostItsParent() {
        DynamicObject act = generated("F10-CAN-D", "0");
        DynamicObject orphan = generated("F10-CAN-E", "0");
        // Clearing activitybase leaves an activity with no parent row. Cancelling it together with
        // a normal activity must still close the normal one.
        orphan.set("activitybase", null);
        save(orphan);

        dealer.batchCancelActivity(new DynamicObject[] {load("hcdm_candsetsalact", orphan.getPkValue()), act}, "2");

        DynamicObject base = load("hcdm_candsetsalact", act.getPkValue()).getDynamicObject("activitybase");
        assertEquals("40", base.getString("activitystatus"));
        assertEquals("2", base.getDynamicObject("activityins").getString("status"));
    }

    @Test
    void cancelReportsAnInstanceThatCannotBeTerminatedAndRetriesIt() {
        // An instance already in status 1 cannot be terminated by cancel.
        DynamicObject act = linked("F10-CAN-C", "B", false);
        DynamicObject ins = act.getDynamicObject("activitybase").getDynamicObject("activityins");
        ins.set("status", "1");
        save(ins);

        // Although the call throws, the stored activity is already at status 40, with error type 5
        // and isactright false.
        KDBizException error = assertThrows(KDBizException.class,
            () -> dealer.batchCancelActivity(new DynamicObject[] {act}, "2"));

        assertTrue(error.getMessage().startsWith("batchCancelActivity error: cancelActIns error"));
        DynamicObject base = load("hcdm_candsetsalact", act.getPkValue()).getDynamicObject("activitybase");
        assertEquals("40", base.getString("activitystatus"));
        assertEquals("5", base.getString("errortype"));
        assertFalse(base.getBoolean("isactright"));

        // Putting the instance back to status 0 lets a second cancel complete: isactright returns
        // to true and the instance reaches status 2.
        ins.set("status", "0");
        save(ins);
        dealer.batchCancelActivity(new DynamicObject[] {load("hcdm_candsetsalact", act.getPkValue())}, "2");
        DynamicObject retried = load("hcdm_candsetsalact", act.getPkValue()).getDynamicObject("activitybase");
        assertTrue(retried.getBoolean("isactright"));
        assertEquals("2", retried.getDynamicObject("activityins").getString("status"));
        // A null array is accepted without an exception.
        dealer.batchCancelActivity(null, "2");
    }
}
