/*
 * Tests matchAndSetExistFile, which looks for an existing salary file version that matches an
 * application's employment, org, country and scheme and whose dates cover the person's effective
 * date. With confirmation requested, it is expected to return a prompt instead of linking. Without
 * it, it is expected to link the single covering file, or else report the conflict or clear the
 * link.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class MatchAndSetExistFileTest {

    /**
     * Header org and country plus person employment, scheme and effective date 2024-06-01 are set
     * in memory only, not saved.
     */
    private static DynamicObject applicationFor(String name, DynamicObject depEmp, DynamicObject org,
        DynamicObject country, DynamicObject scheme) {
        DynamicObject appl = application("hcdm_singlecandsetsalappl", onbrdinfo(candidate(name), 0L, "3"), "A");
        appl.set("org", org);
        appl.set("country", country);
        DynamicObject person = person(appl);
        person.set("depemp", depEmp);
        person.set("stdscmvid", scheme);
        person.set("setsalaryeffdt", date("2024-06-01"));
        return appl;
    }

    private static DynamicObject scheme(String name) {
        DynamicObject scheme = named("hcdm_stdscm", name);
        // Saved twice so that boid can be set to the scheme's own primary key.
        scheme.set("boid", scheme.getPkValue());
        return save(scheme);
    }

    private static DynamicObject file(String number, DynamicObject depEmp, DynamicObject org, DynamicObject country,
        DynamicObject scheme, String bsed, String bsled) {
        DynamicObject file = named("hcdm_adjfileinfo", number);
        file.set("depemp", depEmp);
        file.set("org", org);
        file.set("country", country);
        file.set("stdscm", scheme.getPkValue());
        file.set("bsed", date(bsed));
        file.set("bsled", date(bsled));
        // boid is offset from the id (id 5 gives 880005), so the assert on the linked id can tell
        // the two apart.
        file.set("boid", 880000L + file.getLong("id"));
        file.set("datastatus", "1");
        file.set("iscurrentversion", false);
        return save(file);
    }

    @Test
    void asksToConfirmThenLinksTheFileCoveringTheEffectiveDate() {
        DynamicObject depEmp = named("hrpi_depemp", "F6-DE");
        DynamicObject org = named("bos_org", "F6-ORG");
        DynamicObject country = named("bd_country", "F6-C");
        DynamicObject scheme = scheme("F6-SCM");
        // FILE-2024 covers 2024-06-01; FILE-2023 ended before that date and must not match.
        DynamicObject covering = file("FILE-2024", depEmp, org, country, scheme, "2024-01-01", "2999-12-31");
        file("FILE-2023", depEmp, org, country, scheme, "2023-01-01", "2023-12-31");
        DynamicObject appl = applicationFor("F6-A", depEmp, org, country, scheme);

        String tip = CandidateSetSalApplyService.matchAndSetExistFile(appl, true);

        assertTrue(tip.contains("F6-A") && tip.contains("FILE-2024"), tip);
        assertNull(person(appl).getDynamicObject("salaryadjfile"));

        // Without confirmation, the covering file is linked by its boid, and a later confirming
        // call finds nothing left to ask about.
        assertNull(CandidateSetSalApplyService.matchAndSetExistFile(appl, false));
        DynamicObject linked = person(appl).getDynamicObject("salaryadjfile");
        assertEquals(covering.getLong("boid"), linked.getLong("id"));
        assertEquals("FILE-2024", linked.getString("number"));
        assertNull(CandidateSetSalApplyService.matchAndSetExistFile(appl, true));
    }

    @Test
    void reportsTwoCoveringFilesAndClearsALinkWhenNoFileExists() {
        DynamicObject depEmp = named("hrpi_depemp", "F6-DE2");
        DynamicObject org = named("bos_org", "F6-ORG2");
        DynamicObject country = named("bd_country", "F6-C2");
        DynamicObject scheme = scheme("F6-SCM2");
        file("FILE-X", depEmp, org, country, scheme, "2024-01-01", "2999-12-31");
        // Both files cover 2024-06-01, so the twice application is expected to get a message with
        // the date and no link.
        file("FILE-Y", depEmp, org, country, scheme, "2024-05-01", "2999-12-31");
        DynamicObject twice = applicationFor("F6-B", depEmp, org, country, scheme);
        DynamicObject none = applicationFor("F6-C", named("hrpi_depemp", "F6-DE3"), org, country, scheme);
        // This employment has no file, so the preset link 123 is expected to be cleared without a
        // message.
        person(none).set("salaryadjfile", 123L);
        // A null country is expected to skip the match, with no message and no link.
        DynamicObject incomplete = applicationFor("F6-D", depEmp, org, null, scheme);

        Map<DynamicObject, String> msgs = CandidateSetSalApplyService.matchAndSetExistFile(
            Arrays.asList(twice, none, incomplete), false);

        // Messages are keyed by person row.
        assertEquals(1, msgs.size());
        assertTrue(msgs.get(person(twice)).contains("2024-06-01"), msgs.get(person(twice)));
        assertNull(person(twice).getDynamicObject("salaryadjfile"));
        assertNull(person(none).getDynamicObject("salaryadjfile"));
        assertNull(person(incomplete).getDynamicObject("salaryadjfile"));
    }
}
