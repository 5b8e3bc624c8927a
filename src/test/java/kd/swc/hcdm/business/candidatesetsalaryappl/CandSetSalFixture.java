/*
 * Static test helpers that create blank objects by entity name through HRBaseServiceHelper, store
 * them with saveOne and read them back with loadSingle. Data is built in a fixed chain (candidate,
 * then onboarding bill, then application), because each step reads the number or primary key of
 * the saved object before it.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Seeds candidate salary data through the store. */
public final class CandSetSalFixture {

    private CandSetSalFixture() {
    }

    public static DynamicObject empty(String entity) {
        return new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
    }

    /**
     * Takes the entity name from the object's own type, so the caller need not repeat it, and
     * returns the same instance so calls can be chained.
     */
    public static DynamicObject save(DynamicObject obj) {
        new HRBaseServiceHelper(obj.getDataEntityType().getName()).saveOne(obj);
        return obj;
    }

    public static DynamicObject load(String entity, Object id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    /**
     * Parses a yyyy-MM-dd string to midnight in the system default zone, so "2024-05-01" equals
     * any other date() of that day; a malformed string throws DateTimeParseException.
     */
    public static Date date(String iso) {
        return Date.from(LocalDate.parse(iso).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Always sets number, but sets name, status and enable only when the entity declares them, so
     * one helper fits entities with different fields.
     */
    public static DynamicObject named(String entity, String name) {
        DynamicObject obj = empty(entity);
        obj.set("number", name);
        if (obj.containsProperty("name")) {
            obj.set("name", name);
        }
        if (obj.containsProperty("status")) {
            obj.set("status", "C");
        }
        if (obj.containsProperty("enable")) {
            obj.set("enable", "1");
        }
        return save(obj);
    }

    public static DynamicObject candidate(String name) {
        DynamicObject candidate = named("hcf_candidate", name);
        // named has already saved once; this second save stores the datasource value.
        candidate.set("datasource", "0");
        return save(candidate);
    }

    public static DynamicObject onbrdinfo(DynamicObject candidate, long offerId, String enrollStatus) {
        DynamicObject info = empty("hom_onbrdinfo");
        // The bill number is derived from the candidate number, e.g. candidate F8-A gives
        // ONB-F8-A.
        info.set("billno", "ONB-" + candidate.getString("number"));
        info.set("name", candidate.getString("number"));
        info.set("candidate", candidate);
        info.set("offerid", offerId);
        info.set("enrollstatus", enrollStatus);
        return save(info);
    }

    /** A candidate salary application of the given entity with one person row for the onboarding bill. */
    public static DynamicObject application(String entity, DynamicObject onbrdinfo, String billStatus) {
        DynamicObject appl = empty(entity);
        appl.set("billno", "CSA-" + onbrdinfo.getPkValue());
        appl.set("billstatus", billStatus);
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        // The row holds the bill by primary key, so the bill must be saved first; synchstatus
        // starts at 10, which the tests treat as unconfirmed, as opposed to 30.
        person.set("onbrdinfo", onbrdinfo.getPkValue());
        person.set("candidate", onbrdinfo.getDynamicObject("candidate"));
        person.set("name", onbrdinfo.getString("name"));
        person.set("synchstatus", "10");
        return save(appl);
    }

    public static DynamicObject person(DynamicObject appl) {
        return appl.getDynamicObjectCollection("candsetsalperson").get(0);
    }
}
