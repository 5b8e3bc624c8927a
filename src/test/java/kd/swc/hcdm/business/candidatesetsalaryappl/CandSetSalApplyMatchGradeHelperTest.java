/*
 * Checks how candidate salary-setting applications are matched to a salary standard. The grade and
 * rank come from the seeded standard table, and the scheme version comes from the salary
 * structure. Amounts, percentages and the over-standard type are then written onto the
 * application's item row. Shared data is created once in seed: the table, a structure, a current
 * scheme, a version of it and a workplace. Each test builds its own application, runs one helper
 * entry point and inspects the person and item rows.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static kd.swc.hcdm.business.salarystandard.StdTableStore.BSED;
import static kd.swc.hcdm.business.salarystandard.StdTableStore.BSLED;
import static kd.swc.hcdm.business.salarystandard.StdTableStore.V1;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.salarystandard.StdTableStore;

class CandSetSalApplyMatchGradeHelperTest {

    private static StdTableStore s;
    private static DynamicObject structure;
    private static DynamicObject scmBo;
    private static DynamicObject scmVersion;
    private static long division;

    /**
     * With current true, the scheme's boid is its own id. Otherwise boid points at scmBo, making
     * this a version of that scheme, so scmBo must already exist. The single entry row ties the
     * structure and item X to the standard's boId.
     */
    private static DynamicObject scheme(boolean current) {
        DynamicObject scm = named("hcdm_stdscm", "F3-SCM");
        scm.set("iscurrentversion", current);
        scm.set("datastatus", "1");
        scm.set("boid", current ? scm.getPkValue() : scmBo.getPkValue());
        scm.set("bsed", BSED);
        scm.set("bsled", BSLED);
        scm.getDynamicObjectCollection("salaystructure").addNew().set("fbasedataid", structure);
        DynamicObject row = scm.getDynamicObjectCollection("entryentity").addNew();
        row.set("salstructurent", structure);
        row.set("standarditem", s.itemX);
        row.set("salarystandard", s.boId);
        row.set("matchstrategy", "1");
        row.set("ismatchgraderank", "1");
        row.set("excesscontrol", "1");
        return save(scm);
    }

    @BeforeAll
    static void seed() {
        s = StdTableStore.seed();
        structure = named("hcdm_salaystructure", "F3-STRUCT");
        // Order matters, because the version reads scmBo's id.
        scmBo = scheme(true);
        scmVersion = scheme(false);
        division = (Long) named("hbss_workplace", "F3-WP").getPkValue();
    }

    /**
     * One person with one item row for item X at 2500. The per-name org and country keep each
     * test's data apart, and keepAmount decides whether matching may overwrite the amount.
     */
    private static DynamicObject application(String name, boolean keepAmount) {
        DynamicObject appl = empty("hcdm_singlecandsetsalappl");
        appl.set("org", named("bos_org", name + "-ORG"));
        appl.set("country", named("bd_country", name + "-C"));
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("candidate", candidate(name));
        person.set("setsalaryeffdt", date("2024-06-01"));
        person.set("salarystructure", structure);
        person.set("stdscmvid", scmVersion);
        person.set("jobgrade", V1);
        person.set("baselocation", division);
        DynamicObject item = person.getDynamicObjectCollection("persetsalrec").addNew();
        item.set("standarditem", s.itemX);
        item.set("itembsed", date("2024-06-01"));
        item.set("iskeepamount", keepAmount);
        item.set("amount", new BigDecimal("2500"));
        return appl;
    }

    /**
     * Returns the first item row of the application's first person.
     */
    private static DynamicObject itemOf(DynamicObject appl) {
        return person(appl).getDynamicObjectCollection("persetsalrec").get(0);
    }

    @Test
    void convertedApplicationWithoutOfferGetsSchemeItemsAndMatchedStandard() {
        DynamicObject adminOrg = named("haos_adminorghr", "F3-AORG");
        adminOrg.set("boid", adminOrg.getPkValue());
        save(adminOrg);
        DynamicObject hrBu = named("bos_org", "F3-BU");
        // The org strategy ties the admin org to the HR business unit, and the push is expected to
        // take the application's org from it.
        DynamicObject strategy = empty("hrcs_orgstrategy");
        strategy.set("adminorg", adminOrg);
        strategy.set("businesstype", 107020L);
        strategy.set("strategytype", 1010L);
        strategy.set("hrbu", hrBu);
        save(strategy);
        DynamicObject info = onbrdinfo(candidate("F3-CONV"), 0L, "2");
        info.set("aadminorg", adminOrg);
        save(info);
        // Pushes one onboarding record and reads back the id of the application it created.
        Object applId = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(
            Collections.singletonMap((Long) info.getPkValue(), 1L)).get(0).get("candsetsalapplid");
        DynamicObject appl = load("hcdm_singlecandsetsalappl", applId);
        // Fills fields the push leaves empty, so that matching has a country, an effective date, a
        // structure and a job grade.
        appl.set("country", named("bd_country", "F3-CN"));
        DynamicObject person = person(appl);
        person.set("setsalaryeffdt", date("2024-06-01"));
        person.set("salarystructure", structure);
        person.set("jobgrade", V1);

        // The match is expected to land on the first grade and third rank, set the amount to 3000
        // and the over-standard type to "0", and copy the effective date onto the item. The scheme
        // resolves to the version, not the current scheme.
        OnBrdInfoPushToCandSetSalApplService.generateFullCandSetSalAppl(Collections.singletonMap((Long) applId, appl));

        assertEquals(hrBu.getPkValue(), appl.getLong("org.id"));
        assertEquals(scmVersion.getPkValue(), person.getLong("stdscmvid.id"));
        DynamicObject item = itemOf(appl);
        assertEquals(1, person.getDynamicObjectCollection("persetsalrec").size());
        assertEquals(s.itemX, item.getLong("standarditem.id"));
        assertEquals(date("2024-06-01"), item.getDate("itembsed"));
        assertEquals(s.stdId, item.getLong("salarystd.id"));
        assertEquals(s.gradeIds[0], item.getLong("grade.id"));
        assertEquals(s.rankIds[2], item.getLong("rank.id"));
        assertEquals(s.currencyId, item.getLong("currency.id"));
        assertEquals(0, new BigDecimal("3000").compareTo(item.getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("1.5").compareTo(item.getBigDecimal("salarypercent")));
        assertEquals(0, BigDecimal.ONE.compareTo(item.getBigDecimal("salaryseeprate")));
        assertEquals("0", item.getString("overstandardtype"));
        assertTrue(item.getString("salarel").contains(String.valueOf(s.gradeIds[0])));
    }

    @Test
    void keptAmountKeepsItsCurrencyAndIsCheckedAgainstTheGrade() {
        // A kept amount in another currency with three decimals.
        DynamicObject appl = application("F3-KEEP", true);
        DynamicObject usd = named("bd_currency", "USD");
        itemOf(appl).set("currency", usd);
        itemOf(appl).set("amount", new BigDecimal("4500.555"));

        // The empty set means there are no offer candidates.
        CandSetSalApplyMatchGradeHelper.matchStdTable(Collections.singletonList(appl), Collections.emptySet());

        DynamicObject item = itemOf(appl);
        // The standard is still matched, but the currency, the amount and its scale stay as given,
        // and the over-standard type becomes "2" rather than "0".
        assertEquals(s.stdId, item.getLong("salarystd.id"));
        assertEquals(usd.getPkValue(), item.getLong("currency.id"));
        assertEquals(0, new BigDecimal("4500.555").compareTo(item.getBigDecimal("amount")));
        assertEquals("2", item.getString("overstandardtype"));
    }

    @Test
    void rowsMissingOrgCountryOrDateAreMatchedOnlyForOfferCandidates() {
        DynamicObject noOrg = application("F3-NOORG", false);
        noOrg.set("org", null);
        long candidateId = person(noOrg).getLong("candidate.id");

        // Without an org, the row is matched only when the candidate is in the offer set. On the
        // first call no standard is set and 2500 stays; on the second the standard is set and the
        // amount becomes 3000.
        CandSetSalApplyMatchGradeHelper.matchStdTable(Collections.singletonList(noOrg), Collections.emptySet());
        assertNull(itemOf(noOrg).getDynamicObject("salarystd"));
        assertEquals(0, new BigDecimal("2500").compareTo(itemOf(noOrg).getBigDecimal("amount")));

        CandSetSalApplyMatchGradeHelper.matchStdTable(Collections.singletonList(noOrg), Collections.singleton(candidateId));
        assertEquals(s.stdId, itemOf(noOrg).getLong("salarystd.id"));
        assertEquals(0, new BigDecimal("3000").compareTo(itemOf(noOrg).getBigDecimal("amount")));
    }

    @Test
    void structureAndSchemeAreCompletedFromEachOtherAndDisabledOnesCleared() {
        // Filled by queryAndTransToStdScmMap for the shared structure, with schemes per structure
        // and versions per scheme.
        java.util.Map<Long, java.util.Set<DynamicObject>> structToScm = new java.util.HashMap<>();
        java.util.Map<Long, java.util.Map<Long, DynamicObject>> versions = new java.util.HashMap<>();
        CandSetSalApplyMatchGradeHelper.queryAndTransToStdScmMap(Collections.singleton((Long) structure.getPkValue()),
            Collections.emptySet(), structToScm, versions);
        // This person has a scheme but no structure, so filling is expected to find the structure
        // from the scheme and swap in the version.
        DynamicObject onlyScheme = person(application("F3-SCMONLY", false));
        onlyScheme.set("salarystructure", null);
        onlyScheme.set("stdscmvid", scmBo);
        // The structure is saved with enable "0". Filling clears it and keeps the version set by
        // application().
        DynamicObject disabled = person(application("F3-DISABLED", false));
        DynamicObject off = named("hcdm_salaystructure", "F3-OFF");
        off.set("enable", "0");
        disabled.set("salarystructure", save(off));

        CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(onlyScheme, structToScm, versions);
        CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(disabled, structToScm, versions);

        assertEquals(structure.getPkValue(), onlyScheme.getLong("salarystructure.id"));
        assertEquals(scmVersion.getPkValue(), onlyScheme.getLong("stdscmvid.id"));
        assertNull(disabled.getDynamicObject("salarystructure"));
        assertEquals(scmVersion.getPkValue(), disabled.getLong("stdscmvid.id"));
    }
}
