/*
 * Checks how `SalaryAdjSyncFacade.updateSyncRecStatus` recomputes a sync record's status and
 * counts from the statuses of its details. Each case seeds a fresh sync record with details, runs
 * the update, and reloads the record to check status, success count, failure count and sync time.
 */
package kd.swc.hcdm.business.salaryadjsync;

import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class SyncRecStatusTest {

    /**
     * Each call creates a new event and sync record. The detail codes contain the sync id and
     * position, for example "G3-<id>-0", so repeated calls on one fixture never reuse a code.
     */
    private static DynamicObject recount(SyncFixture f, String... statuses) {
        DynamicObject sync = f.sync(SyncFixture.event("EV-G3", "3", "1"), "BATCH-G3", "1");
        for (int i = 0; i < statuses.length; i++) {
            f.detail(sync, "1", statuses[i], "G3-" + sync.getPkValue() + "-" + i, "1");
        }
        SalaryAdjSyncFacade.updateSyncRecStatus((Long) sync.getPkValue());
        return load("hcdm_adjsalsyn", sync.getPkValue());
    }

    @Test
    void finishedDetailsCloseTheRecordWithTheirCounts() {
        // Detail statuses 3, 3, 1 must give sync status "1", two successes and one failure, and a
        // sync time must be set.
        DynamicObject done = recount(SyncFixture.person("G3-1"), "3", "3", "1");

        assertEquals("1", done.getString("synstatus"));
        assertEquals(2, done.getInt("successnum"));
        assertEquals(1, done.getInt("failnum"));
        assertEquals(false, done.getDate("syntime") == null);
    }

    @Test
    void pendingDetailsKeepTheRecordOpen() {
        SyncFixture f = SyncFixture.person("G3-2");
        // One fixture serves both cases because `recount` makes a separate sync record each time.
        // Details 9, 3, 0 give status "0" with one success and no failure, while 9, 9 leave status
        // "9".
        DynamicObject started = recount(f, "9", "3", "0");
        DynamicObject untouched = recount(f, "9", "9");

        assertEquals("0", started.getString("synstatus"));
        assertEquals(1, started.getInt("successnum"));
        assertEquals(0, started.getInt("failnum"));
        assertEquals("9", untouched.getString("synstatus"));
        assertEquals(0, untouched.getInt("successnum"));
    }

    @Test
    void unknownRecordIsIgnored() {
        // Counts sync records before and after the update, so an unknown id must neither add a
        // record nor create one under -42.
        int records = SyncFixture.all("hcdm_adjsalsyn").length;
        SalaryAdjSyncFacade.updateSyncRecStatus(-42L);
        assertEquals(records, SyncFixture.all("hcdm_adjsalsyn").length);
        assertNull(load("hcdm_adjsalsyn", -42L));
    }
}
