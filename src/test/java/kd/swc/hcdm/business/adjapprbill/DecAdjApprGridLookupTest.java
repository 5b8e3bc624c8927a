/*
 * Checks the lookup and conversion helpers of DecAdjApprGridHelper and DecAdjApprCreateGridHelper:
 * persons of a bill and their current HR records, grade and rank range names, currency conversion
 * by a rate table, and copying person fields into a salary adjustment record. Each test saves its
 * own rows through AdjApprFixture and calls the helpers directly, without a page model.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjApprGridLookupTest {

    @Test
    void looksUpPersonsOfABillAndTheirCurrentHrData() {
        DynamicObject bill = AdjApprFixture.bill("L-1", AdjApprFixture.reason("1"));
        DynamicObject adjBill = AdjApprFixture.bill("L-2", AdjApprFixture.reason("2"));
        DynamicObject item = AdjApprFixture.item("I");
        DynamicObject first = AdjApprFixture.person(bill, AdjApprFixture.adjFile("F1"), "0", "0", item, BigDecimal.ONE);
        DynamicObject second = AdjApprFixture.person(bill, AdjApprFixture.adjFile("F2"), "0", "0", item, BigDecimal.ONE);
        DynamicObject other = AdjApprFixture.person(adjBill, AdjApprFixture.adjFile("F3"), "0", "0", item,
            BigDecimal.ONE);
        SWCDataServiceHelper persons = new SWCDataServiceHelper("hcdm_adjapprperson");
        // updatetime is set after the fixture saved the persons, and both are then saved again
        // together.
        first.set("updatetime", java.sql.Timestamp.valueOf("2024-01-01 00:00:00"));
        second.set("updatetime", java.sql.Timestamp.valueOf("2024-02-01 00:00:00"));
        persons.save(new DynamicObject[] {first, second});
        DynamicObject hrPerson = AdjApprFixture.save("hrpi_person", "number", "P1", "name", "P1");
        // There are two employment relation rows for the person, and only the current version
        // (2021) is expected back.
        AdjApprFixture.save("hrpi_empentrel", "person", hrPerson, "startdate", AdjApprFixture.date("2021-01-01"),
            "iscurrentversion", true);
        AdjApprFixture.save("hrpi_empentrel", "person", hrPerson, "startdate", AdjApprFixture.date("2019-01-01"),
            "iscurrentversion", false);
        DynamicObject place = AdjApprFixture.save("hbss_workplace", "number", "W", "name", "W");
        AdjApprFixture.save("hrpi_contrworkloc", "person", hrPerson, "agreedlocation", place, "iscurrentversion", true);

        // Ids come with the newest updatetime first: second (February) before first (January). The
        // person of the other bill is left out.
        assertEquals(Arrays.asList(second.getLong("id"), first.getLong("id")),
            DecAdjApprGridHelper.queryAllAdjPersonId(bill.getLong("id")));
        // The candidates come from both bills. Passing "1" keeps only first, whose bill was built
        // with reason "1", and drops other, whose bill has reason "2".
        List<DynamicObject> decPersons = DecAdjApprGridHelper.getAdjApprPersonList(
            persons.query("id,adjapprbill", new QFilter[] {new QFilter("id", "in",
                Arrays.asList(first.getLong("id"), other.getLong("id")))}), "1");
        assertEquals(1, decPersons.size());
        assertEquals(first.getLong("id"), decPersons.get(0).getLong("id"));
        Long personId = hrPerson.getLong("id");
        assertEquals(AdjApprFixture.date("2021-01-01"),
            DecAdjApprGridHelper.getEntryDate(Collections.singleton(personId)).get(personId).getDate("startdate"));
        assertEquals(place.getLong("id"), DecAdjApprGridHelper.getContrWorkLoc(Collections.singleton(personId))
            .get(personId).getLong("agreedlocation.id"));
        // No regular-date rows were saved, so the result is an empty map.
        assertEquals(0, DecAdjApprGridHelper.getRealRegularDate(Collections.singleton(personId)).size());
        // An empty id set gives an empty map.
        assertEquals(0, DecAdjApprGridHelper.getEntryDate(Collections.<Long>emptySet()).size());
    }

    @Test
    void namesMatchedGradeAndRankRangesInGradeOrder() {
        DynamicObject g1 = AdjApprFixture.save("hcdm_salarygradeentrytodb", "name", "G1", "gradeindex", 1);
        DynamicObject g2 = AdjApprFixture.save("hcdm_salarygradeentrytodb", "name", "G2", "gradeindex", 2);
        DynamicObject r1 = AdjApprFixture.save("hcdm_rankgradeentrytodb", "name", "R1", "entryseq", 1);
        DynamicObject r2 = AdjApprFixture.save("hcdm_rankgradeentrytodb", "name", "R2", "entryseq", 2);
        DynamicObject r3 = AdjApprFixture.save("hcdm_rankgradeentrytodb", "name", "R3", "entryseq", 3);
        // Maps a grade id to a list of rank id pairs, each pair giving the first and last rank of
        // a range.
        Map<Long, List<Pair<Long, Long>>> ranges = new HashMap<>();
        ranges.put(g2.getLong("id"), Collections.singletonList(new Pair<>(r2.getLong("id"), r2.getLong("id"))));
        ranges.put(g1.getLong("id"), Collections.singletonList(new Pair<>(r1.getLong("id"), r3.getLong("id"))));
        List<Pair<Long, Long>> gradeOnly = Collections.singletonList(new Pair<>(g1.getLong("id"), g2.getLong("id")));

        GradeAndRankNameEntity names = DecAdjApprGridHelper.getMatchGradeAndRankNameEntity(ranges, gradeOnly);

        // Grades are named in gradeindex order, G1 before G2, whatever the map order. G1 spans R1
        // to R3, which gives "G1R1-G1R3". G2's pair starts and ends at R2, so it is shown once as
        // "G2R2". Ranges are joined by ";".
        assertEquals("G1R1-G1R3;G2R2", DecAdjApprGridHelper.buildMatchGradeAndRankRangeDisplayName(ranges, names));
        assertEquals("G1-G2", DecAdjApprGridHelper.buildAllMatchGradeRangeName(gradeOnly, names));
        // An empty range map gives null rather than an empty string.
        assertNull(DecAdjApprGridHelper.buildMatchGradeAndRankRangeDisplayName(new HashMap<>(), names));
    }

    @Test
    void convertsAmountsBetweenCurrenciesByTheTableRate() {
        DynamicObject cny = AdjApprFixture.currency("CNY", 2);
        DynamicObject usd = AdjApprFixture.currency("USD", 2);
        // The rate table holds USD to CNY at 7, with the last flag false.
        long table = AdjApprFixture.rateTable(usd, cny, "7", false).getLong("id");
        long c = cny.getLong("id");
        long u = usd.getLong("id");
        Date day = AdjApprFixture.date("2024-03-01");
        ExchangeRateInfo multiply = new ExchangeRateInfo(table, u, c, day, new BigDecimal("7"), false);
        // The two rate infos differ only in their last flag.
        ExchangeRateInfo divide = new ExchangeRateInfo(table, u, c, day, new BigDecimal("7"), true);

        // With the flag false the rate multiplies: 100 × 7 = 700.
        assertEquals(0, new BigDecimal("700").compareTo(
            DecAdjApprGridHelper.convertAmountByExrate(multiply, new BigDecimal("100"), u, c)));
        // With the flag true it divides: 100 / 7 = 14.2857… becomes 14.29. BigDecimal equals also
        // compares scale, so exactly two decimals are expected.
        assertEquals(new BigDecimal("14.29"), DecAdjApprGridHelper.convertAmountByExrate(divide,
            new BigDecimal("100"), u, c));
        // With no rate, an amount between the same currency comes back unchanged, but between two
        // different currencies the result is null.
        assertEquals(new BigDecimal("100"), DecAdjApprGridHelper.convertAmountByExrate(null, new BigDecimal("100"),
            c, c));
        assertNull(DecAdjApprGridHelper.convertAmountByExrate(null, new BigDecimal("100"), u, c));

        BillExRateManager manager = new BillExRateManager();
        ExchangeRateInfo found = DecAdjApprGridHelper.getExchangeRate(manager, u, c, table, day);
        assertEquals(0, new BigDecimal("7").compareTo(found.getExchangeRate()));
        // A null date, or the same source and target currency, gives no rate at all.
        assertNull(DecAdjApprGridHelper.getExchangeRate(manager, u, c, table, null));
        assertNull(DecAdjApprGridHelper.getExchangeRate(manager, c, c, table, day));
        // With the trailing flag true, the first amount (100) converts to 700. With it false, the
        // second amount (700) converts back to 100.
        assertEquals(0, new BigDecimal("700").compareTo(DecAdjApprGridHelper.convertAmountByExrate(manager,
            new BigDecimal("100"), null, u, c, table, day, true)));
        assertEquals(0, new BigDecimal("100").compareTo(DecAdjApprGridHelper.convertAmountByExrate(manager,
            null, new BigDecimal("700"), u, c, table, day, false)));
    }

    @Test
    void copiesMappedPersonFieldsIntoASalaryRecordButNeverTheFile() {
        DynamicObject item = AdjApprFixture.item("I");
        DynamicObject[] file = AdjApprFixture.adjFile("F9");
        DynamicObject person = new SWCDataServiceHelper("hcdm_adjapprperson").generateEmptyDynamicObject();
        person.set("adjfile", file[0]);
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("standarditem", item);
        entry.set("salbsed", AdjApprFixture.date("2024-03-01"));
        entry.set("amount", new BigDecimal("123.45"));
        entry.set("remark", "note");
        Map<String, String> mapping = new HashMap<>();
        mapping.put("standarditem", "standarditem");
        mapping.put("salbsed", "bsed");
        mapping.put("amount", "amount");
        mapping.put("remark", "remark");
        mapping.put("adjfile", "salaryadjfile");
        // Maps to a field the record does not have, and the copy is expected to pass over it
        // without failing.
        mapping.put("coefficient", "nosuchfield");
        DynamicObject record = new SWCDataServiceHelper("hcdm_salaryadjrecord").generateEmptyDynamicObject();

        // Runs twice into the same record: once for the entry with the entry property map, then
        // once for the person with the person property map.
        DecAdjApprCreateGridHelper.convertAdjPerToRecord(mapping,
            DecAdjApprCreateGridHelper.getAdjApprPersonEntryPropertyMap(), entry, record);
        DecAdjApprCreateGridHelper.convertAdjPerToRecord(mapping, DecAdjApprCreateGridHelper
            .getAdjApprPersonPropertyMap(EntityMetadataCache.getDataEntityType("hcdm_adjapprperson")), person, record);

        assertEquals(item.getLong("id"), record.getLong("standarditem.id"));
        assertEquals(AdjApprFixture.date("2024-03-01"), record.getDate("bsed"));
        assertEquals(0, new BigDecimal("123.45").compareTo(record.getBigDecimal("amount")));
        assertEquals("note", record.getString("remark"));
        // adjfile is mapped to salaryadjfile, yet the record's file stays empty.
        assertNull(record.getDynamicObject("salaryadjfile"));
        Map<String, IDataEntityProperty> personProps = DecAdjApprCreateGridHelper
            .getAdjApprPersonPropertyMap(EntityMetadataCache.getDataEntityType("hcdm_adjapprperson"));
        // The person property map holds no entry collection, so entry fields reach the record only
        // through the entry-level call.
        assertEquals(false, personProps.containsKey("entryentity"));
        // Parts are joined with "&", and a null part is written as "null".
        assertEquals("a&b&null", DecAdjApprCreateGridHelper.combineStrings("a", "b", null));
    }
}
