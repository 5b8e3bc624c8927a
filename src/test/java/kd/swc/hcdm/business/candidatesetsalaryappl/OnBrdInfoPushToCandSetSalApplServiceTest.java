/*
 * Exercises pushToCandSetSalAppl. It takes a map from onboarding bill id to activity id and
 * returns one result row per onboarding bill, with keys such as onbrdinfoid, success,
 * candsetsalapplid, billstatus and candsetsalapplnum. CandSetSalFixture builds candidates,
 * onboarding bills and applications in entity SINGLE. The tests then reload the applications to
 * check what was linked, kept or newly created. An empty input map yields null, not an empty list.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class OnBrdInfoPushToCandSetSalApplServiceTest {

    private static final String SINGLE = "hcdm_singlecandsetsalappl";

    /**
     * Keys result rows by onboarding id, for tests whose input map has no fixed order.
     * Collectors.toMap throws IllegalStateException if two rows share an onboarding id.
     */
    private static Map<Long, Map<String, Object>> byOnbrd(List<Map<String, Object>> rows) {
        return rows.stream().collect(Collectors.toMap(r -> (Long) r.get("onbrdinfoid"), r -> r));
    }

    @Test
    void linksExistingApplicationAndPushesTheOthers() {
        DynamicObject linked = onbrdinfo(candidate("P1-A"), 11L, "2");
        DynamicObject fresh = onbrdinfo(candidate("P1-B"), 12L, "2");
        DynamicObject existing = application(SINGLE, linked, "B");
        DynamicObject actA = save(empty("hcdm_candsetsalact"));
        DynamicObject actB = save(empty("hcdm_candsetsalact"));
        // LinkedHashMap keeps linked before fresh, and the rows follow the input order, so the
        // asserts on rows 0 and 1 depend on it.
        Map<Long, Long> onbrdToAct = new LinkedHashMap<>();
        onbrdToAct.put((Long) linked.getPkValue(), (Long) actA.getPkValue());
        onbrdToAct.put((Long) fresh.getPkValue(), (Long) actB.getPkValue());

        List<Map<String, Object>> rows = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onbrdToAct);

        assertEquals(2, rows.size());
        assertEquals(linked.getPkValue(), rows.get(0).get("onbrdinfoid"));
        Map<String, Object> linkedRow = rows.get(0);
        assertEquals(true, linkedRow.get("success"));
        assertEquals(existing.getPkValue(), linkedRow.get("candsetsalapplid"));
        assertEquals("B", linkedRow.get("billstatus"));
        // The existing application is reused and now points at activity actA.
        assertEquals(actA.getPkValue(), load(SINGLE, existing.getPkValue()).getLong("candsetsalact.id"));

        Map<String, Object> pushedRow = rows.get(1);
        assertEquals(true, pushedRow.get("success"));
        DynamicObject pushed = load(SINGLE, pushedRow.get("candsetsalapplid"));
        // fresh has no application, so a new one is created in status A; its person row carries
        // the onboarding bill and that bill's candidate.
        assertEquals(fresh.getPkValue(), person(pushed).getLong("onbrdinfo.id"));
        assertEquals(fresh.getLong("candidate.id"), person(pushed).getLong("candidate.id"));
        assertEquals("A", pushed.getString("billstatus"));
        assertEquals(pushed.getString("billno"), pushedRow.get("candsetsalapplnum"));
    }

    /**
     * An application whose activity is already set keeps it even though 999 is passed. An
     * application in status F is not reused, so a new one is created for its onboarding bill.
     */
    @Test
    void keepsAnActivityAlreadySetAndPushesPastClosedApplications() {
        DynamicObject kept = onbrdinfo(candidate("P2-A"), 21L, "2");
        DynamicObject closed = onbrdinfo(candidate("P2-B"), 22L, "2");
        DynamicObject first = save(empty("hcdm_candsetsalact"));
        DynamicObject withAct = application(SINGLE, kept, "A");
        withAct.set("candsetsalact", first.getPkValue());
        save(withAct);
        DynamicObject voided = application(SINGLE, closed, "F");
        // HashMap gives no row order, so rows are looked up by onboarding id.
        Map<Long, Long> onbrdToAct = new HashMap<>();
        onbrdToAct.put((Long) kept.getPkValue(), 999L);
        onbrdToAct.put((Long) closed.getPkValue(), 998L);

        Map<Long, Map<String, Object>> rows = byOnbrd(OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onbrdToAct));

        assertEquals(first.getPkValue(), load(SINGLE, withAct.getPkValue()).getLong("candsetsalact.id"));
        Object newId = rows.get(closed.getPkValue()).get("candsetsalapplid");
        assertNotNull(newId);
        assertNotEquals(voided.getPkValue(), newId);
    }

    @Test
    void reportsAMissingOnboardingBillAsFailedAndEmptyInputAsNull() {
        Map<Long, Long> onbrdToAct = new HashMap<>();
        // Id 424242 has no onboarding bill, so its row is a failure whose message names the id and
        // which carries no application id.
        onbrdToAct.put(424242L, 1L);

        List<Map<String, Object>> rows = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onbrdToAct);

        assertEquals(1, rows.size());
        assertEquals(false, rows.get(0).get("success"));
        assertTrue(((String) rows.get(0).get("message")).contains("424242"));
        assertNull(rows.get(0).get("candsetsalapplid"));
        assertNull(OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(new HashMap<>()));
    }
}
