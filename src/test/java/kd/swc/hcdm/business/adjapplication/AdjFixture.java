/*
 * Test helpers that insert the rows the adjustment-confirmation and salary-record jobs read:
 * persons with user, employee, contact and optional gender rows, adjustment files, approval
 * schemes with optional confirmation templates, bills, bill persons, confirmation persons,
 * currencies and the detail-field mapping. Most builders create an empty object with newObj, set
 * fields, write it with save and return the new primary key, so callers pass ids from one builder
 * into the next. person returns {personId, employeeId, userId}, and file, billPerson and
 * confirmPerson read indexes 0 and 1 of that array. Only file writes through the save operation
 * (saveBo); every other row is written directly.
 */
package kd.swc.hcdm.business.adjapplication;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Seeds the rows the adjustment-confirmation and salary-record jobs read. */
final class AdjFixture {
    private AdjFixture() {
    }

    /**
     * Returns an unsaved object shaped by the entity's metadata; the caller fills it and passes it
     * to save or saveBo.
     */
    static DynamicObject newObj(String entity) {
        return new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
    }

    static long save(DynamicObject obj) {
        // The entity name comes from the object itself, and the cast expects saveOne to hand back
        // the new key as a Long.
        return (Long) new SWCDataServiceHelper(obj.getDataEntityType().getName()).saveOne(obj);
    }

    /** Saves a history bo through the save operation, which gives it its first time version. */
    static long saveBo(DynamicObject obj) {
        OperationResult result = OperationServiceHelper.executeOperate("save", obj.getDataEntityType().getName(),
            new DynamicObject[] {obj}, OperateOption.create());
        // Exactly one object is passed, so the first successful pk is the new bo's id.
        return (Long) result.getSuccessPkIds().get(0);
    }

    static DynamicObject load(String entity, long id) {
        return new SWCDataServiceHelper(entity).loadDynamicObject(id);
    }

    /**
     * For rows referenced only by id: number and name both get the same text, so named("hbss_sex",
     * "M") gives a row numbered and named M.
     */
    static long named(String entity, String name) {
        DynamicObject obj = newObj(entity);
        obj.set("number", name);
        obj.set("name", name);
        return save(obj);
    }

    static Date date(String text) {
        try {
            // Parsing uses the default time zone, so "2024-03-01" becomes local midnight; the
            // format is lenient by default, so "2024-13-01" rolls into the next January instead of
            // failing.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // Wraps the checked exception so date(...) can be used inline in setters; the bad text
            // becomes the message.
            throw new IllegalArgumentException(text, e);
        }
    }

    /** A person with a login user, an employee number, contact data and a gender. */
    static long[] person(String name, String empNumber, String phone, String email, String gender) {
        // The login user's number and name are both the person's name.
        long user = named("bos_user", name);
        DynamicObject person = newObj("hrpi_person");
        person.set("number", empNumber);
        person.set("name", name);
        person.set("user", user);
        person.set("iscurrentversion", Boolean.TRUE);
        // The person is saved first because the employee, contact and gender rows store its id.
        long personId = save(person);
        DynamicObject employee = newObj("hrpi_employee");
        employee.set("empnumber", empNumber);
        employee.set("person", personId);
        long employeeId = save(employee);
        DynamicObject contact = newObj("hrpi_percontact");
        contact.set("person", personId);
        contact.set("phone", phone);
        contact.set("peremail", email);
        contact.set("iscurrentversion", Boolean.TRUE);
        save(contact);
        // A null gender writes no gender row at all; otherwise each call creates a new hbss_sex
        // row, even for a gender text used before.
        if (gender != null) {
            DynamicObject prop = newObj("hrpi_pernontsprop");
            prop.set("person", personId);
            prop.set("gender", named("hbss_sex", gender));
            prop.set("iscurrentversion", Boolean.TRUE);
            save(prop);
        }
        // Fixed order: person id, employee id, user id.
        return new long[] {personId, employeeId, user};
    }

    /** An adjustment file (history bo, one version from bsed on) of the person. */
    static long file(long[] person, String number, long org, Date bsed) {
        DynamicObject file = newObj("hcdm_adjfileinfo");
        file.set("number", number);
        file.set("person", person[0]);
        file.set("employee", person[1]);
        file.set("org", org);
        file.set("status", "C");
        file.set("enable", "1");
        file.set("bsed", bsed);
        // The single version runs from bsed to 2999-12-31, so any later test date falls inside it.
        file.set("bsled", date("2999-12-31"));
        return saveBo(file);
    }

    /**
     * A template id of 0 leaves adjconfirmtpl unset, giving a scheme with no confirmation
     * template; the other arguments are stored as given.
     */
    static long scheme(boolean enableConfirm, String transcondition, String passwordType, long template) {
        DynamicObject scm = newObj("hcdm_adjapprovescm");
        scm.set("number", "SCM" + System.nanoTime());
        scm.set("enableconfirm", enableConfirm);
        scm.set("transcondition", transcondition);
        scm.set("passwordtype", passwordType);
        if (template != 0L) {
            scm.set("adjconfirmtpl", template);
        }
        return save(scm);
    }

    /**
     * Writes a msg_template on the given channel, then a confirmation template pointing at it;
     * returns the confirmation template id, which scheme accepts.
     */
    static long template(String content, String msgChannel) {
        DynamicObject msg = newObj("msg_template");
        String number = "MSG" + System.nanoTime();
        msg.set("number", number);
        msg.set("msgchannel", msgChannel);
        long msgId = save(msg);
        DynamicObject tpl = newObj("hcdm_adjconfirmtpl");
        tpl.set("number", "TPL" + System.nanoTime());
        tpl.set("msgtemplate", msgId);
        tpl.set("content", content);
        return save(tpl);
    }

    /**
     * Each bill gets its own new salary-adjustment reason with attributiontype "1".
     */
    static long bill(long scheme, long org) {
        DynamicObject bill = newObj("hcdm_adjapprbill");
        bill.set("billno", "B" + System.nanoTime());
        bill.set("billstatus", "C");
        bill.set("salaryadjscm", scheme);
        bill.set("org", org);
        DynamicObject rsn = newObj("hsbs_salaryadjustrsn");
        rsn.set("number", "RSN" + System.nanoTime());
        rsn.set("attributiontype", "1");
        // The reason is saved here, before the bill, because the bill stores its id.
        bill.set("salaryadjrsn", save(rsn));
        return save(bill);
    }

    /** A bill person with one detail row (item, amount in the currency, raise percent, range). */
    static long billPerson(long bill, long file, long[] person, long currency, BigDecimal amount,
        BigDecimal salaryPercent, BigDecimal actualRange) {
        DynamicObject per = newObj("hcdm_adjapprperson");
        per.set("adjapprbill", bill);
        per.set("adjfile", file);
        per.set("person", person[0]);
        per.set("employee", person[1]);
        // The detail row is added before save, so it is written together with the bill person.
        DynamicObject row = per.getDynamicObjectCollection("entryentity").addNew();
        // Every call creates a fresh standard item, so two bill persons never share one.
        row.set("standarditem", named("hsbs_standarditem", "ITEM" + System.nanoTime()));
        // All detail rows start on 2024-03-01.
        row.set("salbsed", date("2024-03-01"));
        row.set("currency", currency);
        row.set("amount", amount);
        row.set("salarypercent", salaryPercent);
        row.set("actualrange", actualRange);
        return save(per);
    }

    /**
     * confirmtype is fixed at "1"; confirmation status, issend and sendnum come from the caller,
     * so tests can seed pending or already-sent rows.
     */
    static long confirmPerson(long bill, long file, long[] person, String confirmStatus, String sendStatus, int sendNum) {
        DynamicObject cp = newObj("hcdm_adjconfirmperson");
        cp.set("adjapprovalbill", bill);
        cp.set("adjfile", file);
        cp.set("person", person[0]);
        cp.set("employee", person[1]);
        cp.set("confirmstatus", confirmStatus);
        cp.set("confirmtype", "1");
        cp.set("issend", sendStatus);
        cp.set("sendnum", sendNum);
        return save(cp);
    }

    /**
     * The sign text is also used as the name; precision goes to amtprecision.
     */
    static long currency(String sign, int precision) {
        DynamicObject cur = newObj("bd_currency");
        cur.set("number", "C" + System.nanoTime());
        cur.set("name", sign);
        cur.set("sign", sign);
        cur.set("amtprecision", precision);
        return save(cur);
    }

    /** Maps the bill person's detail fields to salary-record fields, as the field configuration does. */
    static void recordFieldMapping() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjdetailfield");
        // Each pair is {bill person detail field, salary-record field}; salbsed, for example, maps
        // to bsed.
        String[][] pairs = {{"adjfile", "salaryadjfile"}, {"adjfilevid", "salaryadjfilevid"},
            {"standarditem", "standarditem"}, {"amount", "amount"}, {"currency", "currency"}, {"salbsed", "bsed"},
            {"person", "person"}, {"employee", "employee"}, {"org", "org"}};
        for (String[] pair : pairs) {
            // A field number that already exists is skipped, so repeated calls add no duplicates,
            // and an existing row keeps its recordfield even if it differs from the pair.
            if (helper.isExists(new QFilter("fieldnumber", "=", pair[0]))) {
                continue;
            }
            DynamicObject field = helper.generateEmptyDynamicObject();
            field.set("number", pair[0]);
            field.set("fieldnumber", pair[0]);
            field.set("recordfield", pair[1]);
            helper.saveOne(field);
        }
    }
}
