/*
 * Exercises DecAdjApprGridHelper, which maps between the flat rows of the bill page grid (one row
 * per person entry) and the saved adjustment persons with their entries. Tests save persons
 * through local builders and build a page model with AdjApprFixture.gridModel. Each then calls one
 * helper method and reloads the persons or the bill to check what was stored. The paths covered
 * are loading rows, saving edited rows, copying and deleting rows, keeping the bill's head count,
 * recalculating after a rate, date or calculation type change, and summing amounts per currency
 * and frequency. Row identity is compared through keys of the form seq:personId_entryId.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.entity.datamodel.EntityDataModel;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DecAdjApprGridHelperTest {
    /**
     * Shared reader and writer for the persons table, used by the builder and by every reload.
     */
    private static final SWCDataServiceHelper PERSONS = new SWCDataServiceHelper("hcdm_adjapprperson");

    private static DynamicObject structure(DynamicObject... items) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaystructure");
        DynamicObject structure = helper.generateEmptyDynamicObject();
        // System.nanoTime gives each structure built in one test its own number.
        structure.set("number", "S" + System.nanoTime());
        for (DynamicObject item : items) {
            // Entries keep the order in which the items are passed in, and the load test expects
            // grid rows to follow this order.
            structure.getDynamicObjectCollection("entryentity").addNew().set("standarditem", item);
        }
        helper.saveOne(structure);
        return structure;
    }

    /** A person of the bill under the structure with one entry per item, last updated at the given time. */
    private static DynamicObject person(DynamicObject bill, DynamicObject structure, String updated,
        Object[]... entries) {
        DynamicObject person = PERSONS.generateEmptyDynamicObject();
        person.set("adjapprbill", bill.getPkValue());
        // Every person gets a newly created adjustment file, so no two persons share one.
        person.set("adjfile", AdjApprFixture.adjFile("F" + System.nanoTime())[0]);
        person.set("name", "P" + updated);
        person.set("salarystructure", structure);
        person.set("confirmstatus", "0");
        person.set("synstatus", "0");
        // updated is a yyyy-MM-dd date, and midnight is appended to form a Timestamp literal. The
        // load test orders persons by this value.
        person.set("updatetime", java.sql.Timestamp.valueOf(updated + " 00:00:00"));
        for (Object[] values : entries) {
            DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
            // Each array holds field-name and value pairs, with a name at every even position and
            // its value right after it. An odd-length array fails on values[i + 1].
            for (int i = 0; i < values.length; i += 2) {
                entry.set((String) values[i], values[i + 1]);
            }
        }
        PERSONS.saveOne(person);
        // The person is returned as reloaded from storage so that key() can read the ids of its
        // saved entries.
        return PERSONS.loadDynamicObject(person.getPkValue());
    }

    private static List<String> rowKeys(DynamicObjectCollection rows) {
        List<String> keys = new ArrayList<>();
        for (DynamicObject row : rows) {
            // adjperentryid is compared with the id of the person entry the row came from, which
            // ties every row to one stored entry.
            keys.add(row.getInt("seq") + ":" + row.getLong("id") + "_" + row.getLong("adjperentryid"));
        }
        return keys;
    }

    /**
     * Builds the expected key in the same form as rowKeys, so the two lists compare directly.
     */
    private static String key(int seq, DynamicObject person, int entry) {
        return seq + ":" + person.getLong("id") + "_"
            + person.getDynamicObjectCollection("entryentity").get(entry).getLong("id");
    }

    @Test
    void loadsTheBillPageFromSavedPersonsInDatabaseOrder() {
        DynamicObject cny = AdjApprFixture.currency("CNY", 2);
        DynamicObject usd = AdjApprFixture.currency("USD", 2);
        DynamicObject std = AdjApprFixture.standard("STD", cny);
        DynamicObject itemA = AdjApprFixture.item("A");
        DynamicObject itemB = AdjApprFixture.item("B");
        // The structure lists item B before item A, the reverse of the order in which the persons'
        // entries are added.
        DynamicObject structure = structure(itemB, itemA);
        DynamicObject bill = AdjApprFixture.bill("G-1", AdjApprFixture.reason("1"));
        DynamicObject older = person(bill, structure, "2024-01-01",
            new Object[] {"standarditem", itemA, "amount", new BigDecimal("100")},
            new Object[] {"standarditem", itemB, "amount", new BigDecimal("200")});
        DynamicObject newer = person(bill, structure, "2024-02-01",
            new Object[] {"standarditem", itemA, "amount", new BigDecimal("700"), "currency", usd, "salarystd", std,
                "exratevalue", new BigDecimal("7")},
            new Object[] {"standarditem", itemB, "amount", new BigDecimal("300"), "currency", cny, "salarystd", std});
        EntityDataModel model = AdjApprFixture.gridModel(bill, AdjApprFixture.standardCfg("1"));

        DynamicObjectCollection rows = DecAdjApprGridHelper.getAdjPersonDbData(model,
            EntityMetadataCache.getDataEntityType("hcdm_adjapprperson"));

        // Persons come with the newest updatetime first (newer, then older). Within a person,
        // entries follow the structure order B then A. So newer's entry 1 (item B) gets seq 1, its
        // entry 0 (item A) seq 2, and older follows with seq 3 and 4.
        List<String> expected = new ArrayList<>();
        expected.add(key(1, newer, 1));
        expected.add(key(2, newer, 0));
        expected.add(key(3, older, 1));
        expected.add(key(4, older, 0));
        assertEquals(expected, rowKeys(rows));
        assertEquals("P2024-02-01", rows.get(0).getString("dy_name"));
        // Row 0 is newer's item B: 300 in CNY, the standard's currency, so dy_amountlogic stays
        // 300.
        assertEquals(0, new BigDecimal("300").compareTo(rows.get(0).getBigDecimal("dy_amountlogic")));
        // Row 1 is newer's item A: 700 in USD with exratevalue 7, and 700 / 7 gives 100.
        assertEquals(0, new BigDecimal("100.00").compareTo(rows.get(1).getBigDecimal("dy_amountlogic")));
    }

    private static DynamicObject reload(DynamicObject person) {
        return PERSONS.loadDynamicObject(person.getPkValue());
    }

    private static BigDecimal amountOf(DynamicObject person, int entry) {
        return person.getDynamicObjectCollection("entryentity").get(entry).getBigDecimal("amount");
    }

    @Test
    void savesChangedGridRowsIntoTheirOwnEntryAndCopiesRows() {
        DynamicObject itemA = AdjApprFixture.item("A");
        DynamicObject itemB = AdjApprFixture.item("B");
        DynamicObject bill = AdjApprFixture.bill("G-2", AdjApprFixture.reason("1"));
        // Because the structure lists A then B, row 0 is entry 0 (item A, 100) and row 1 is entry
        // 1 (item B, 200).
        DynamicObject person = person(bill, structure(itemA, itemB), "2024-01-01",
            new Object[] {"standarditem", itemA, "amount", new BigDecimal("100")},
            new Object[] {"standarditem", itemB, "amount", new BigDecimal("200")});
        // The W1 job grade is added after the builder already saved and reloaded the person, so
        // the person is saved once more.
        person.getDynamicObjectCollection("jobgrades").addNew().set("fbasedataid",
            AdjApprFixture.save("hbjm_jobgradehr", "number", "W1", "name", "W1"));
        PERSONS.saveOne(person);
        DynamicObject w2 = AdjApprFixture.save("hbjm_jobgradehr", "number", "W2", "name", "W2");
        EntityDataModel model = AdjApprFixture.gridModel(bill, AdjApprFixture.fieldCfg("1",
            AdjApprFixture.gridField("name", "1", 0, true, false), AdjApprFixture.gridField("jobgrades", "1", 0, false,
            false), AdjApprFixture.gridField("standarditem", "2", 0, true, false),
            AdjApprFixture.gridField("amount", "3", 0, true, false)));
        DynamicObjectType personType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        EntityType entryType = model.getDataEntityType().getAllEntities().get("adjapprdetailentry");
        DynamicObjectCollection rows = DecAdjApprGridHelper.getAdjPersonDbData(model, personType);
        // The edits on row 1 mix an entry field (dy_amount) with person fields (dy_name,
        // dy_jobgrades), so the save has to write both levels.
        rows.get(1).set("dy_amount", new BigDecimal("250"));
        rows.get(1).set("dy_name", "Renamed");
        rows.get(1).getDynamicObjectCollection("dy_jobgrades").clear();
        rows.get(1).getDynamicObjectCollection("dy_jobgrades").addNew().set("fbasedataid", w2);

        // Only row 1 is passed, so row 0 must come through unchanged.
        DecAdjApprGridHelper.saveAdjApprChangedEntryRows(Collections.singletonList(rows.get(1)), personType,
            entryType);

        DynamicObject saved = reload(person);
        // Entry 0 keeps 100 while entry 1 takes 250, so the edit lands only in the entry the row
        // came from.
        assertEquals(0, new BigDecimal("100").compareTo(amountOf(saved, 0)));
        assertEquals(0, new BigDecimal("250").compareTo(amountOf(saved, 1)));
        assertEquals("Renamed", saved.getString("name"));
        // The job grade collection is replaced rather than appended to: W1 is gone and W2 is the
        // single value left.
        assertEquals(1, saved.getDynamicObjectCollection("jobgrades").size());
        assertEquals(w2.getLong("id"), saved.getDynamicObjectCollection("jobgrades").get(0).getLong("fbasedataid.id"));

        // Copying row 0 (item A, amount 100) is expected to append a third entry to the same
        // person.
        DecAdjApprGridHelper.copyEntryRows(Collections.singletonList(rows.get(0)), model.getDataEntity(), personType,
            entryType);

        DynamicObject copied = reload(person);
        assertEquals(3, copied.getDynamicObjectCollection("entryentity").size());
        // The copy is told apart from the two original entries by a non-null salbsled, which the
        // originals never had set.
        DynamicObject copy = copied.getDynamicObjectCollection("entryentity").stream()
            .filter(entry -> entry.getDate("salbsled") != null).findFirst().get();
        assertEquals(0, new BigDecimal("100").compareTo(copy.getBigDecimal("amount")));
        assertEquals(itemA.getLong("id"), copy.getLong("standarditem.id"));
        // After the copy the bill is stored with isdraft "1".
        assertEquals("1", new SWCDataServiceHelper("hcdm_adjapprbill").queryOne(bill.getPkValue())
            .getString("isdraft"));
    }

    @Test
    void deletesSelectedRowsAndPersonsLeftEmptyAndKeepsTheHeadCount() {
        DynamicObject itemA = AdjApprFixture.item("A");
        DynamicObject itemB = AdjApprFixture.item("B");
        DynamicObject structure = structure(itemA, itemB);
        DynamicObject bill = AdjApprFixture.bill("G-3", AdjApprFixture.reason("1"));
        // two has entries A and B, one has only A, and kept has only B.
        DynamicObject two = person(bill, structure, "2024-01-01", new Object[] {"standarditem", itemA},
            new Object[] {"standarditem", itemB});
        DynamicObject one = person(bill, structure, "2024-01-02", new Object[] {"standarditem", itemA});
        DynamicObject kept = person(bill, structure, "2024-01-03", new Object[] {"standarditem", itemB});
        // The head count is computed from the saved persons of the bill: three here.
        DecAdjApprGridHelper.setAdjBillTotalPersonNum(bill.getLong("id"));
        DynamicObject billEntity = new SWCDataServiceHelper("hcdm_adjapprbill").loadDynamicObject(bill.getPkValue());
        assertEquals(3, billEntity.getInt("totalperson"));

        // substring(2) drops the "0:" seq prefix, which leaves personId_entryId pairs joined by a
        // comma. This works only because seq 0 is a single digit.
        DecAdjApprGridHelper.deleteEntryRows(billEntity,
            key(0, two, 0).substring(2) + "," + key(0, one, 0).substring(2));

        // two loses its A entry and keeps only its B entry.
        assertEquals(1, reload(two).getDynamicObjectCollection("entryentity").size());
        assertEquals(itemB.getLong("id"),
            reload(two).getDynamicObjectCollection("entryentity").get(0).getLong("standarditem.id"));
        // one had a single entry, so removing it deletes the whole person and the head count goes
        // from 3 to 2.
        assertEquals(null, PERSONS.queryOne(one.getPkValue()));
        DynamicObject stored = new SWCDataServiceHelper("hcdm_adjapprbill").queryOne(bill.getPkValue());
        assertEquals(2, stored.getInt("totalperson"));
        assertEquals("1", stored.getString("isdraft"));

        // Removing item B empties both two and kept, which now hold only B, so both are deleted
        // and the head count falls to 0.
        DecAdjApprGridHelper.deleteEntryIfDeleteStdItem(stored, Collections.singletonList(itemB.getLong("id")),
            new DynamicObject[] {reload(two), reload(kept)});

        assertEquals(0, PERSONS.count(new QFilter[] {new QFilter("adjapprbill", "=", bill.getPkValue())}));
        assertEquals(0, new SWCDataServiceHelper("hcdm_adjapprbill").queryOne(bill.getPkValue()).getInt("totalperson"));
    }

    @Test
    void recalculatesDecisionRowsAfterARateChangeAndClearsRowsWithoutRate() {
        DynamicObject cny = AdjApprFixture.currency("CNY", 2);
        DynamicObject usd = AdjApprFixture.currency("USD", 2);
        DynamicObject eur = AdjApprFixture.currency("EUR", 2);
        DynamicObject std = AdjApprFixture.standard("STD", cny);
        DynamicObject item = AdjApprFixture.item("A");
        DynamicObject bill = AdjApprFixture.bill("G-4", AdjApprFixture.reason("1"));
        // The bill gets a rate table from CNY to USD at 7 with the last flag true, plus a rate
        // date. It is saved so the helper can read both.
        bill.set("exctable", AdjApprFixture.rateTable(cny, usd, "7", true));
        bill.set("exchangeratedate", AdjApprFixture.date("2024-03-01"));
        new SWCDataServiceHelper("hcdm_adjapprbill").saveOne(bill);
        DynamicObject withRate = person(bill, structure(item), "2024-01-01", new Object[] {"standarditem", item,
            "amount", new BigDecimal("1000"), "currency", usd, "salarystd", std, "exratevalue", new BigDecimal("7"),
            "quotetype", true});
        // EUR has no rate in the bill's table.
        DynamicObject noRate = person(bill, structure(item), "2024-01-02", new Object[] {"standarditem", item,
            "amount", new BigDecimal("1000"), "currency", eur, "salarystd", std, "exratevalue", new BigDecimal("7"),
            "quotetype", true, "salarypercent", new BigDecimal("0.5"), "intervalmin", new BigDecimal("900")});
        EntityDataModel model = AdjApprFixture.gridModel(bill, AdjApprFixture.standardCfg("1"));

        DecAdjApprGridHelper.updateEntryRowData(model.getDataEntity(),
            model.getDataEntityType().getAllEntities().get("adjapprdetailentry"), null);

        DynamicObject converted = reload(withRate).getDynamicObjectCollection("entryentity").get(0);
        // 1000 in USD with quotetype true and rate 7 gives amountlogic 1000 × 7 = 7000.00, while
        // amount stays 1000.00.
        assertEquals(0, new BigDecimal("7000.00").compareTo(converted.getBigDecimal("amountlogic")));
        assertEquals(0, new BigDecimal("1000.00").compareTo(converted.getBigDecimal("amount")));
        // With no EUR rate, amountlogic, salarypercent, intervalmin and amount are all reset to
        // zero instead of keeping 1000, 0.5 and 900.
        DynamicObject cleared = reload(noRate).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(0, BigDecimal.ZERO.compareTo(cleared.getBigDecimal("amountlogic")));
        assertEquals(0, BigDecimal.ZERO.compareTo(cleared.getBigDecimal("salarypercent")));
        assertEquals(0, BigDecimal.ZERO.compareTo(cleared.getBigDecimal("intervalmin")));
        assertEquals(0, BigDecimal.ZERO.compareTo(cleared.getBigDecimal("amount")));
    }

    @Test
    void recalculatesAdjustmentRowsWithoutCurrencyOnABillWithoutRateTable() {
        DynamicObject cny = AdjApprFixture.currency("CNY", 2);
        DynamicObject std = AdjApprFixture.standard("STD", cny);
        DynamicObject item = AdjApprFixture.item("A");
        DynamicObject bill = AdjApprFixture.bill("G-5", AdjApprFixture.reason("2"));
        // This is an adjustment bill (reason "2") with calctype "2", presalary 1000, actualamount
        // 100 and amount 1100. The entry has no currency and the bill has no rate table.
        DynamicObject person = person(bill, structure(item), "2024-01-01", new Object[] {"standarditem", item,
            "salarystd", std, "calctype", "2", "presalary", new BigDecimal("1000"),
            "actualamount", new BigDecimal("100"), "amount", new BigDecimal("1100")});
        EntityDataModel model = AdjApprFixture.gridModel(bill, AdjApprFixture.standardCfg("2"));

        DecAdjApprGridHelper.calcWithLatestRate(model.getDataEntity());

        DynamicObject entry = reload(person).getDynamicObjectCollection("entryentity").get(0);
        assertEquals(0, new BigDecimal("1100").compareTo(entry.getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("100").compareTo(entry.getBigDecimal("actualamount")));
        // Amounts are kept, and actualrange is derived as 100 / 1000 × 100 = 10.
        assertEquals(0, new BigDecimal("10").compareTo(entry.getBigDecimal("actualrange")));
    }

    @Test
    void sumsAmountsPerCurrencyAndFrequencyAndFormatsThem() {
        // The sign and the precision of 2 are what the formatted results below are built from.
        DynamicObject cny = AdjApprFixture.save("bd_currency", "number", "CNY", "name", "CNY", "amtprecision", 2,
            "sign", "¥");
        DynamicObject month = AdjApprFixture.save("hsbs_calfrequency", "number", "M", "name", "月");
        DynamicObject year = AdjApprFixture.save("hsbs_calfrequency", "number", "Y", "name", "年");
        DynamicObject item = AdjApprFixture.item("A");
        DynamicObject decBill = AdjApprFixture.bill("G-6", AdjApprFixture.reason("1"));
        // One person holds the same item twice, under two different frequencies.
        person(decBill, structure(item), "2024-01-01",
            new Object[] {"standarditem", item, "currency", cny, "frequency", month, "amount", new BigDecimal("1000.5")},
            new Object[] {"standarditem", item, "currency", cny, "frequency", year, "amount", new BigDecimal("50")});
        person(decBill, structure(item), "2024-01-02",
            new Object[] {"standarditem", item, "currency", cny, "frequency", month, "amount", new BigDecimal("2000")});
        DynamicObject adjBill = AdjApprFixture.bill("G-7", AdjApprFixture.reason("2"));
        person(adjBill, structure(item), "2024-01-01", new Object[] {"standarditem", item, "currency", cny,
            "frequency", month, "amount", new BigDecimal("1100"), "actualamount", new BigDecimal("100")});
        long cfgId = AdjApprFixture.standardCfg("1");
        EntityDataModel decModel = AdjApprFixture.gridModel(decBill, cfgId);

        Map<String, BigDecimal> sums = DecAdjApprGridHelper.getAmountResultList(decModel);

        // Result keys are the currency id and the frequency id joined by "_".
        String monthKey = cny.getLong("id") + "_" + month.getLong("id");
        String yearKey = cny.getLong("id") + "_" + year.getLong("id");
        assertEquals(2, sums.size());
        // The monthly sum is 1000.5 + 2000 = 3000.5 across two persons; the yearly sum is 50.
        assertEquals(0, new BigDecimal("3000.5").compareTo(sums.get(monthKey)));
        assertEquals(0, new BigDecimal("50").compareTo(sums.get(yearKey)));
        List<String> formatted = DecAdjApprGridHelper.getFormatAmountResult(sums, decModel);
        // Sorted so the comparison does not depend on the order in which the helper returns the
        // strings.
        Collections.sort(formatted);
        // Each amount is written with the currency sign, thousands separator and two decimals,
        // then "/" and the frequency name, so 3000.5 becomes "¥3,000.50/月".
        assertEquals(Arrays.asList("¥3,000.50/月", "¥50.00/年"), formatted);
        Map<String, BigDecimal> adjSums = DecAdjApprGridHelper.getAmountResultList(AdjApprFixture.gridModel(adjBill, cfgId));
        // For the reason "2" bill, actualamount 100 is summed rather than amount 1100.
        assertEquals(0, new BigDecimal("100").compareTo(adjSums.get(monthKey)));
    }

    @Test
    void savesNewAndChangedPersonsInOneCall() {
        DynamicObject item = AdjApprFixture.item("A");
        DynamicObject bill = AdjApprFixture.bill("G-8", AdjApprFixture.reason("1"));
        DynamicObject stored = person(bill, structure(item), "2024-01-01", new Object[] {"standarditem", item});
        // The change is made in memory only; added is a new person with no stored row yet.
        stored.set("name", "Changed");
        DynamicObject added = PERSONS.generateEmptyDynamicObject();
        added.set("adjapprbill", bill.getPkValue());
        added.set("name", "Added");
        added.getDynamicObjectCollection("entryentity").addNew().set("standarditem", item);

        DecAdjApprGridHelper.saveAdjApprPerson(Arrays.asList(stored, added));

        // The rows are sorted by name, so "Added" comes before "Changed".
        DynamicObject[] saved = PERSONS.query("id,name,entryentity.standarditem",
            new QFilter[] {new QFilter("adjapprbill", "=", bill.getPkValue())}, "name asc");
        assertEquals(2, saved.length);
        assertEquals("Added", saved[0].getString("name"));
        assertEquals(1, saved[0].getDynamicObjectCollection("entryentity").size());
        assertEquals("Changed", saved[1].getString("name"));
        // The existing person is updated in place and keeps its id instead of being stored as a
        // new row.
        assertEquals(stored.getLong("id"), saved[1].getLong("id"));
    }

    @Test
    void deletesAllPersonsOfTheBillAndLowersItsHeadCount() {
        DynamicObject item = AdjApprFixture.item("A");
        DynamicObject structure = structure(item);
        DynamicObject bill = AdjApprFixture.bill("G-9", AdjApprFixture.reason("1"));
        DynamicObject otherBill = AdjApprFixture.bill("G-10", AdjApprFixture.reason("1"));
        person(bill, structure, "2024-01-01", new Object[] {"standarditem", item});
        person(bill, structure, "2024-01-02", new Object[] {"standarditem", item});
        // This person belongs to another bill and must survive the delete.
        DynamicObject other = person(otherBill, structure, "2024-01-03", new Object[] {"standarditem", item});
        DecAdjApprGridHelper.setAdjBillTotalPersonNum(bill.getLong("id"));
        SWCDataServiceHelper bills = new SWCDataServiceHelper("hcdm_adjapprbill");

        DecAdjApprGridHelper.deleteAllEntryRows(bill.getLong("id"), bills.loadDynamicObject(bill.getPkValue()));

        assertEquals(0, PERSONS.count(new QFilter[] {new QFilter("adjapprbill", "=", bill.getPkValue())}));
        assertEquals(0, bills.queryOne(bill.getPkValue()).getInt("totalperson"));
        // Reloading the other bill's person still finds it after the delete.
        assertEquals(other.getLong("id"), reload(other).getLong("id"));
    }

    @Test
    void setsTheHeaderEffectiveDateOnEveryRowAndKeepsTheirAmounts() {
        DynamicObject item = AdjApprFixture.item("A");
        DynamicObject bill = AdjApprFixture.bill("G-11", AdjApprFixture.reason("1"));
        DynamicObject person = person(bill, structure(item), "2024-01-01",
            new Object[] {"standarditem", item, "amount", new BigDecimal("100")},
            new Object[] {"standarditem", item, "amount", new BigDecimal("200")});
        DynamicObject billEntity = new SWCDataServiceHelper("hcdm_adjapprbill").loadDynamicObject(bill.getPkValue());
        // The header date is set in memory before the call, and the call is expected to store it
        // as well.
        billEntity.set("effectivedate", AdjApprFixture.date("2024-07-01"));

        DecAdjApprGridHelper.updateEntryRowSalBsed(billEntity, AdjApprFixture.date("2024-07-01"));

        DynamicObject saved = reload(person);
        for (DynamicObject entry : saved.getDynamicObjectCollection("entryentity")) {
            assertEquals(AdjApprFixture.date("2024-07-01"), entry.getDate("salbsed"));
        }
        // The new date leaves amounts alone: entry 1 still holds 200.
        assertEquals(0, new BigDecimal("200").compareTo(amountOf(saved, 1)));
        assertEquals(AdjApprFixture.date("2024-07-01"),
            new SWCDataServiceHelper("hcdm_adjapprbill").queryOne(bill.getPkValue()).getDate("effectivedate"));
    }

    @Test
    void recalculatesRowsByRatioWhenTheHeaderCalculationTypeChanges() {
        DynamicObject item = AdjApprFixture.item("A");
        DynamicObject bill = AdjApprFixture.bill("G-12", AdjApprFixture.reason("2"));
        // Starts from calctype "2" with presalary 1000, actualrange 20, actualamount 100 and
        // amount 1100.
        DynamicObject person = person(bill, structure(item), "2024-01-01", new Object[] {"standarditem", item,
            "calctype", "2", "presalary", new BigDecimal("1000"), "actualrange", new BigDecimal("20"),
            "actualamount", new BigDecimal("100"), "amount", new BigDecimal("1100")});
        EntityDataModel model = AdjApprFixture.gridModel(bill, AdjApprFixture.standardCfg("2"));
        // The header calculation type is changed in memory to "1", while the previous value "2" is
        // passed to the helper separately.
        model.getDataEntity().set("caltype", "1");

        DecAdjApprGridHelper.updateEntryRowIfCalTypeChange(model.getDataEntity(),
            model.getDataEntityType().getAllEntities().get("adjapprdetailentry"), "2", model);

        DynamicObject entry = reload(person).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("1", entry.getString("calctype"));
        // The amounts are recalculated from the range: actualamount 1000 × 20 / 100 = 200 and
        // amount 1000 + 200 = 1200, replacing 100 and 1100.
        assertEquals(0, new BigDecimal("200").compareTo(entry.getBigDecimal("actualamount")));
        assertEquals(0, new BigDecimal("1200").compareTo(entry.getBigDecimal("amount")));
        assertEquals("1", new SWCDataServiceHelper("hcdm_adjapprbill").queryOne(bill.getPkValue()).getString("caltype"));
    }
}
