/*
 * Tests the entry-confirmation prompt shown before submitting candidate salary applications whose
 * person rows are not yet confirmed, both for a set of application ids and for one application's
 * rows.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class EntryConfirmPromptTest {

    private static final String SINGLE = "hcdm_singlecandsetsalappl";

    @Test
    void countsUnconfirmedApplicationsAndPromptsOnSubmit() {
        Set<Long> ids = new HashSet<>();
        ids.add((Long) application(SINGLE, onbrdinfo(candidate("F7-A"), 0L, "2"), "A").getPkValue());
        ids.add((Long) application(SINGLE, onbrdinfo(candidate("F7-B"), 0L, "2"), "A").getPkValue());
        // Its row is set to synchstatus 30 and saved, so only the two rows left at 10 are counted.
        DynamicObject confirmed = application(SINGLE, onbrdinfo(candidate("F7-C"), 0L, "3"), "A");
        person(confirmed).set("synchstatus", "30");
        ids.add((Long) save(confirmed).getPkValue());

        int count = CandidateSetSalApplyService.queryNotEntryNumByIds(ids);

        assertEquals(2, count);
        // Submit and submit-effect each yield a prompt with the count, while save yields none.
        assertTrue(CandidateSetSalApplyService.getEntryConfirmMsg("submit", count).contains("2条"));
        assertTrue(CandidateSetSalApplyService.getEntryConfirmMsg("submiteffect", count).contains("提交并生效"));
        assertNull(CandidateSetSalApplyService.getEntryConfirmMsg("save", count));
    }

    @Test
    void promptsForTheFirstUnconfirmedPersonOnly() {
        DynamicObject appl = application(SINGLE, onbrdinfo(candidate("F7-D"), 0L, "2"), "A");
        // A second, unsaved person row at 10 follows a first row at 30, so the prompt must name
        // only the second person.
        DynamicObject second = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        second.set("name", "F7-E");
        second.set("synchstatus", "10");
        person(appl).set("synchstatus", "30");

        String msg = CandidateSetSalApplyService.isNeedShowEntryConfirm("submit",
            appl.getDynamicObjectCollection("candsetsalperson"));

        assertTrue(msg.contains("F7-E") && !msg.contains("F7-D"), msg);
        second.set("synchstatus", "30");
        assertNull(CandidateSetSalApplyService.isNeedShowEntryConfirm("submiteffect",
            appl.getDynamicObjectCollection("candsetsalperson")));
        // A null collection gives no prompt.
        assertNull(CandidateSetSalApplyService.isNeedShowEntryConfirm("submit", null));
    }
}
