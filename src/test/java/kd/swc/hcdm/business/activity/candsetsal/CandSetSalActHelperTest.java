/*
 * Checks how CandSetSalActHelper turns push results into activity state. updateActStatus matches
 * each result to an activity by onboarding bill id, links successful applications and marks
 * failures. saveAct then stores those changes, and each check reloads the activity with load so it
 * reads persisted values rather than the objects passed in.
 */
package kd.swc.hcdm.business.activity.candsetsal;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class CandSetSalActHelperTest {

    /**
     * Saves the base row first with the given status and isactright true, so each case starts
     * without an error flag. The activity itself is returned unsaved, for one onboarding bill.
     */
    private static DynamicObject activity(long onbrdInfoId, String status) {
        DynamicObject base = empty("hcdm_activitybase");
        base.set("activitystatus", status);
        base.set("isactright", true);
        save(base);
        DynamicObject act = empty("hcdm_candsetsalact");
        act.set("onbrdinfoid", onbrdInfoId);
        act.set("activitybase", base);
        return act;
    }

    /**
     * Mimics one push result row keyed by onboarding bill id. A failure carries the message push
     * failed and a null application id. A non-null id such as 501 yields the number N-501.
     */
    private static Map<String, Object> result(long onbrdInfoId, boolean success, Long applId, String billStatus) {
        Map<String, Object> row = new HashMap<>();
        row.put("onbrdinfoid", onbrdInfoId);
        row.put("success", success);
        row.put("message", success ? null : "push failed");
        row.put("candsetsalapplid", applId);
        row.put("candsetsalapplnum", applId == null ? null : "N-" + applId);
        row.put("billstatus", billStatus);
        return row;
    }

    @Test
    void pushResultsLinkApplicationsAndSetActivityStatus() {
        DynamicObject draft = activity(1L, "0");
        DynamicObject audited = activity(2L, "0");
        DynamicObject failed = activity(3L, "0");
        DynamicObject unanswered = activity(4L, "0");
        DynamicObject auditedBase = audited.getDynamicObject("activitybase");
        // Stores 20 in the audited base, then resets only the in-memory copy to 0. The later check
        // of 20 therefore reads the stored row, while the object handed to the helper holds 0.
        auditedBase.set("activitystatus", "20");
        save(auditedBase);
        auditedBase.set("activitystatus", "0");
        List<DynamicObject> acts = Arrays.asList(draft, audited, failed, unanswered);

        // Activity 4 gets no result row, so it covers the unanswered case. Only the two successful
        // results contribute ids to the returned set.
        Set<Long> linked = CandSetSalActHelper.updateActStatus(acts, Arrays.asList(result(1L, true, 501L, "B"),
            result(2L, true, 502L, "C"), result(3L, false, null, null)));
        CandSetSalActHelper.saveAct(acts);

        assertEquals(new java.util.HashSet<>(Arrays.asList(501L, 502L)), linked);
        DynamicObject storedDraft = load("hcdm_candsetsalact", draft.getPkValue());
        assertEquals(501L, storedDraft.getLong("candsetsalapplid"));
        assertEquals("N-501", storedDraft.getString("candsetsalapplnum"));
        // Bill status B on a successful result moves the activity to status 10.
        assertEquals("10", storedDraft.getDynamicObject("activitybase").getString("activitystatus"));
        assertEquals("20", load("hcdm_candsetsalact", audited.getPkValue()).getDynamicObject("activitybase").getString("activitystatus"));
        DynamicObject failedBase = load("hcdm_candsetsalact", failed.getPkValue()).getDynamicObject("activitybase");
        assertFalse(failedBase.getBoolean("isactright"));
        assertEquals("1", failedBase.getString("errortype"));
        assertEquals("push failed", failedBase.getString("errormsg"));
        assertEquals(0L, load("hcdm_candsetsalact", failed.getPkValue()).getLong("candsetsalapplid"));
        assertEquals("applyResult is null",
            load("hcdm_candsetsalact", unanswered.getPkValue()).getDynamicObject("activitybase").getString("errormsg"));
    }

    @Test
    void noResultsMarkEveryActivityAndNoActivitiesGiveNull() {
        DynamicObject act = activity(9L, "0");

        // With a null result list, every activity is marked with error type 1 and the returned set
        // is empty. An empty activity list gives null rather than an empty set, even when results
        // are supplied.
        assertTrue(CandSetSalActHelper.updateActStatus(Collections.singletonList(act), null).isEmpty());
        assertEquals("1", act.getDynamicObject("activitybase").getString("errortype"));
        assertNull(CandSetSalActHelper.updateActStatus(new ArrayList<>(), Collections.singletonList(result(9L, true, 1L, "A"))));
        assertFalse(CandSetSalActHelper.isBeforeEntryPushCandSetSalBill());
    }
}
