/*
 * Test data helpers that write rows either straight into tables on the hcdm database route or
 * through the platform's data and operation services. clear empties whole tables, and ref and save
 * insert rows with chosen property values. file builds a salary file row, runs the platform save
 * operation on it and reloads it, so tests see what the operation stored. date turns yyyy-MM-dd
 * text into the Date values the other helpers set.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/** Seeds salary files, records and the base data they refer to. */
public final class AdjFileFixture {
    private AdjFileFixture() {
    }

    /**
     * A new formatter is built on each call, and text that does not parse becomes an
     * IllegalArgumentException, so callers need not handle a checked exception.
     */
    public static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void clear(String... tables) {
        for (String table : tables) {
            DB.execute(DBRoute.of("hcdm"), "DELETE FROM " + table);
        }
    }

    public static DynamicObject load(String entity, Object id) {
        return new SWCDataServiceHelper(entity).loadSingle(id);
    }

    /** Saves a row of the entity with the given property values (pairs); returns it. */
    public static DynamicObject save(String entity, Object... values) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        // values alternates property key and value, so the loop steps by two; an odd count throws
        // ArrayIndexOutOfBoundsException when it reads the last value, and a key that is not a
        // String fails the cast.
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        helper.saveOne(obj);
        return obj;
    }

    /** Base data: enabled and audited where the entity has those fields. */
    public static long ref(String entity, String number) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        obj.set("number", number);
        // Each optional property is set only if the entity declares it, so one helper serves base
        // data with different field sets; the name simply repeats the number.
        if (obj.containsProperty("name")) {
            obj.set("name", number);
        }
        if (obj.containsProperty("enable")) {
            obj.set("enable", "1");
        }
        if (obj.containsProperty("status")) {
            obj.set("status", "C");
        }
        if (obj.containsProperty("iscurrentversion")) {
            obj.set("iscurrentversion", Boolean.TRUE);
        }
        // The value saveOne returns is cast to Long and handed back as the new row's id.
        return (Long) helper.saveOne(obj);
    }

    /** A salary file saved as the platform's save does (current row and first version), enabled, from 2024-01-01 on. */
    public static DynamicObject file(String number, long depemp, String status, Object... values) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject file = helper.generateEmptyDynamicObject();
        // The id is taken from the table's own id generator and reused as boid, so the row is its
        // own business object.
        long id = DB.genLongId("t_hcdm_adjfileinfo");
        file.set("id", id);
        file.set("boid", id);
        file.set("iscurrentversion", Boolean.TRUE);
        file.set("number", number);
        file.set("depemp", depemp);
        file.set("status", status);
        file.set("enable", "1");
        file.set("datastatus", "1");
        file.set("bsed", date("2024-01-01"));
        file.set("bsled", date("2999-12-31"));
        // Extra pairs are applied after the defaults, so a caller can override the status, the
        // dates or any field set above.
        for (int i = 0; i < values.length; i += 2) {
            file.set((String) values[i], values[i + 1]);
        }
        // The row goes through the save operation rather than a direct write, and a failed result
        // stops the test with the operation's message.
        OperationResult result = OperationServiceHelper.executeOperate("save", "hcdm_adjfileinfo",
            new DynamicObject[] {file}, OperateOption.create());
        if (!result.isSuccess()) {
            throw new IllegalStateException(result.getMessage());
        }
        // The row is reloaded by id so the returned object holds what the operation persisted.
        return load("hcdm_adjfileinfo", id);
    }
}
