/*
 * Test fixture that seeds, through the data service helpers, the records the salary adjustment
 * sync reads: an org, a country, a standard item mapped to a biz item, a currency, and a person
 * with employee, employment, adjustment file and related person. `person` creates one such set and
 * keeps the saved objects in public fields. The instance methods then build on those fields:
 * `template` for sync settings, `record` for time-versioned salary records, and `sync`/`detail`
 * for sync records and their details. The static helpers save, load, query and set salary
 * parameters, and tests use them to read back what the code under test wrote.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Seeds salary records, their persons, sync templates and events for the salary sync. */
public final class SyncFixture {
    /**
     * Each field holds the object saved by `person`, so these stay null on an instance built any
     * other way.
     */
    public DynamicObject org;
    public DynamicObject country;
    public DynamicObject item;
    public DynamicObject bizItem;
    public DynamicObject currency;
    public DynamicObject person;
    public DynamicObject employee;
    public DynamicObject depEmp;
    public DynamicObject file;
    public DynamicObject relPerson;

    /**
     * Takes alternating field-name/value pairs, for example ("number", "O-X", "name", "org"), and
     * delegates the save to the approval-bill fixture so both test suites seed data the same way.
     */
    public static DynamicObject save(String entity, Object... keyValues) {
        return kd.swc.hcdm.business.adjapprbill.AdjApprFixture.save(entity, keyValues);
    }

    public static DynamicObject load(String entity, Object id) {
        return new SWCDataServiceHelper(entity).queryOne(id);
    }

    /**
     * With no filters the helper gets null rather than an empty array, so the call returns every
     * row of the entity.
     */
    public static DynamicObject[] all(String entity, QFilter... filters) {
        return new SWCDataServiceHelper(entity).query(filters.length == 0 ? null : filters);
    }

    /**
     * `java.sql.Date.valueOf` needs hyphens, as in "2024-01-01", despite the parameter name, and
     * throws `IllegalArgumentException` on other formats.
     */
    public static Date date(String yyyyMMdd) {
        return java.sql.Date.valueOf(yyyyMMdd);
    }

    /**
     * Deletes any earlier row of the sync parameter group with this key before saving the new one,
     * so one key never ends up with two values.
     */
    public static void param(String key, String value) {
        new SWCDataServiceHelper("hsbp_salaryparam").deleteByFilter(new QFilter[] {
            new QFilter("paramgroup", "=", "adjsalsyn"), new QFilter("paramkey", "=", key)});
        save("hsbp_salaryparam", "paramgroup", "adjsalsyn", "paramkey", key, "paramvalue", value);
    }

    /** An org, a country, an item mapped to a biz item, and a person with an employment, a file and a related person. */
    public static SyncFixture person(String number) {
        // The number is used as a prefix or suffix on each seeded number, so calls with different
        // numbers do not collide, except the currency, which is always saved as "CNY".
        SyncFixture f = new SyncFixture();
        f.org = save("bos_org", "number", "O-" + number, "name", "org");
        f.country = save("bd_country", "number", "C-" + number, "name", "country");
        f.item = save("hsbs_standarditem", "number", "I-" + number, "name", "base pay");
        f.bizItem = save("hsbs_bizitem", "number", "B-" + number, "name", "base pay item");
        f.currency = save("bd_currency", "number", "CNY", "name", "yuan", "amtprecision", 2);
        f.person = save("hrpi_person", "number", number, "name", "person " + number);
        f.employee = save("hrpi_employee", "number", number, "empnumber", number, "person", f.person);
        f.depEmp = save("hrpi_depemp", "number", number, "person", f.person, "employee", f.employee);
        f.file = save("hcdm_adjfileinfo", "number", "F-" + number, "person", f.person, "employee", f.employee,
            "depemp", f.depEmp, "org", f.org, "country", f.country);
        f.relPerson = save("hcdm_decadjrelperson", "org", f.org, "country", f.country, "depemp", f.depEmp,
            "empnumber", number, "personname", "person " + number);
        return f;
    }

    /** An audited, enabled template of the org and country mapping the item to the biz item. */
    public DynamicObject template(String strategy) {
        // The template number comes from the org number, so person "X" yields "T-O-X".
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjsalarysynset");
        DynamicObject set = helper.generateEmptyDynamicObject();
        set.set("number", "T-" + org.getString("number"));
        set.set("createorg", org);
        set.set("country", country);
        // Status "C" and enable "1" are the audited, enabled values the header comment names.
        set.set("areatype", "2");
        set.set("syncstrategy", strategy);
        set.set("status", "C");
        set.set("enable", "1");
        // One entry row maps the fixture's standard item to its biz item.
        DynamicObject entry = set.getDynamicObjectCollection("entryentity").addNew();
        entry.set("salarystditem", item);
        entry.set("bizitem", bizItem);
        helper.saveOne(set);
        return set;
    }

    /** Maps a field of the salary record to a biz item property in the template. */
    public static DynamicObject mapField(DynamicObject template, String fieldNumber, String entity) {
        DynamicObject group = save("hcdm_salaryadjfieldgrp", "number", entity);
        DynamicObject field = save("hcdm_salaryadjfield", "number", fieldNumber, "group", group);
        DynamicObject prop = save("hsbs_bizitemprop", "number", "P-" + fieldNumber);
        // The row is added to the passed template object, and the template is then saved again so
        // the new field mapping is stored with it.
        DynamicObject row = template.getDynamicObjectCollection("fieldentry").addNew();
        row.set("salaryadjfield", field);
        row.set("bizitemprop", prop);
        // Returns the biz item property, not the row, so tests can look up synced values by that
        // property.
        new SWCDataServiceHelper("hcdm_adjsalarysynset").saveOne(template);
        return prop;
    }

    public static DynamicObject event(String key, String type, String status) {
        // needrepush starts at "0", the same value `sync` uses.
        return save("hcdm_salaryadjevent", "event", key, "eventtype", type, "eventstatus", status, "needrepush", "0");
    }

    /** An audited salary record of the person for the item, saved as a time version with the event (if any). */
    public DynamicObject record(DynamicObject event, String amount, String bsed, String bsled) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        DynamicObject rec = helper.generateEmptyDynamicObject();
        rec.set("salaryadjfile", file);
        rec.set("relpersonid", relPerson.getPkValue());
        rec.set("standarditem", item);
        rec.set("currency", currency);
        rec.set("amount", new BigDecimal(amount));
        // Both dates go through `date`, so callers pass hyphenated strings such as "2024-01-01".
        rec.set("bsed", date(bsed));
        rec.set("bsled", date(bsled));
        rec.set("status", "C");
        rec.set("enable", "1");
        rec.set("needpush", "1");
        rec.set("createtime", new Date());
        // Saves the record as a time version linked to the event's id, or to null when no event is
        // given. The record is then re-read by its primary key so the caller gets the stored row,
        // not the in-memory object.
        BaseDataHisHelper.saveTimeVersion(new DynamicObject[] {rec}, true, event == null ? null : (Long) event.getPkValue());
        return helper.queryOne(rec.getPkValue());
    }

    public static DynamicObject syncOf(DynamicObject event) {
        // Finds the sync record that points at the event. When several match, only the first is
        // returned, and null when none match.
        DynamicObject[] syncs = new SWCDataServiceHelper("hcdm_adjsalsyn")
            .query(new QFilter[] {new QFilter("salaryadjevent", "=", event.getPkValue())});
        return syncs.length == 0 ? null : syncs[0];
    }

    /** A sync record of the event for the fixture's org and country, waiting to be pushed in real time. */
    public DynamicObject sync(DynamicObject event, String batchNumber, String synTypes) {
        // Sync status "9" and sync strategy "1" give the waiting, real-time state the header
        // comment describes.
        return save("hcdm_adjsalsyn", "salaryadjevent", event, "org", org, "country", country, "batchnumber",
            batchNumber, "syntypes", synTypes, "synstatus", "9", "syncstrategy", "1", "needrepush", "0",
            "createtime", new Date());
    }

    /** A detail of the sync record for this person, the item's biz item and the amount. */
    public DynamicObject detail(DynamicObject sync, String synType, String status, String code, String amount) {
        // The detail links to the sync record by primary key and copies its batch number. A null
        // amount is stored as null rather than zero, and the effective period is fixed at
        // 2024-01-01 to 2999-12-31.
        return save("hcdm_adjsalsyndetail", "adjsalsyn", sync.getPkValue(), "batchnumber",
            sync.getString("batchnumber"), "syntype", synType, "status", status, "bizdatacode", code, "bizitem",
            bizItem, "person", person, "employee", employee, "depemp", depEmp, "currency", currency, "amount",
            amount == null ? null : new BigDecimal(amount), "bsed", date("2024-01-01"), "bsled", date("2999-12-31"));
    }

    public static DynamicObject[] detailsOf(DynamicObject sync) {
        // Sorted by id, so details come back in creation order.
        return new SWCDataServiceHelper("hcdm_adjsalsyndetail")
            .query("", new QFilter[] {new QFilter("adjsalsyn", "=", sync.getPkValue())}, "id");
    }
}
