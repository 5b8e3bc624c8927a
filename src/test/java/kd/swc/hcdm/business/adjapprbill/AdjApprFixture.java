/*
 * Builds approval-bill test data through SWCDataServiceHelper and mostly returns rows reloaded
 * from the store, so callers get the stored object with its id rather than the one they built. The
 * generic save takes alternating field names and values, and most helpers are thin wrappers over
 * it. adjFile writes a bo row and a separate version row, which person links through the returned
 * pair. gridField rows are gathered by fieldCfg into a configuration, and gridModel registers that
 * configuration's columns on the bill's detail entry type before building a data model of the
 * bill.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.EntityDataModel;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Seeds adjustment approval bills, their persons and the data they point at. */
public final class AdjApprFixture {
    private AdjApprFixture() {
    }

    /**
     * keyValues alternates name and value: save("bd_currency", "number", "CNY", "amtprecision", 2)
     * sets two fields. An odd count throws ArrayIndexOutOfBoundsException on the last name, and a
     * non-String name fails the cast.
     */
    public static DynamicObject save(String entity, Object... keyValues) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        helper.saveOne(obj);
        // Reloaded by pk so the caller gets the row as stored.
        return helper.queryOne(obj.getPkValue());
    }

    public static Date date(String yyyyMMdd) {
        // valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException otherwise; the
        // result is a java.sql.Date at local midnight.
        return java.sql.Date.valueOf(yyyyMMdd);
    }

    public static DynamicObject reason(String attributionType) {
        // The number is "R" plus the attribution type, so two reasons of the same type share a
        // number.
        return save("hsbs_salaryadjustrsn", "number", "R" + attributionType, "name", "reason", "attributiontype",
            attributionType);
    }

    public static void detailField(String fieldNumber, String recordField) {
        // No existence check is made, so mapping the same field twice inserts two rows.
        save("hcdm_adjdetailfield", "number", fieldNumber, "fieldnumber", fieldNumber, "recordfield", recordField);
    }

    /** Maps the person fields the sync copies to their salary-record fields. */
    public static void recordMapping() {
        detailField("adjfile", "salaryadjfile");
        detailField("adjfilevid", "salaryadjfilevid");
        detailField("standarditem", "standarditem");
        detailField("amount", "amount");
        detailField("salbsed", "bsed");
    }

    public static DynamicObject item(String number) {
        return save("hsbs_standarditem", "number", number, "name", number);
    }

    /** An adjustment file: its bo row and one enabled version from 2020 on; returns {bo, version}. */
    public static DynamicObject[] adjFile(String number) {
        // The bo row goes first so the version row can point its boid at the bo's id.
        DynamicObject bo = fileRow(number, true, 0L);
        DynamicObject version = fileRow(number, false, bo.getLong("id"));
        return new DynamicObject[] {bo, version};
    }

    /**
     * Each row is saved twice: the first save assigns the pk, and the second writes it into boid
     * and sourcevid. With bo id 100 and version id 101, the bo gets boid 100 and sourcevid 100,
     * the version boid 100 and sourcevid 101.
     */
    private static DynamicObject fileRow(String number, boolean current, long boId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject file = helper.generateEmptyDynamicObject();
        file.set("number", number);
        file.set("status", "C");
        file.set("enable", "1");
        // Only the bo row is marked current; both rows are enabled from 2020-01-01 to 2999-12-31.
        file.set("iscurrentversion", current);
        file.set("datastatus", "1");
        file.set("bsed", date("2020-01-01"));
        file.set("bsled", date("2999-12-31"));
        helper.saveOne(file);
        file.set("boid", boId == 0L ? file.getPkValue() : boId);
        file.set("sourcevid", file.getPkValue());
        helper.saveOne(file);
        return helper.queryOne(file.getPkValue());
    }

    public static DynamicObject bill(String billNo, DynamicObject reason) {
        return save("hcdm_adjapprbill", "billno", billNo, "billstatus", "C", "salaryadjrsn", reason);
    }

    public static DynamicObject person(DynamicObject bill, DynamicObject[] file, String confirmStatus, String synStatus,
        DynamicObject item, BigDecimal amount) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjapprperson");
        DynamicObject person = helper.generateEmptyDynamicObject();
        // The bill is linked by pk but the file rows as objects: index 0 is the bo and index 1 the
        // version, in adjFile's order.
        person.set("adjapprbill", bill.getPkValue());
        person.set("adjfile", file[0]);
        person.set("adjfilevid", file[1]);
        person.set("confirmstatus", confirmStatus);
        person.set("synstatus", synStatus);
        // One detail row with the given item and amount, starting 2024-03-01.
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("standarditem", item);
        entry.set("amount", amount);
        entry.set("salbsed", date("2024-03-01"));
        helper.saveOne(person);
        return helper.queryOne(person.getPkValue());
    }

    /** A detail field of the given group for the field configuration: fieldnumber, group, width, flags. */
    public static DynamicObject gridField(String fieldNumber, String group, int width, boolean mustInput,
        boolean hidden) {
        // Boolean flags are stored as "1" or "0"; import and export are always allowed.
        return save("hcdm_adjdetailfield", "number", fieldNumber, "fieldnumber", fieldNumber, "group", group,
            "width", width, "mustinput", mustInput ? "1" : "0", "designhidden", hidden ? "1" : "0", "canimport", "1",
            "canexport", "1");
    }

    /** A field configuration holding the given detail fields; returns its id. */
    public static long fieldCfg(String attributionType, DynamicObject... fields) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfieldcfg");
        DynamicObject cfg = helper.generateEmptyDynamicObject();
        cfg.set("number", "CFG" + System.nanoTime());
        cfg.set("attributiontype", attributionType);
        // Each field becomes one entry row, in argument order; with no fields the entry stays
        // empty.
        for (DynamicObject field : fields) {
            cfg.getDynamicObjectCollection("entryentity").addNew().set("adjdetailfield", field);
        }
        return (Long) helper.saveOne(cfg);
    }

    public static DynamicObject currency(String number, int precision) {
        return save("bd_currency", "number", number, "name", number, "amtprecision", precision, "sign", number);
    }

    public static DynamicObject standard(String number, DynamicObject currency) {
        return save("hcdm_salarystandard", "number", number, "name", number, "currency", currency);
    }

    /**
     * A bill model as the bill form has it: the grid columns of the configuration are registered on the bill's
     * detail entry.
     */
    public static EntityDataModel gridModel(DynamicObject bill, long cfgId) {
        // Looks up the bill's detail entry by its key among all the bill's entities.
        EntityType entryType = EntityMetadataCache.getDataEntityType("hcdm_adjapprbill").getAllEntities()
            .get("adjapprdetailentry");
        // Columns are registered before the bill is loaded, so the model below is built over the
        // extended entry type.
        DecAdjApprCreateGridHelper.registerProp(entryType, cfgId,
            EntityMetadataCache.getDataEntityType("hcdm_adjapprperson"));
        return new EntityDataModel(new SWCDataServiceHelper("hcdm_adjapprbill").loadDynamicObject(bill.getPkValue()));
    }

    /** The field configuration most grid tests use: every field group with the fields the jobs read. */
    public static long standardCfg(String attributionType) {
        // Four groups, "1" to "4"; name, number, standarditem, amount and currency are required,
        // nothing is hidden and every width is 0.
        return fieldCfg(attributionType, gridField("adjfile", "1", 0, false, false),
            gridField("name", "1", 0, true, false), gridField("number", "1", 0, true, false),
            gridField("standarditem", "2", 0, true, false), gridField("grade", "2", 0, false, false),
            gridField("rank", "2", 0, false, false), gridField("amount", "3", 0, true, false),
            gridField("currency", "3", 0, true, false), gridField("frequency", "3", 0, false, false),
            gridField("calctype", "3", 0, false, false), gridField("salbsed", "3", 0, false, false),
            gridField("presalary", "4", 0, false, false), gridField("actualamount", "4", 0, false, false),
            gridField("actualrange", "4", 0, false, false), gridField("precurrency", "4", 0, false, false));
    }

    /** An exchange-rate table holding one rate from the source to the target currency, in effect from 2020. */
    public static DynamicObject rateTable(DynamicObject source, DynamicObject target, String rate, boolean quote) {
        DynamicObject table = save("bd_exratetable", "number", "T" + System.nanoTime(), "name", "T");
        // The rate is parsed from text, so "7.1" keeps its exact decimal; the table is returned,
        // not the rate row.
        save("bd_exrate", "exratetable", table, "sourcecurrency", source, "targetcurrency", target, "excval",
            new BigDecimal(rate), "quotetype", quote, "effdate", date("2020-01-01"));
        return table;
    }
}
