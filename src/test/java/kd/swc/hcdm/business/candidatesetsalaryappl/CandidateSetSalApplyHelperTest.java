/*
 * Tests CandidateSetSalApplyHelper's validations and lookups against a store seeded through
 * CandSetSalFixture. Each test builds its own candidate, onboarding bill and application under
 * distinct numbers. It then adds unsaved rows or changes fields in memory before calling the
 * helper, so the checks are expected to read the object passed to them. The cases cover date
 * checks on the first person row, enroll status, change-record lookup of the employment, existing
 * applications and offers, salary structure visibility, currency totals and scheme–structure
 * matching.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import static kd.swc.hcdm.business.candidatesetsalaryappl.CandSetSalFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.model.ValidateResult;

class CandidateSetSalApplyHelperTest {

    private static final String SINGLE = "hcdm_singlecandsetsalappl";

    /**
     * A saved application with billstatus A for a new candidate whose bill has offer id 0 and
     * enroll status 2.
     */
    private static DynamicObject draft(String name) {
        return application(SINGLE, onbrdinfo(candidate(name), 0L, "2"), "A");
    }

    /**
     * Adds an unsaved item row to the first person row; a null string leaves that date empty.
     */
    private static DynamicObject item(DynamicObject appl, String bsed, String bsled) {
        DynamicObject item = person(appl).getDynamicObjectCollection("persetsalrec").addNew();
        item.set("itembsed", bsed == null ? null : date(bsed));
        item.set("itembsled", bsled == null ? null : date(bsled));
        return item;
    }

    @Test
    void datesOfTheFirstPersonRowMustFitTheSchemeVersionAndItems() {
        DynamicObject appl = draft("F8-DATE");
        // The scheme version ends on 2024-04-30, one day before the 2024-05-01 effective date set
        // below, which makes the scheme check fail.
        DynamicObject scheme = named("hcdm_stdscm", "F8-SCM");
        scheme.set("bsled", date("2024-04-30"));
        person(appl).set("stdscmvid", save(scheme));
        person(appl).set("setsalaryeffdt", date("2024-05-01"));
        // Starts on the effective date with no end, so this row breaks none of the checks.
        item(appl, "2024-05-01", null);
        // Starts 2024-04-01, before the effective date, and ends 2024-03-01, before its own start,
        // so it trips both item checks.
        DynamicObject early = item(appl, "2024-04-01", "2024-03-01");

        ValidateResult<String> scm = CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(appl);
        ValidateResult<String> bsed = CandidateSetSalApplyHelper.checkItemBsedAndEffectTime(appl);
        ValidateResult<String> range = CandidateSetSalApplyHelper.checkItemBsedAndBsled(appl);

        assertFalse(scm.isSuccess());
        assertTrue(scm.getMessage().contains("薪酬体系版本"));
        assertFalse(bsed.isSuccess());
        assertTrue(bsed.getMessage().contains("定调薪项目明细"));
        assertFalse(range.isSuccess());
        assertTrue(range.getMessage().contains("失效日期"));

        // With no effective date and no end on the early item, all three checks are expected to
        // pass, so a missing date on either side counts as no conflict.
        person(appl).set("setsalaryeffdt", null);
        early.set("itembsled", null);
        assertTrue(CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(appl).isSuccess());
        assertTrue(CandidateSetSalApplyHelper.checkItemBsedAndEffectTime(appl).isSuccess());
        assertTrue(CandidateSetSalApplyHelper.checkItemBsedAndBsled(appl).isSuccess());
    }

    @Test
    void enrollStatusBlocksWaitingAndTerminatedOnboarding() {
        // Enroll status 1 is expected to be rejected with a message naming the candidate, 4 with
        // its own message, a null bill with a message naming the application's bill number, and 3
        // to pass.
        DynamicObject info = onbrdinfo(candidate("F8-ENROLL"), 0L, "1");
        DynamicObject appl = application(SINGLE, info, "A");

        ValidateResult<String> waiting = CandidateSetSalApplyHelper.checkCandidateEnrollStatus(appl, info);
        // Changed in memory only, without saving; the check is given this object directly.
        info.set("enrollstatus", "4");
        ValidateResult<String> terminated = CandidateSetSalApplyHelper.checkCandidateEnrollStatus(appl, info);
        ValidateResult<String> missing = CandidateSetSalApplyHelper.checkCandidateEnrollStatus(appl, null);
        info.set("enrollstatus", "3");

        assertFalse(waiting.isSuccess());
        assertTrue(waiting.getMessage().contains("待启动入职") && waiting.getMessage().contains("F8-ENROLL"));
        assertTrue(terminated.getMessage().contains("终止入职"));
        assertTrue(missing.getMessage().contains("未发现对应的入职单") && missing.getMessage().contains(appl.getString("billno")));
        assertTrue(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(appl, info).isSuccess());
    }

    /**
     * Saves one salary file version; the number joins end date and status, e.g.
     * F8-FILE-2024-12-31C, to keep the six versions below distinct, and every version starts
     * 2020-01-01.
     */
    private static DynamicObject file(DynamicObject depEmp, long boid, boolean current, String status, String datastatus,
        String bsled) {
        DynamicObject file = named("hcdm_adjfileinfo", "F8-FILE-" + bsled + status);
        file.set("depemp", depEmp);
        file.set("boid", boid);
        file.set("iscurrentversion", current);
        file.set("status", status);
        file.set("datastatus", datastatus);
        file.set("bsed", date("2020-01-01"));
        file.set("bsled", date(bsled));
        return save(file);
    }

    @Test
    void repeatCheckFindsTheLatestFileVersionOfTheEmployment() {
        DynamicObject info = onbrdinfo(candidate("F8-REPEAT"), 0L, "3");
        DynamicObject appl = application(SINGLE, info, "A");
        DynamicObject depEmp = named("hrpi_depemp", "F8-DE");
        DynamicObject depEmpEntity = named("bos_entityobject", "hrpi_depemp");
        // A change record ties the onboarding bill to its employment: only the row whose chgentity
        // is the entity object numbered hrpi_depemp should count, and the hrpi_person row must be
        // skipped.
        DynamicObject chg = empty("hpfs_chgrecord");
        chg.set("bill", info.getPkValue());
        DynamicObject other = chg.getDynamicObjectCollection("entryentity").addNew();
        other.set("chgentity", named("bos_entityobject", "hrpi_person"));
        other.set("idafter", 1L);
        DynamicObject row = chg.getDynamicObjectCollection("entryentity").addNew();
        row.set("chgentity", depEmpEntity);
        row.set("idafter", depEmp.getPkValue());
        save(chg);
        // boid 71 has a current version and non-current versions with datastatus 0, 1 and -1; boid
        // 72 has a current version with status E and a later non-current version. Only the
        // non-current 2024-12-31 version of boid 71 with datastatus 1 is expected back.
        file(depEmp, 71L, true, "C", "1", "2999-12-31");
        file(depEmp, 71L, false, "C", "0", "2023-12-31");
        DynamicObject latest = file(depEmp, 71L, false, "C", "1", "2024-12-31");
        file(depEmp, 71L, false, "C", "-1", "2025-12-31");
        file(depEmp, 72L, true, "E", "1", "2999-12-31");
        file(depEmp, 72L, false, "C", "1", "2026-12-31");

        assertEquals(Collections.singletonMap(info.getPkValue(), depEmp.getPkValue()),
            CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(Collections.singleton((Long) info.getPkValue())));
        Map<Long, DynamicObject> found = CandidateSetSalApplyHelper.getValidateRepeatAdjFileMap(new DynamicObject[] {appl});

        assertEquals(latest.getPkValue(), found.get(appl.getPkValue()).getPkValue());
        // A bill with no change record yields no employment, so no file is found.
        DynamicObject unhired = application(SINGLE, onbrdinfo(candidate("F8-UNHIRED"), 0L, "2"), "A");
        assertTrue(CandidateSetSalApplyHelper.getValidateRepeatAdjFileMap(new DynamicObject[] {unhired}).isEmpty());
    }

    @Test
    void existenceChecksIgnoreClosedApplicationsAndFindIncompleteDrafts() {
        DynamicObject open = draft("F8-OPEN");
        DynamicObject closedInfo = onbrdinfo(candidate("F8-CLOSED"), 0L, "2");
        // Another candidate's application with billstatus E, which the existence check is expected
        // to ignore.
        application(SINGLE, closedInfo, "E");
        DynamicObject offer = empty("hcdm_candidatebill");
        offer.set("offerid", 8801L);
        save(offer);
        // Marking the draft and giving it a country leaves other header fields empty, which
        // isDraftAndSomeValueIsNull is expected to report while isdraft stays true.
        open.set("isdraft", true);
        open.set("country", named("bd_country", "F8-CN"));
        save(open);

        assertTrue(CandidateSetSalApplyHelper.CheckExistedCandSetSalaryAppl(person(open).getLong("candidate.id")));
        assertFalse(CandidateSetSalApplyHelper.CheckExistedCandSetSalaryAppl(closedInfo.getLong("candidate.id")));
        assertFalse(CandidateSetSalApplyHelper.CheckExistedCandSetSalaryAppl(0L));
        // checkExistedOffer matches on offerid: 8801 was saved, 8802 was not.
        assertTrue(CandidateSetSalApplyHelper.checkExistedOffer(8801L));
        assertFalse(CandidateSetSalApplyHelper.checkExistedOffer(8802L));
        assertTrue(CandidateSetSalApplyHelper.isDraftAndSomeValueIsNull((Long) open.getPkValue()));
        open.set("isdraft", false);
        save(open);
        assertFalse(CandidateSetSalApplyHelper.isDraftAndSomeValueIsNull((Long) open.getPkValue()));
    }

    @Test
    void structureFiltersFollowTheOrgTheDataRuleAndSharing() {
        DynamicObject org = named("bos_org", "F8-ORG");
        // Three structures: one created by the tested org, one by another org, and one with
        // ctrlstrategy 5 and no createorg, which the asserts treat as globally shared.
        DynamicObject own = named("hcdm_salaystructure", "F8-OWN");
        own.set("createorg", org);
        save(own);
        DynamicObject foreign = named("hcdm_salaystructure", "F8-FOREIGN");
        foreign.set("createorg", named("bos_org", "F8-OTHER"));
        save(foreign);
        DynamicObject shared = named("hcdm_salaystructure", "F8-SHARED");
        shared.set("ctrlstrategy", "5");
        save(shared);
        long orgId = (Long) org.getPkValue();

        Set<Long> visible = CandidateSetSalApplyHelper.getSalaryStructureByOrgId(orgId);
        assertTrue(visible.contains(own.getPkValue()) && visible.contains(shared.getPkValue()));
        assertFalse(visible.contains(foreign.getPkValue()));
        Set<Long> global = CandidateSetSalApplyHelper.getGlobalShareSalaryStructureIdSet();
        assertTrue(global.contains(shared.getPkValue()));
        assertFalse(global.contains(own.getPkValue()));

        // Switches the request context to user 8899 and adds a single permission row limiting
        // salarystructure to the own structure, which both lookups must then respect. The finally
        // block restores the previous user so later tests run as before.
        long user = RequestContext.get().getCurrUserId();
        RequestContext.get().setCurrUserId(8899L);
        try {
            DynamicObject grant = empty("hsbp_userperm");
            grant.set("userid", 8899L);
            grant.set("appid", "0VO5EV13=I9W");
            grant.set("entitynum", SINGLE);
            grant.set("kind", "bdprop");
            grant.set("prop", "salarystructure");
            grant.set("value", own.getPkValue());
            save(grant);
            assertEquals(Collections.singleton(own.getPkValue()), CandidateSetSalApplyHelper.getSalaryStructureByOrgId(orgId));
            assertTrue(CandidateSetSalApplyHelper.getGlobalShareSalaryStructureIdSet().isEmpty());
        } finally {
            RequestContext.get().setCurrUserId(user);
        }
    }

    @Test
    void totalsAmountsPerCurrencyAndFrequency() {
        DynamicObject appl = draft("F8-TOTAL");
        // Currency with sign ¥ and precision 2. Amounts 1000 and 234.565 in the same currency and
        // frequency add up to 1234.565, which is expected as ¥1,234.57/月: rounded to two places,
        // with a thousands separator.
        DynamicObject cny = named("bd_currency", "CNY");
        cny.set("sign", "¥");
        cny.set("amtprecision", 2);
        save(cny);
        DynamicObject month = named("hsbs_calfrequency", "月");
        for (String amount : new String[] {"1000", "234.565"}) {
            DynamicObject item = item(appl, null, null);
            item.set("currency", cny);
            item.set("frequency", month);
            item.set("amount", new BigDecimal(amount));
        }
        // A third row with a currency but no frequency or amount must not add a second entry to
        // the list.
        item(appl, null, null).set("currency", cny);

        List<String> totals = CandidateSetSalApplyHelper.getDifferentTotalAmountStrList(
            person(appl).getDynamicObjectCollection("persetsalrec"));

        assertEquals(Collections.singletonList("¥1,234.57/月"), totals);
        // A non-numeric input formats as 0.
        assertEquals("0", CandidateSetSalApplyHelper.fmtMicrometer("abc"));
    }

    @Test
    void schemeMustContainTheStructureOfTheCountry() {
        DynamicObject country = named("bd_country", "F8-C");
        DynamicObject structure = named("hcdm_salaystructure", "F8-STRUCT");
        structure.set("country", country);
        save(structure);
        // The scheme starts with no entry rows, so the first check is expected to return an error
        // naming both the scheme number and the structure number.
        DynamicObject scheme = named("hcdm_stdscm", "F8-SCHEME");
        DynamicObject appl = draft("F8-SCHEME");
        person(appl).set("salarystructure", structure);
        person(appl).set("stdscmvid", scheme);

        String error = CandidateSetSalApplyHelper.validSalStructAndStdScm(person(appl));
        // Adding a row that references the structure, without saving, is expected to make the
        // check return an empty string.
        scheme.getDynamicObjectCollection("entryentity").addNew().set("salstructurent", structure);
        String ok = CandidateSetSalApplyHelper.validSalStructAndStdScm(person(appl));

        assertTrue(error.contains("F8-SCHEME") && error.contains("F8-STRUCT"), error);
        assertEquals("", ok);
        // The country check is true only for the structure's own country, and false for another
        // country and for null.
        assertTrue(CandidateSetSalApplyHelper.checkCountryAndSalaryStructureKeepSame(country, structure));
        assertFalse(CandidateSetSalApplyHelper.checkCountryAndSalaryStructureKeepSame(named("bd_country", "F8-D"), structure));
        assertFalse(CandidateSetSalApplyHelper.checkCountryAndSalaryStructureKeepSame(null, structure));
    }
}
