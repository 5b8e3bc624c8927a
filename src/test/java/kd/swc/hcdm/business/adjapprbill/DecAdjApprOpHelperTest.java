/*
 * Checks that DecAdjApprOpHelper.getExRateChangedRowFromDb returns only the approval persons whose
 * stored exchange rate on the entry row no longer matches the rate from the bill's exchange table.
 * Each case builds an unsaved bill and persons, then asserts which persons come back. The
 * attribution type decides whether the entry's currency or its pre-adjustment currency is compared
 * with the salary standard's currency.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjApprOpHelperTest {

    /**
     * Builds an unsaved person with a single entry row; a null rate string leaves exratevalue null
     * instead of being parsed.
     */
    private static DynamicObject person(DynamicObject currency, DynamicObject std, String rate) {
        DynamicObject person = new SWCDataServiceHelper("hcdm_adjapprperson").generateEmptyDynamicObject();
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("currency", currency);
        entry.set("salarystd", std);
        entry.set("exratevalue", rate == null ? null : new BigDecimal(rate));
        return person;
    }

    @Test
    void returnsPersonsWhoseStoredRateDiffersFromTheTable() {
        DynamicObject cny = AdjApprFixture.currency("CNY", 2);
        DynamicObject usd = AdjApprFixture.currency("USD", 2);
        DynamicObject std = AdjApprFixture.standard("STD", cny);
        DynamicObject bill = AdjApprFixture.bill("R-1", AdjApprFixture.reason("1"));
        bill.set("exctable", AdjApprFixture.rateTable(usd, cny, "7.1", false));
        bill.set("exchangeratedate", AdjApprFixture.date("2024-03-01"));
        DynamicObject stale = person(usd, std, "7.0");
        // 7.10 equals the table's 7.1 by value but not by scale, so the expected result needs a
        // value comparison; BigDecimal.equals would call them different.
        DynamicObject current = person(usd, std, "7.10");
        // The entry currency equals the standard's currency, so no conversion applies and the
        // stored rate of 3 is ignored.
        DynamicObject sameCurrency = person(cny, std, "3");
        // A person with no stored rate is expected not to be reported either.
        DynamicObject noRate = person(usd, std, null);

        DynamicObjectCollection changed = DecAdjApprOpHelper.getExRateChangedRowFromDb(bill,
            AdjAttributionType.DECATTRTYPE, new DynamicObject[] {stale, current, sameCurrency, noRate});

        assertEquals(1, changed.size());
        assertEquals(stale, changed.get(0));
        // With the exchange table cleared, even the stale 7.0 row is not reported.
        bill.set("exctable", null);
        assertEquals(0, DecAdjApprOpHelper.getExRateChangedRowFromDb(bill, AdjAttributionType.DECATTRTYPE,
            new DynamicObject[] {stale}).size());
    }

    @Test
    void adjustmentBillsCompareAgainstThePreAdjustmentCurrency() {
        DynamicObject cny = AdjApprFixture.currency("CNY", 2);
        DynamicObject usd = AdjApprFixture.currency("USD", 2);
        DynamicObject std = AdjApprFixture.standard("STD", usd);
        DynamicObject bill = AdjApprFixture.bill("R-2", AdjApprFixture.reason("2"));
        bill.set("exctable", AdjApprFixture.rateTable(usd, cny, "7.1", false));
        bill.set("exchangeratedate", AdjApprFixture.date("2024-03-01"));
        DynamicObject person = person(usd, std, "7.0");
        // Only precurrency differs from the standard's USD, so the two attribution types see
        // different currencies on the same entry.
        person.getDynamicObjectCollection("entryentity").get(0).set("precurrency", cny);

        // The adjustment type compares CNY against USD, finds the table rate 7.1 and flags the
        // stored 7.0. The decision type compares USD against USD and flags nothing.
        assertEquals(1, DecAdjApprOpHelper.getExRateChangedRowFromDb(bill, AdjAttributionType.ADJATTRTYPE,
            new DynamicObject[] {person}).size());
        assertEquals(0, DecAdjApprOpHelper.getExRateChangedRowFromDb(bill, AdjAttributionType.DECATTRTYPE,
            new DynamicObject[] {person}).size());
    }
}
