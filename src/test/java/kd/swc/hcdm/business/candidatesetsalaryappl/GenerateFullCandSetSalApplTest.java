/*
 * Tests that generateFullCandSetSalAppl completes an application pushed from a hired onboarding
 * bill. The data comes from the offer, the candidate's education and qualification, the bill's
 * admin org, and the employment reached through a change record. pushToCandSetSalAppl creates the
 * application, which is loaded and then filled in place, and the asserts read that same object
 * afterwards.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class GenerateFullCandSetSalApplTest {

    /**
     * Saved once to get a primary key, then saved again with boid set to that key.
     */
    private static DynamicObject adminOrg(String name) {
        DynamicObject org = empty("haos_adminorghr");
        org.set("number", name);
        org.set("departmenttype", named("haos_departmenttype", name + "-DT"));
        org.set("industrytype", named("hbss_industrytype", name + "-IT"));
        save(org);
        org.set("boid", org.getPkValue());
        return save(org);
    }

    /**
     * Enroll status 3, effective 2024-03-01 with probation 3, so the asserts expect a regular date
     * of 2024-06-01. The change record points the bill to employment 9001 through a row whose
     * chgentity is the hrpi_depemp entity object.
     */
    private static DynamicObject hired(String name, long offerId, DynamicObject adminOrg) {
        DynamicObject info = onbrdinfo(candidate(name), offerId, "3");
        info.set("aadminorg", adminOrg);
        info.set("acompany", adminOrg);
        info.set("effectdate", date("2024-03-01"));
        info.set("probation", 3);
        save(info);
        DynamicObject depEmpEntity = empty("bos_entityobject");
        depEmpEntity.set("number", "hrpi_depemp");
        save(depEmpEntity);
        DynamicObject chg = empty("hpfs_chgrecord");
        chg.set("bill", info.getPkValue());
        DynamicObject row = chg.getDynamicObjectCollection("entryentity").addNew();
        row.set("chgentity", depEmpEntity);
        row.set("idafter", 9001L);
        save(chg);
        return info;
    }

    /** The target a conversion made from the onboarding bill, loaded as a conversion plug-in gets it. */
    private static DynamicObject converted(DynamicObject info) {
        // Only the first returned row is used; its candsetsalapplid key holds the id of the
        // application to load.
        Map<Long, Long> onbrdToAct = Collections.singletonMap((Long) info.getPkValue(), 1L);
        List<Map<String, Object>> rows = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onbrdToAct);
        return load("hcdm_singlecandsetsalappl", rows.get(0).get("candsetsalapplid"));
    }

    /**
     * Wraps the application in a map keyed by its primary key. Callers ignore the returned map and
     * assert on the application itself, which is expected to be filled in place.
     */
    private static Map<Long, DynamicObject> generate(DynamicObject appl) {
        Map<Long, DynamicObject> map = new HashMap<>();
        map.put((Long) appl.getPkValue(), appl);
        return OnBrdInfoPushToCandSetSalApplService.generateFullCandSetSalAppl(map);
    }

    @Test
    void fillsConvertedApplicationFromOfferAndCandidate() {
        DynamicObject adminOrg = adminOrg("F2-ORG");
        DynamicObject info = hired("F2-A", 501L, adminOrg);
        DynamicObject edu = empty("hcf_caneduexp");
        edu.set("candidate", info.getDynamicObject("candidate"));
        // The education row marked highest degree and the qualification marked major are expected
        // to feed the person's education, school, school character, qualification and level
        // fields.
        edu.set("ishighestdegree", true);
        edu.set("education", named("hbss_diploma", "MASTER"));
        edu.set("graduateschool", "North School");
        edu.getDynamicObjectCollection("schoolcharacter").addNew().set("fbasedataid", named("hbss_schoolcharacter", "985"));
        save(edu);
        DynamicObject qual = empty("hcf_canocpqual");
        qual.set("candidate", info.getDynamicObject("candidate"));
        qual.set("ismajor", true);
        qual.set("qualification", named("hbss_ocpqual", "CPA"));
        qual.set("qualificationlevel", "senior");
        save(qual);
        DynamicObject country = named("bd_country", "CN");
        DynamicObject structure = named("hcdm_salaystructure", "F2-STRUCT");
        structure.set("country", country);
        save(structure);
        DynamicObject salOrg = named("bos_org", "F2-SALORG");
        DynamicObject reason = named("hsbs_salaryadjustrsn", "HIRE");
        DynamicObject item = named("hsbs_standarditem", "BASE");
        // The offer is matched by offerid 501, the same id given to the bill in hired.
        DynamicObject offer = empty("hcdm_candidatebill");
        offer.set("offerid", 501L);
        offer.set("salarystructure", structure);
        offer.set("salaryadjorg", salOrg);
        // The offer stores the adjustment reason's primary key as a string, and the header is
        // expected to get it back as a reference.
        offer.set("salarytype", String.valueOf(reason.getPkValue()));
        DynamicObject offerItem = offer.getDynamicObjectCollection("entryentity").addNew();
        offerItem.set("standarditem", item);
        // One offer item with confirmed amount 8000 is expected to become one salary item with
        // that amount and iskeepamount set.
        offerItem.set("confirmedamount", new BigDecimal("8000"));
        save(offer);
        DynamicObject appl = converted(info);

        generate(appl);

        assertEquals(salOrg.getPkValue(), appl.getLong("org.id"));
        // The header country is expected to come from the offer's salary structure.
        assertEquals(country.getPkValue(), appl.getLong("country.id"));
        assertEquals(reason.getPkValue(), appl.getLong("salaryadjrsn.id"));
        DynamicObject person = person(appl);
        assertEquals(adminOrg.getLong("departmenttype.id"), person.getLong("departmenttype.id"));
        assertEquals(adminOrg.getLong("industrytype.id"), person.getLong("industrytype.id"));
        assertEquals(date("2024-06-01"), person.getDate("realregulardate"));
        assertEquals(9001L, person.getLong("depemp.id"));
        assertEquals(edu.getLong("education.id"), person.getLong("education.id"));
        assertEquals("North School", person.getString("graduateschool"));
        assertEquals(1, person.getDynamicObjectCollection("schoolcharacter").size());
        assertEquals(qual.getLong("qualification.id"), person.getLong("ocpqual.id"));
        assertEquals("senior", person.getString("ocpquallevel"));
        assertTrue(person.getBoolean("escrowstaff"));
        assertEquals(structure.getPkValue(), person.getLong("salarystructure.id"));
        DynamicObjectCollection items = person.getDynamicObjectCollection("persetsalrec");
        assertEquals(1, items.size());
        assertEquals(item.getPkValue(), items.get(0).getLong("standarditem.id"));
        assertEquals(0, new BigDecimal("8000").compareTo(items.get(0).getBigDecimal("amount")));
        assertTrue(items.get(0).getBoolean("iskeepamount"));
    }
}
