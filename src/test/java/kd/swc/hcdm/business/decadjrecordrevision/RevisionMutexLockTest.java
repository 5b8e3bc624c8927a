/*
 * Checks the per-record mutex in DecAdjRecordRevisionHelper, keyed by entity, record id, group and
 * operation and held by the context's current user. The test creates two users and switches the
 * RequestContext user between them. It then checks that each lock attempt succeeds or fails as
 * expected, reads the holder's name, and shows that locks released by id list can be taken by the
 * other user.
 */
package kd.swc.hcdm.business.decadjrecordrevision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class RevisionMutexLockTest {

    private static final String ENTITY = "hcdm_salaryadjrecord";

    /**
     * Saves a bos_user whose number and name are both the given text and returns its id; that name
     * is what getUserNameWhenRequireMutexFail reports.
     */
    private static long user(String name) {
        HRBaseServiceHelper users = new HRBaseServiceHelper("bos_user");
        DynamicObject user = users.generateEmptyDynamicObject();
        user.set("number", name);
        user.set("name", name);
        return (Long) users.saveOne(user);
    }

    @Test
    void aRecordUnderRevisionIsLockedForOthersUntilReleased() {
        RequestContext context = RequestContext.get();
        // Kept so the finally block can restore the context that later code shares.
        long before = context.getCurrUserId();
        long alice = user("Alice");
        long bob = user("Bob");
        try {
            context.setCurrUserId(alice);
            assertTrue(DecAdjRecordRevisionHelper.addMutexLock(ENTITY, "501", "grp", "revise"));
            // The holder itself cannot lock the same record twice.
            assertFalse(DecAdjRecordRevisionHelper.addMutexLock(ENTITY, "501", "grp", "revise"));
            // Locks are per record id, so 502 is free while 501 is held.
            assertTrue(DecAdjRecordRevisionHelper.addMutexLock(ENTITY, "502", "grp", "revise"));

            context.setCurrUserId(bob);
            assertFalse(DecAdjRecordRevisionHelper.addMutexLock(ENTITY, "501", "grp", "revise"));
            assertEquals("Alice", DecAdjRecordRevisionHelper.getUserNameWhenRequireMutexFail(ENTITY, "501", "grp", "revise"));
            // A record nobody holds gives an empty name, not null.
            assertEquals("", DecAdjRecordRevisionHelper.getUserNameWhenRequireMutexFail(ENTITY, "503", "grp", "revise"));

            // The non-holder's removal still frees 501, as the next lock proves.
            DecAdjRecordRevisionHelper.removeMutexLock(ENTITY, Arrays.asList(501L, 502L), "revise");
            assertTrue(DecAdjRecordRevisionHelper.addMutexLock(ENTITY, "501", "grp", "revise"));
            assertEquals("Bob", DecAdjRecordRevisionHelper.getUserNameWhenRequireMutexFail(ENTITY, "501", "grp", "revise"));
            DecAdjRecordRevisionHelper.removeMutexLock(ENTITY, Arrays.asList(501L), "revise");
        } finally {
            context.setCurrUserId(before);
        }
    }
}
