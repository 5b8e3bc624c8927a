/*
 * Seeds a database through SWCDataServiceHelper with one standard table and its reference rows,
 * and records the generated ids on the returned instance. save writes flat rows from name/value
 * pairs. seed saves the currency, two items, an entity object, a contrast property and the bo
 * header. It then builds the versioned table with its entries, JSON cell data and range data,
 * saves it, and reloads it to read the entry ids assigned on save. A fresh instance holds zeros,
 * so fields mean nothing until seed has filled them.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * One audited salary-count standard saved through the store: a bo row and its version, item X (uses ranks), item Y
 * (no ranks), grades G1/G2, standard ranks R1..R3, cells of X (G1: 1000/2000/3000, G2: 2500/3500/4500, counts a tenth
 * of the amounts), contrast property P with row 0 = {V1} over G1 and row 1 = {V2} over G2.
 */
public final class StdTableStore {
    public static final long V1 = 501L;
    public static final long V2 = 502L;
    /**
     * Effective start and end of the version row, exposed so callers can use the same bounds.
     */
    public static final Date BSED = new GregorianCalendar(2020, 0, 1).getTime();
    public static final Date BSLED = new GregorianCalendar(2999, 11, 31).getTime();

    /**
     * Ids filled in by seed; each is zero until then.
     */
    public long currencyId;
    public long itemX;
    public long itemY;
    public long propId;
    public long boId;
    public long stdId;
    /**
     * Index i holds grade G(i+1) or rank R(i+1); identities are set before the save, and ids are
     * read back after it.
     */
    public final long[] gradeIds = new long[2];
    public final long[] gradeIdentities = new long[2];
    public final long[] rankIds = new long[3];
    public final long[] rankIdentities = new long[3];

    /**
     * fieldValues alternates field name and value; a non-String name throws ClassCastException,
     * and an odd count throws ArrayIndexOutOfBoundsException; the key that saveOne returns is cast
     * to Long.
     */
    public static long save(String entity, Object... fieldValues) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return (Long) helper.saveOne(obj);
    }

    public static StdTableStore seed() {
        StdTableStore s = new StdTableStore();
        s.currencyId = save("bd_currency", "number", "CNY", "name", "人民币", "sign", "¥", "amtprecision", 2);
        s.itemX = save("hsbs_standarditem", "number", "X", "name", "基本工资", "fixeditem", true, "status", "C", "enable", "1");
        s.itemY = save("hsbs_standarditem", "number", "Y", "name", "津贴", "fixeditem", false, "status", "C", "enable", "1");
        long entityObject = save("bos_entityobject", "number", "hbjm_jobgradehr", "name", "职等");
        s.propId = save("hcdm_contrastpropconf", "number", "P", "name", "职等", "entityobject", entityObject, "status", "C",
                "enable", "1");
        // The bo header is marked as the current version, while the version row built below is not
        // and points back to it through boid.
        s.boId = save("hcdm_salarystandard", "number", "STD", "name", "标准表", "type", "1", "status", "C", "enable", "1",
                "iscurrentversion", true, "datastatus", "1");

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        DynamicObject std = helper.generateEmptyDynamicObject();
        std.set("number", "STD");
        std.set("name", "标准表");
        std.set("type", "1");
        std.set("currency", s.currencyId);
        // Salary count and ranks are both on with 100 per point, so the cell with 10 points has an
        // amount of 1000.
        std.set("isusesalarycount", true);
        std.set("salarycountamount", new java.math.BigDecimal("100"));
        std.set("isusesalaryrank", true);
        std.set("calcmethod", 1);
        std.set("status", "C");
        std.set("enable", "1");
        std.set("boid", s.boId);
        std.set("iscurrentversion", false);
        std.set("datastatus", "1");
        std.set("bsed", BSED);
        std.set("bsled", BSLED);
        DynamicObjectCollection items = std.getDynamicObjectCollection("salarystditem");
        // X uses ranks and Y does not; only X gets cell data below.
        addItem(items, s.itemX, 1, true);
        addItem(items, s.itemY, 2, false);
        for (int i = 0; i < 2; i++) {
            // Identities 9100 and 9101 (and 9200 to 9202 for ranks) must match the keys in
            // graderankseqmap.
            s.gradeIdentities[i] = 9100L + i;
            DynamicObject grade = std.getDynamicObjectCollection("salarygrade").addNew();
            grade.set("gradeidentity", s.gradeIdentities[i]);
            grade.set("gradeindex", i + 1);
            grade.set("gradename", "G" + (i + 1));
            grade.set("gradenumber", "G" + (i + 1));
        }
        for (int i = 0; i < 3; i++) {
            s.rankIdentities[i] = 9200L + i;
            DynamicObject rank = std.getDynamicObjectCollection("salaryrank").addNew();
            rank.set("rankidentity", s.rankIdentities[i]);
            rank.set("rankindex", i + 1);
            rank.set("rankname", "R" + (i + 1));
            rank.set("ranknumber", "R" + (i + 1));
            rank.set("ranklabel", "STANDARD");
            rank.set("rankisuserset", true);
        }
        // Maps each grade identity and rank identity to its sequence, 1 to 2 for grades and 1 to 3
        // for ranks.
        std.set("graderankseqmap", "{\"grade\":{\"9100\":\"1\",\"9101\":\"2\"},\"rank\":{\"9200\":\"1\",\"9201\":\"2\",\"9202\":\"3\"}}");
        DynamicObject data = std.getDynamicObjectCollection("salarystddata_a").addNew();
        data.set("salarystditemid_a", s.itemX);
        // Keys are "grade&rank" sequences, each holding an amount and a point count; every amount
        // is 100 times its count, for example 25 points give 2500.
        data.set("stddata", "{\"1&1\":{\"n\":\"1000\",\"s\":\"10\"},\"1&2\":{\"n\":\"2000\",\"s\":\"20\"},\"1&3\":{\"n\":\"3000\",\"s\":\"30\"},"
                + "\"2&1\":{\"n\":\"2500\",\"s\":\"25\"},\"2&2\":{\"n\":\"3500\",\"s\":\"35\"},\"2&3\":{\"n\":\"4500\",\"s\":\"45\"}}");
        DynamicObject prop = std.getDynamicObjectCollection("contrastps").addNew();
        prop.set("pscontrastpropconf", s.propId);
        prop.set("pspropindex", 0);
        // With three ranks per grade, "0-2" covers every cell of G1 and "3-5" every cell of G2.
        addRow(std, 0, s.propId, V1, "0-2");
        addRow(std, 1, s.propId, V2, "3-5");
        // The table is reloaded after the save because its grade and rank entries get their ids
        // only when saved.
        s.stdId = (Long) helper.saveOne(std);
        DynamicObject loaded = helper.queryOne(s.stdId);
        // Ids are read by position, which relies on the reload returning entries in the order they
        // were added.
        for (int i = 0; i < 2; i++) {
            s.gradeIds[i] = loaded.getDynamicObjectCollection("salarygrade").get(i).getLong("id");
        }
        for (int i = 0; i < 3; i++) {
            s.rankIds[i] = loaded.getDynamicObjectCollection("salaryrank").get(i).getLong("id");
        }
        return s;
    }

    private static void addItem(DynamicObjectCollection items, long itemId, int index, boolean useRank) {
        DynamicObject item = items.addNew();
        item.set("salaryitem", itemId);
        item.set("itemidentity", itemId);
        item.set("itemindex", index);
        item.set("salarystdtype", "1");
        item.set("itemlabel", "STANDARD");
        item.set("itemisusesalaryrank", useRank);
        item.set("itemisusesalarycount", true);
    }

    /**
     * standardpropvalue is keyed by the property id and holds a one-element value list;
     * graderankrange fixes 2 grades and 3 ranks, so the code string is read against three ranks
     * per grade.
     */
    private static void addRow(DynamicObject std, int rowIndex, long propId, long value, String rangeCode) {
        DynamicObject row = std.getDynamicObjectCollection("contrastsumdata").addNew();
        row.set("sumrowindex", rowIndex);
        row.set("standardpropvalue", "{\"" + propId + "\":[\"" + value + "\"]}");
        row.set("graderankrange", "{\"gradeNum\":2,\"rankNum\":3,\"rangeCode\":\"" + rangeCode + "\"}");
    }
}
