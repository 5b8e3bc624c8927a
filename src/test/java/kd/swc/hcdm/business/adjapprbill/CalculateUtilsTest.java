/*
 * Checks the amount arithmetic of CalculateUtils on single unsaved detail rows. It covers the
 * raise amount and ratio from an imported amount across two currencies, and the final amount from
 * a given ratio or raise amount. It also covers grade and rank matching against the seeded
 * StdTableStore standard. Values are compared with compareTo, so scale does not matter.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.salarystandard.StdTableStore;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class CalculateUtilsTest {

    /**
     * Builds one unsaved row under a new approval person with the given calc type, base salary and
     * amount; a null string stays null. It clears actualrange and actualamount so that each test
     * sets only the inputs it needs.
     */
    private static DynamicObject entry(String calcType, String presalary, String amount) {
        DynamicObject person = new SWCDataServiceHelper("hcdm_adjapprperson").generateEmptyDynamicObject();
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("calctype", calcType);
        entry.set("presalary", presalary == null ? null : new BigDecimal(presalary));
        entry.set("amount", amount == null ? null : new BigDecimal(amount));
        entry.set("actualrange", null);
        entry.set("actualamount", null);
        return entry;
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " vs " + actual);
    }

    @Test
    void importedAmountGivesRaiseAndRatioOnTheBaseConvertedIntoTheRowCurrency() {
        DynamicObject cny = AdjApprFixture.currency("CNY", 2);
        DynamicObject usd = AdjApprFixture.currency("USD", 2);
        // Rate table between CNY and USD at 7. The base of 7000 CNY becomes 1000 in the row's USD.
        long table = AdjApprFixture.rateTable(cny, usd, "7", true).getLong("id");
        DynamicObject row = entry("2", "7000", "1100");
        row.set("precurrency", cny);
        row.set("currency", usd);
        row.set("suggestminamount", new BigDecimal("1050"));

        CalculateUtils.calAdjAmount(usd.getLong("id"), table, AdjApprFixture.date("2024-03-01"), row,
            new BillExRateManager());

        // From 1100 against a base of 1000, the raise is 100 and the ratio is 100 / 1000 × 100 =
        // 10. The suggested minimum 1050 gives 1050 / 1000 × 100 = 105.
        assertAmount("100", row.getBigDecimal("actualamount"));
        assertAmount("10", row.getBigDecimal("actualrange"));
        assertAmount("1100", row.getBigDecimal("amount"));
        assertAmount("7", row.getBigDecimal("exratevalue"));
        assertAmount("105", row.getBigDecimal("suggestminrange"));
    }

    @Test
    void raiseRatioOrRaiseAmountGiveTheFinalAmount() {
        BillExRateManager rates = new BillExRateManager();
        // Calc type "1" with ratio 5 on 10000 gives a raise of 10000 × 5 / 100 = 500 and a final
        // amount of 10500.
        DynamicObject ratio = entry("1", "10000", null);
        ratio.set("actualrange", new BigDecimal("5"));
        CalculateUtils.calcWithActualRange(0L, 0L, null, ratio, rates, CalcSceneType.PAGE_CALC);
        assertAmount("500", ratio.getBigDecimal("actualamount"));
        assertAmount("10500", ratio.getBigDecimal("amount"));

        DynamicObject noRatio = entry("1", "10000", "10300");
        // With no ratio, the given amount 10300 is cleared rather than kept.
        CalculateUtils.calcWithActualRange(0L, 0L, null, noRatio, rates, CalcSceneType.PAGE_CALC);
        assertNull(noRatio.getBigDecimal("amount"));

        // Calc type "2" with a raise of 400 on 8000 gives a ratio of 400 / 8000 × 100 = 5 and a
        // final amount of 8400.
        DynamicObject raise = entry("2", "8000", null);
        raise.set("actualamount", new BigDecimal("400"));
        CalculateUtils.calcWithActualAmount(0L, 0L, null, raise, rates, CalcSceneType.PAGE_CALC);
        assertAmount("5", raise.getBigDecimal("actualrange"));
        assertAmount("8400", raise.getBigDecimal("amount"));

        // With no base salary, the final amount equals the raise, 400.
        DynamicObject noBase = entry("2", null, null);
        noBase.set("actualamount", new BigDecimal("400"));
        CalculateUtils.calcWithActualAmount(0L, 0L, null, noBase, rates, CalcSceneType.PAGE_CALC);
        assertAmount("400", noBase.getBigDecimal("amount"));

        // A ratio on a calc type "2" row leaves the amount null.
        DynamicObject wrongType = entry("2", "10000", null);
        wrongType.set("actualrange", new BigDecimal("5"));
        CalculateUtils.calcWithActualRange(0L, 0L, null, wrongType, rates, CalcSceneType.PAGE_CALC);
        assertNull(wrongType.getBigDecimal("amount"));
    }

    @Test
    void matchesGradeAndRankFromTheAmount() {
        StdTableStore std = StdTableStore.seed();
        DynamicObject person = new SWCDataServiceHelper("hcdm_adjapprperson").generateEmptyDynamicObject();
        person.set("adjfile", AdjApprFixture.adjFile("F1")[0]);
        DynamicObject row = person.getDynamicObjectCollection("entryentity").addNew();
        row.set("standarditem", new SWCDataServiceHelper("hsbs_standarditem").queryOne(std.itemX));
        row.set("salarystd", new SWCDataServiceHelper("hcdm_salarystandard").queryOne(std.stdId));
        row.set("currency", new SWCDataServiceHelper("bd_currency").queryOne(std.currencyId));
        row.set("calctype", "2");
        row.set("ismatchgraderank", "1");
        row.set("matchstrategy", "1");
        // The checks below expect 2700 to land on the second grade and second rank of the seeded
        // standard, whose interval there is 2500 to 4500.
        row.set("amount", new BigDecimal("2700"));
        Set<String> fields = new HashSet<>(Arrays.asList("grade", "rank", "intervalmin", "intervalmax",
            "stdmiddlevalue", "amountstdrange", "salarypercent", "salaryseeprate"));

        // The expected see rate fits (2700 − 2500) / (4500 − 2500) = 0.1.
        CalculateUtils.setAdjCalcFieldAfter(0L, null, Collections.singletonList(person), fields);

        assertEquals(std.gradeIds[1], row.getLong("grade.id"));
        assertEquals(std.rankIds[1], row.getLong("rank.id"));
        assertAmount("2500", row.getBigDecimal("intervalmin"));
        assertAmount("4500", row.getBigDecimal("intervalmax"));
        assertAmount("0.1", row.getBigDecimal("salaryseeprate"));

        // With matching turned off the grade is cleared, yet the interval from the earlier call
        // stays at 2500.
        row.set("ismatchgraderank", "0");
        CalculateUtils.setAdjCalcFieldAfter(0L, null, Collections.singletonList(person), fields);
        assertNull(row.getDynamicObject("grade"));
        assertAmount("2500", row.getBigDecimal("intervalmin"));
    }
}
