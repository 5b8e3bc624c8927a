/*
 * Tests how CandidateSetSalApplyService finds applications for given onboarding bills whose person
 * rows are not yet entry-confirmed, and confirms them with employment ids. The query's result
 * feeds confirmEntryToAppl, which is expected to write the employment onto each row and return the
 * ids of the applications to sync.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

class CandidateSetSalApplyServiceTest {

    /**
     * Uses the hcdm_candsetsalappl entity, not the single-application entity used in the other
     * tests.
     */
    private static final String APPL = "hcdm_candsetsalappl";

    @Test
    void confirmEntryLinksEmploymentAndSelectsAuditedApplicationsForSync() {
        DynamicObject audited = onbrdinfo(candidate("F4-A"), 0L, "2");
        DynamicObject draft = onbrdinfo(candidate("F4-B"), 0L, "2");
        // Billstatus C versus A: both rows get their employment id (777 and 778), but only the C
        // application is expected back for sync, with synchstatus 30.
        DynamicObject auditedAppl = application(APPL, audited, "C");
        DynamicObject draftAppl = application(APPL, draft, "A");
        Set<Long> onbrdIds = new HashSet<>();
        onbrdIds.add((Long) audited.getPkValue());
        onbrdIds.add((Long) draft.getPkValue());
        Map<Long, Long> depEmps = new HashMap<>();
        depEmps.put((Long) audited.getPkValue(), 777L);
        depEmps.put((Long) draft.getPkValue(), 778L);

        Set<Long> toSync = CandidateSetSalApplyService.confirmEntryToAppl(
            CandidateSetSalApplyService.queryNotConfirmEntryAppl("", onbrdIds), depEmps);

        assertEquals(Collections.singleton(auditedAppl.getPkValue()), toSync);
        DynamicObject row = person(load(APPL, auditedAppl.getPkValue()));
        assertEquals("30", row.getString("synchstatus"));
        assertEquals(777L, row.getLong("depemp.id"));
        assertEquals(778L, person(load(APPL, draftAppl.getPkValue())).getLong("depemp.id"));
    }

    @Test
    void confirmEntrySkipsConfirmedRowsAndRejectsAMissingEmployment() {
        DynamicObject confirmed = onbrdinfo(candidate("F4-C"), 0L, "3");
        DynamicObject appl = application(APPL, confirmed, "C");
        // This row is already confirmed with employment 555, so the 999 in the map must neither
        // change it nor return its application.
        person(appl).set("synchstatus", "30");
        person(appl).set("depemp", 555L);
        save(appl);
        DynamicObject other = onbrdinfo(candidate("F4-D"), 0L, "2");
        application(APPL, other, "B");
        DynamicObject closed = onbrdinfo(candidate("F4-E"), 0L, "2");
        // An application with billstatus F is expected to be left out of the query entirely.
        application(APPL, closed, "F");

        Long confirmedId = (Long) confirmed.getPkValue();
        assertTrue(CandidateSetSalApplyService.confirmEntryToAppl(
            CandidateSetSalApplyService.queryNotConfirmEntryAppl("", Collections.singleton(confirmedId)),
            Collections.singletonMap(confirmedId, 999L)).isEmpty());
        assertEquals(555L, person(load(APPL, appl.getPkValue())).getLong("depemp.id"));

        assertEquals(0, CandidateSetSalApplyService.queryNotConfirmEntryAppl("",
            Collections.singleton((Long) closed.getPkValue())).length);
        DynamicObject[] open = CandidateSetSalApplyService.queryNotConfirmEntryAppl("", Collections.singleton((Long) other.getPkValue()));
        // An employment id of 0 counts as missing and is expected to throw with the onboarding
        // bill id in the message.
        KDBizException error = assertThrows(KDBizException.class,
            () -> CandidateSetSalApplyService.confirmEntryToAppl(open, Collections.singletonMap((Long) other.getPkValue(), 0L)));
        assertTrue(error.getMessage().contains(String.valueOf(other.getPkValue())));
        // An empty array gives null, not an empty set.
        assertNull(CandidateSetSalApplyService.confirmEntryToAppl(new DynamicObject[0], new HashMap<>()));
    }
}
