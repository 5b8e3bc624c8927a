/*
 * Builds the master data a salary-adjustment import needs and the import bills that point at it.
 * seed saves, in dependency order, a person, an employee, a job relation, a country, an org, two
 * items, a structure holding both, two reasons, a frequency, a scheme and a salary file, and keeps
 * each new id in a public field. The scheme and the file are each saved twice: first as the
 * current bo row, whose boid is then set to its own id, then as a non-current version pointing at
 * that bo. row and bill then assemble fastjson objects shaped like an import sheet.
 */
package kd.swc.hcdm.business.decadjrecord;

import java.util.Date;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/** Seeds an employee with a salary file (bo and one version) and builds import bills for it. */
public final class RecordFixture {

    /**
     * Ids of the seeded rows, set by seed and read directly by tests; each is 0 until seed sets
     * it.
     */
    public long person;
    public long employee;
    public long depemp;
    public long empposorgrel;
    public long country;
    public long org;
    public long structure;
    public long item;
    public long otherItem;
    public long reason;
    public long otherReason;
    public long frequency;
    public long stdScm;
    public long fileBo;
    public long fileVersion;
    /**
     * The employee number is also the suffix of seeded numbers and names, so seeds with different
     * numbers do not clash.
     */
    public final String empnumber;
    public final String fileNumber;

    private RecordFixture(String empnumber, String fileNumber) {
        this.empnumber = empnumber;
        this.fileNumber = fileNumber;
    }

    /**
     * Parses yyyy-MM-dd and rethrows the checked ParseException as an unchecked exception with the
     * text as its message, so callers need no try block.
     */
    public static Date date(String text) {
        try {
            return SWCDateTimeUtils.parseDate(text, "yyyy-MM-dd");
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * Takes alternating field names and values; for example, save("bos_org", "number", "O1") sets
     * number to O1. An odd count fails with ArrayIndexOutOfBoundsException on the missing value.
     * Returns the id from saveOne, cast to Long.
     */
    public static long save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject o = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return (Long) helper.saveOne(o);
    }

    /**
     * Applies the same name/value pairs as save to the row loaded by id, then saves it.
     */
    public static void update(String entity, long id, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject o = helper.loadSingle(id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            o.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(o);
    }

    /** An audited salary file of a new employee, valid from 2020-01-01, whose structure holds two items. */
    public static RecordFixture seed(String empnumber, String fileNumber) {
        RecordFixture f = new RecordFixture(empnumber, fileNumber);
        f.person = save("hrpi_person", "number", "P" + empnumber, "name", "张三" + empnumber);
        f.employee = save("hrpi_employee", "number", empnumber, "empnumber", empnumber, "person", f.person,
            "iscurrentversion", true, "datastatus", "1");
        f.depemp = save("hrpi_depemp", "number", "D" + empnumber, "person", f.person, "employee", f.employee);
        // The primary job relation runs from 2019-01-01, before the file's 2020-01-01 start, so it
        // covers the whole file period.
        f.empposorgrel = save("hrpi_empposorgrel", "person", f.person, "depemp", f.depemp, "employee", f.employee,
            "isprimary", true, "datastatus", "1", "startdate", date("2019-01-01"), "enddate", date("2999-12-31"));
        f.country = save("bd_country", "number", "C" + empnumber, "name", "国家" + empnumber, "status", "C", "enable", "1");
        f.org = save("bos_org", "number", "O" + empnumber, "name", "组织" + empnumber, "status", "C", "enable", "1");
        f.item = save("hsbs_standarditem", "number", "I" + empnumber, "name", "基本工资" + empnumber,
            "status", "C", "enable", "1");
        f.otherItem = save("hsbs_standarditem", "number", "J" + empnumber, "name", "津贴" + empnumber,
            "status", "C", "enable", "1");
        HRBaseServiceHelper structures = new HRBaseServiceHelper("hcdm_salaystructure");
        DynamicObject structure = structures.generateEmptyDynamicObject();
        structure.set("number", "S" + empnumber);
        structure.set("name", "结构" + empnumber);
        structure.set("status", "C");
        structure.set("enable", "1");
        // Both items are entries of the structure, so rows may use either one.
        structure.getDynamicObjectCollection("entryentity").addNew().set("standarditem", f.item);
        structure.getDynamicObjectCollection("entryentity").addNew().set("standarditem", f.otherItem);
        f.structure = (Long) structures.saveOne(structure);
        // Both reasons get attribution type "2", the type RevisionDataTest gives its adjusting
        // reason.
        f.reason = save("hsbs_salaryadjustrsn", "number", "R" + empnumber, "name", "晋升" + empnumber,
            "attributiontype", "2");
        f.otherReason = save("hsbs_salaryadjustrsn", "number", "Q" + empnumber, "name", "调岗" + empnumber,
            "attributiontype", "2");
        f.frequency = save("hsbs_calfrequency", "number", "M" + empnumber, "name", "月" + empnumber, "enable", "1");
        // The scheme bo is saved with boid 0, because its own id is known only after saving, then
        // updated to point at itself; the version is saved with that id. The file bo follows the
        // same pattern.
        f.stdScm = f.stdScm(true, 0L);
        update("hcdm_stdscm", f.stdScm, "boid", f.stdScm);
        f.stdScm(false, f.stdScm);
        f.fileBo = f.file(true, f.employee, 0L);
        update("hcdm_adjfileinfo", f.fileBo, "boid", f.fileBo);
        f.fileVersion = f.file(false, f.employee, f.fileBo);
        return f;
    }

    /** A salary scheme row (bo or version) whose entries use no standard table for the structure's items. */
    private long stdScm(boolean current, long boid) {
        // The item and structure fields must already be set, because the entries reference them;
        // seed calls this only after saving them.
        HRBaseServiceHelper scms = new HRBaseServiceHelper("hcdm_stdscm");
        DynamicObject scm = scms.generateEmptyDynamicObject();
        scm.set("number", "SCM" + empnumber);
        scm.set("name", "体系" + empnumber);
        scm.set("status", "C");
        scm.set("enable", "1");
        scm.set("datastatus", "1");
        scm.set("iscurrentversion", current);
        scm.set("boid", boid);
        scm.set("bsed", date("2019-01-01"));
        scm.set("bsled", date("2999-12-31"));
        // One entry per item, each with grade-rank matching off.
        for (long itemId : new long[] {item, otherItem}) {
            DynamicObject entry = scm.getDynamicObjectCollection("entryentity").addNew();
            entry.set("salstructurent", structure);
            entry.set("standarditem", itemId);
            entry.set("ismatchgraderank", "0");
        }
        return (Long) scms.saveOne(scm);
    }

    /** A row of the salary file: the bo (current) or a version of it. */
    public long file(boolean current, long employeeId, long boid) {
        // Every file row gets the same number and name, the fixture's employee data, structure and
        // scheme bo id, and dates from 2020-01-01 to 2999-12-31.
        return save("hcdm_adjfileinfo", "number", fileNumber, "name", fileNumber, "person", person,
            "employee", employeeId, "depemp", depemp, "empposorgrel", empposorgrel, "country", country, "org", org,
            "salaystructure", structure, "stdscm", stdScm, "status", "C", "enable", "1", "datastatus", "1", "iscurrentversion", current,
            "boid", boid, "bsed", date("2020-01-01"), "bsled", date("2999-12-31"));
    }

    /** One record row of an import sheet. */
    public JSONObject row(int excelIndex, long itemId, long reasonId, Date bsed, Date bsled) {
        JSONObject row = new JSONObject();
        row.put("$excelIndex", excelIndex);
        // The row id is 9000 plus the sheet index, so row 5 gets 9005 and rows of one bill get
        // distinct ids.
        row.put("id", 9000L + excelIndex);
        JSONObject itemRef = new JSONObject();
        itemRef.put("id", itemId);
        itemRef.put("name", "item" + itemId);
        row.put("standarditem", itemRef);
        JSONObject reasonRef = new JSONObject();
        reasonRef.put("id", reasonId);
        row.put("salaryadjrsn", reasonRef);
        row.put("bsed", bsed);
        // bsled may be null; tests pass null for rows without an end date.
        row.put("bsled", bsled);
        JSONObject frequencyRef = new JSONObject();
        // Every row uses the fixture's frequency.
        frequencyRef.put("id", frequency);
        frequencyRef.put("name", "月" + empnumber);
        row.put("frequency", frequencyRef);
        return row;
    }

    /** An import bill of the employee holding the given record rows (and person rows, when given). */
    public ImportBillData bill(JSONObject[] records, JSONObject... persons) {
        JSONObject data = new JSONObject();
        JSONObject header = new JSONObject();
        JSONObject employeeRef = new JSONObject();
        // The bill identifies the employee only by number, in the file header.
        employeeRef.put("empnumber", empnumber);
        header.put("employee", employeeRef);
        data.put("hcdm_adjfileinfo", header);
        JSONArray recordArray = new JSONArray();
        // first and last become the smallest and largest sheet indexes; rows 5 to 9, for example,
        // give 5 and 9. With no records, first stays Integer.MAX_VALUE and last stays 0.
        int first = Integer.MAX_VALUE;
        int last = 0;
        for (JSONObject record : records) {
            recordArray.add(record);
            first = Math.min(first, record.getInteger("$excelIndex"));
            last = Math.max(last, record.getInteger("$excelIndex"));
        }
        data.put("hcdm_salaryadjrecord", recordArray);
        // The person collection is added only when person rows are passed, so other bills have no
        // hcdm_decadjrelperson key.
        if (persons.length > 0) {
            JSONArray personArray = new JSONArray();
            for (JSONObject person : persons) {
                personArray.add(person);
            }
            data.put("hcdm_decadjrelperson", personArray);
        }
        // "records" is the sheet name under which the log keys row errors.
        return new ImportBillData(data, "records", first, last);
    }
}
