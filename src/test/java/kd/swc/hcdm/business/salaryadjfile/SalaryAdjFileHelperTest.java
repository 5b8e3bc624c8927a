/*
 * Exercises SalaryAdjFileHelper against seeded scheme, permission and structure rows. It covers
 * scheme lookups by salary structure, with and without the current user's permission, and the
 * check of whether two date ranges cover each other. Each test starts from emptied scheme,
 * scheme-entry and permission tables. One structure id is created per test, and every scheme built
 * by the scheme helper points at it.
 */
package kd.swc.hcdm.business.salaryadjfile;

import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.ref;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class SalaryAdjFileHelperTest {
    private long structure;

    @BeforeEach
    void seed() {
        // The generated objects are thrown away; these calls run only for their side effects
        // before the tables are cleared.
        new SWCDataServiceHelper("hcdm_stdscm").generateEmptyDynamicObject();
        new SWCDataServiceHelper("hsbp_userperm").generateEmptyDynamicObject();
        AdjFileFixture.clear("t_hcdm_stdscm", "t_hcdm_stdscment", "t_hsbp_userperm");
        structure = ref("hcdm_salaystructure", "ST");
    }

    /**
     * Saves a current-version scheme whose single entry points at the shared structure and returns
     * its id. Status and enable are passed in so a test can make draft ("A") or disabled ("0")
     * schemes beside confirmed ones.
     */
    private long scheme(String number, String status, String enable) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        DynamicObject scm = helper.generateEmptyDynamicObject();
        scm.set("number", number);
        scm.set("status", status);
        scm.set("enable", enable);
        scm.set("iscurrentversion", Boolean.TRUE);
        scm.getDynamicObjectCollection("entryentity").addNew().set("salstructurent", structure);
        return (Long) helper.saveOne(scm);
    }

    /**
     * Grants the current user a permission row on one scheme for the given entity. The entity
     * decides which lookup sees it: the adjfileinfo lookup or the candidate one.
     */
    private static void permit(String entity, long scheme) {
        save("hsbp_userperm", "userid", RequestContext.get().getCurrUserId(), "appid", "0VO5EV13=I9W",
            "entitynum", entity, "permitem", "47150e89000000ac", "kind", "stdscm", "value", scheme);
    }

    @Test
    void aStructureGivesItsOnlyPermittedScheme() {
        long a = scheme("A", "C", "1");
        long b = scheme("B", "C", "1");
        long draft = scheme("C", "A", "1");
        long disabled = scheme("D", "C", "0");

        // With no permission rows yet, the permitted lookup gives null, and a structure id of zero
        // gives null as well.
        assertNull(SalaryAdjFileHelper.changeSalaryStructure(structure));
        assertNull(SalaryAdjFileHelper.changeSalaryStructure(0L));
        // The no-permission lookup returns the enabled schemes, the draft included, while the
        // "All" variant also returns the disabled one.
        assertEquals(new HashSet<>(Arrays.asList(a, b, draft)),
            SalaryAdjFileHelper.getStdscmIdsBySalaryStructureIdsNoPerm(Collections.singleton(structure)).get(structure));
        assertEquals(new HashSet<>(Arrays.asList(a, b, draft, disabled)),
            SalaryAdjFileHelper.getStdscmAllIdsBySalaryStructureIdsNoPerm(Collections.singleton(structure)).get(structure));

        permit("hcdm_adjfileinfo", b);
        permit("hcdm_adjfileinfo", draft);
        permit("hcdm_singlecandsetsalappl", a);

        // b and draft are both permitted for adjfileinfo, yet the result is b, the confirmed one.
        // a is permitted only for the candidate entity and plays no part here.
        assertEquals(Long.valueOf(b), SalaryAdjFileHelper.changeSalaryStructure(structure));
        // The candidate lookup reads permits of the candidate entity, so it returns only a.
        assertEquals(Collections.singleton(a),
            SalaryAdjFileHelper.getStdscmIdsBySalaryStructureIdsOfCand(Collections.singleton(structure)).get(structure));
    }

    @Test
    void rangesCoverWhenTheyShareADayAndAnOpenEndRunsOn() {
        // open has no end date, so isCover(later, open) holds because the open range runs on past
        // 2030. touching ends on 2024-01-01, the day open starts, and sharing that day counts as
        // cover. before ends on 2023-12-31, a day short of open's start, so it does not cover.
        DynamicObject open = save("hcdm_stdscm", "bsed", date("2024-01-01"));
        DynamicObject later = save("hcdm_stdscm", "bsed", date("2030-01-01"), "bsled", date("2030-12-31"));
        DynamicObject before = save("hcdm_stdscm", "bsed", date("2023-01-01"), "bsled", date("2023-12-31"));
        DynamicObject touching = save("hcdm_stdscm", "bsed", date("2023-06-01"), "bsled", date("2024-01-01"));

        assertTrue(SalaryAdjFileHelper.isCover(later, open));
        assertTrue(SalaryAdjFileHelper.isCover(touching, open));
        assertFalse(SalaryAdjFileHelper.isCover(before, open));
    }
}
