/*
 * Exercises HCDMInitValidateHelper.initValidate against salary adjustment records stored as the
 * init import leaves them. Each test seeds an adjustment file through RecordFixture and may grant
 * the current user data rules on it. It then saves records with their related-person rows and
 * reads them back through the hcdm_salaryadjrecordquery query entity. Finally it checks the
 * per-row errors collected in InitOutParam and the groupData and depempIds maps the helper
 * returns. A currency, an employee group and an affiliated admin org are created before every
 * test, and the grants made during a test are deleted after it.
 */
package kd.swc.hcdm.business.init;

import static kd.swc.hcdm.business.decadjrecord.RecordFixture.date;
import static kd.swc.hcdm.business.decadjrecord.RecordFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.swc.hcdm.business.decadjrecord.RecordFixture;

class HCDMInitValidateHelperTest {

    /**
     * Ids of the hsbp_userperm rows saved by permit; dropGrants deletes exactly these after each
     * test so grants do not carry into later tests.
     */
    private final List<Long> grants = new ArrayList<>();
    private long currency;
    private long empGroup;
    private long assoAdminOrg;

    /**
     * Runs before every test, so each test gets fresh base-data ids, which file() and row() then
     * write onto the file and person rows.
     */
    @BeforeEach
    void seedShared() {
        currency = save("bd_currency", "number", "CNY", "name", "人民币", "amtprecision", 2);
        empGroup = save("hbss_empgroup", "number", "G1", "name", "人员组", "status", "C", "enable", "1");
        assoAdminOrg = save("haos_adminorghr", "number", "A1", "name", "挂靠组织", "enable", "1");
    }

    /**
     * Only the recorded grants are deleted; the other seeded data stays in place.
     */
    @AfterEach
    void dropGrants() {
        new HRBaseServiceHelper("hsbp_userperm").delete(grants.toArray());
    }

    /** Data-rule grants of the current user on the file, its items and structure, as a permitted initialiser has. */
    private void permit(RecordFixture f) {
        // Grants are saved for the user of the current request context, read at the time permit is
        // called.
        long user = RequestContext.get().getCurrUserId();
        // Four data rules on the id property: the file business object, both standard items of the
        // fixture, and its salary structure.
        Object[][] rules = {{"hcdm_adjfileinfo", f.fileBo}, {"hsbs_standarditem", f.item},
            {"hsbs_standarditem", f.otherItem}, {"hcdm_salaystructure", f.structure}};
        for (Object[] rule : rules) {
            grants.add(save("hsbp_userperm", "userid", user, "appid", "0VO5EV13=I9W", "entitynum", rule[0],
                "kind", "datarule", "prop", "id", "value", rule[1]));
        }
    }

    /**
     * Seeds a RecordFixture and stamps the shared employee group and affiliated admin org on the
     * file.
     */
    private RecordFixture file(String empnumber, String fileNumber) {
        RecordFixture f = RecordFixture.seed(empnumber, fileNumber);
        // The same two values go on both the business object and its version row, so both agree
        // with the person rows that row() saves.
        for (long id : new long[] {f.fileBo, f.fileVersion}) {
            RecordFixture.update("hcdm_adjfileinfo", id, "empgroup", empGroup, "assoadminorg", assoAdminOrg);
        }
        return f;
    }

    /** An initialisation row stored as the init import leaves it: a record in progress and its person. */
    private long row(RecordFixture f, boolean withFile, long item, String bsed, String bsled, Object... personValues) {
        // The related person is saved first because the record refers to it through relpersonid.
        HRBaseServiceHelper persons = new HRBaseServiceHelper("hcdm_decadjrelperson");
        DynamicObject person = persons.generateEmptyDynamicObject();
        Object[] values = {"empnumber", f.empnumber, "org", f.org, "country", f.country, "empgroup", empGroup,
            "salaystructure", f.structure, "stdscm", f.stdScm, "assoadminorg", assoAdminOrg};
        // values and personValues are flat key/value pairs. The caller's pairs are applied after
        // the defaults, so they can override one, as the second-scheme row does with stdscm.
        for (int i = 0; i < values.length; i += 2) {
            person.set((String) values[i], values[i + 1]);
        }
        for (int i = 0; i < personValues.length; i += 2) {
            person.set((String) personValues[i], personValues[i + 1]);
        }
        long personId = (Long) persons.saveOne(person);
        // withFile false stores 0 instead of the file id, so the record carries no file link. A
        // null bsled leaves the record open-ended.
        return save("hcdm_salaryadjrecord", "salaryadjfile", withFile ? f.fileBo : 0L, "standarditem", item,
            "salaryadjrsn", f.reason, "frequency", f.frequency, "currency", currency, "amount", new BigDecimal("8000"),
            "needpush", "1", "relpersonid", personId, "bsed", date(bsed), "bsled", bsled == null ? null : date(bsled),
            "initdatasource", "1", "initstatus", "0", "status", "A");
    }

    /** The rows as the initialisation framework reads them through the query entity, by row id. */
    private static Map<Long, DynamicObject> read(Long... ids) {
        // Selects every field the query entity declares, by alias, so the rows carry the joined
        // columns, such as hcdm_decadjrelperson.personname, that the helper and the assertions
        // read.
        List<String> aliases = new ArrayList<>();
        for (QuerySelectField field : ((QueryEntityType) EntityMetadataCache
            .getDataEntityType("hcdm_salaryadjrecordquery")).getSelectFields()) {
            aliases.add(field.getAlias());
        }
        // Keyed by record id, in the order the query returned the rows.
        Map<Long, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("hcdm_salaryadjrecordquery", String.join(",", aliases),
            new QFilter[] {new QFilter("id", "in", Arrays.asList(ids))})) {
            rows.put(row.getLong("id"), row);
        }
        return rows;
    }

    /**
     * Calls the helper with an empty InitInParam. Errors land in out, keyed by record id.
     */
    private static Map<String, Object> validate(Map<Long, DynamicObject> rows, InitOutParam out) {
        return HCDMInitValidateHelper.initValidate(rows, out, new InitInParam());
    }

    /**
     * A granted record with no overlap gets no errors. It is grouped under its file number F500
     * and mapped to the fixture's depemp.
     */
    @Test
    void aConsistentRowPassesAndIsMatchedToItsFileVersion() {
        RecordFixture f = file("E500", "F500");
        permit(f);
        long mid = row(f, true, f.item, "2024-01-01", null);
        Map<Long, DynamicObject> rows = read(mid);
        InitOutParam out = new InitOutParam();

        Map<String, Object> result = validate(rows, out);

        assertTrue(out.getErrorMsgs().isEmpty(), out.getErrorMsgs().toString());
        Map<String, Map<Long, DynamicObject>> groups = (Map<String, Map<Long, DynamicObject>>) result.get("groupData");
        assertEquals(Collections.singleton(mid), groups.get("F500").keySet());
        assertEquals(Collections.singletonMap(mid, f.depemp), result.get("depempIds"));
        // The helper writes salaryadjfilevid into the row that was passed in, resolving it to the
        // file's version id rather than the business object id.
        assertEquals(f.fileVersion, ((DynamicObject) rows.get(mid).get("salaryadjfilevid")).getLong("id"));
        assertEquals("张三E500", rows.get(mid).getString("hcdm_decadjrelperson.personname"));
    }

    /**
     * Three rows share one file. noCurrency is on the other item with its currency cleared. closed
     * (Jan 1 to Jun 30) and open (from Mar 1) are on the same item, so their periods overlap.
     */
    @Test
    void missingFieldsAndOverlapsInTheTaskAreReported() {
        RecordFixture f = file("E510", "F510");
        permit(f);
        long noCurrency = row(f, true, f.otherItem, "2024-01-01", null);
        // The currency is cleared after saving, so the record exists but fails the required-field
        // check.
        RecordFixture.update("hcdm_salaryadjrecord", noCurrency, "currency", null);
        long closed = row(f, true, f.item, "2024-01-01", "2024-06-30");
        long open = row(f, true, f.item, "2024-03-01", null);
        InitOutParam out = new InitOutParam();

        Map<String, Object> result = validate(read(noCurrency, closed, open), out);

        assertEquals(Collections.singletonList("币别不能为空。"), out.getErrorMsgs().get(noCurrency));
        // Of the two overlapping rows, only the closed one carries the overlap error.
        assertEquals(Collections.singletonList("当前数据与任务中其他数据存在生失效日期重叠，请调整。"), out.getErrorMsgs().get(closed));
        Map<String, Map<Long, DynamicObject>> groups = (Map<String, Map<Long, DynamicObject>>) result.get("groupData");
        // Only open is grouped, so neither row that drew an error reaches groupData.
        assertEquals(Collections.singleton(open), groups.get("F510").keySet());
    }

    /**
     * These rows carry no file link and no grants are made. Each employee is checked against its
     * employment relation by admin org and by position, standard position or job. A miss names the
     * employee number, both in a mixed batch and when the row is validated alone.
     */
    @Test
    void anEmployeeWithoutEmploymentIsNamedInTheError() {
        RecordFixture withEmployment = file("E520", "F520");
        RecordFixture left = file("E521", "F521");
        // Setting the relation's datastatus to -1 leaves E521 without employment that the lookup
        // can find.
        RecordFixture.update("hrpi_empposorgrel", left.empposorgrel, "datastatus", "-1");
        RecordFixture elsewhere = file("E522", "F522");
        RecordFixture placed = file("E523", "F523");
        // E523's employment is moved to a new org and position, and its row names the same pair,
        // so it must be found.
        long placedOrg = save("haos_adminorghr", "number", "AO523", "name", "部门", "enable", "1");
        long placedPosition = save("hbpm_positionhr", "number", "PO523", "name", "岗位");
        RecordFixture.update("hrpi_empposorgrel", placed.empposorgrel, "adminorg", placedOrg, "position", placedPosition);
        long ok = row(withEmployment, false, withEmployment.item, "2024-01-01", null);
        // A second current scheme holding the same salary structure. The row pointing at it must
        // draw no message containing the scheme term asserted below.
        HRBaseServiceHelper scms = new HRBaseServiceHelper("hcdm_stdscm");
        DynamicObject secondScm = scms.generateEmptyDynamicObject();
        for (Object[] value : new Object[][] {{"number", "SCMZ520"}, {"name", "体系Z"}, {"status", "C"},
            {"enable", "1"}, {"iscurrentversion", true}}) {
            secondScm.set((String) value[0], value[1]);
        }
        // The scheme needs an entry for the structure; the loop above sets only header fields.
        secondScm.getDynamicObjectCollection("entryentity").addNew().set("salstructurent", withEmployment.structure);
        long okInSecondScm = row(withEmployment, false, withEmployment.otherItem, "2024-01-01", null, "stdscm",
            scms.saveOne(secondScm));
        long noEmployment = row(left, false, left.item, "2024-01-01", null);
        // E522's row names an org and position that its employment relation was never given, so
        // the lookup misses.
        long wrongPlace = row(elsewhere, false, elsewhere.item, "2024-01-01", null, "adminorg",
            save("haos_adminorghr", "number", "AO522", "name", "别处", "enable", "1"), "position",
            save("hbpm_positionhr", "number", "PO522", "name", "别岗"));
        long rightPlace = row(placed, false, placed.item, "2024-01-01", null, "adminorg", placedOrg, "position", placedPosition);
        // rows placed by standard position or by job are checked in the same batch as those placed by position
        long[] byOther = new long[2];
        String[] otherField = {"stdposition", "job"};
        String[] otherEntity = {"hbpm_stposition", "hbjm_jobhr"};
        // For i = 0, employee E524 is placed by stdposition on hbpm_stposition. For i = 1, E525 is
        // placed by job on hbjm_jobhr.
        for (int i = 0; i < 2; i++) {
            RecordFixture other = file("E52" + (4 + i), "F52" + (4 + i));
            long otherOrg = save("haos_adminorghr", "number", "AO52" + (4 + i), "name", "部门", "enable", "1");
            long otherPlace = save(otherEntity[i], "number", "P52" + (4 + i), "name", "岗位");
            RecordFixture.update("hrpi_empposorgrel", other.empposorgrel, "adminorg", otherOrg, otherField[i], otherPlace);
            byOther[i] = row(other, false, other.item, "2024-01-01", null, "adminorg", otherOrg, otherField[i], otherPlace);
        }
        // {0} is replaced by the employee number, and the message is compared whole.
        String notFound = "员工{0}的任职经历未找到。请确认员工任职经历与所填写的职位/岗位/标准岗位、行政组织是否一致，以便推送算薪数据。";

        InitOutParam out = new InitOutParam();
        validate(read(ok, okInSecondScm, noEmployment, wrongPlace, rightPlace, byOther[0], byOther[1]), out);
        // A single InitOutParam collects two separate single-row calls, so each miss must be
        // reported without other rows in the batch.
        InitOutParam alone = new InitOutParam();
        validate(read(noEmployment), alone);
        validate(read(wrongPlace), alone);

        // String.valueOf turns an absent entry into "null". These checks therefore pass both when
        // a row has no errors and when its errors are about something else.
        assertTrue(String.valueOf(out.getErrorMsgs().get(ok)).indexOf("任职经历") < 0);
        assertTrue(String.valueOf(out.getErrorMsgs().get(okInSecondScm)).indexOf("薪酬体系") < 0);
        assertTrue(String.valueOf(out.getErrorMsgs().get(rightPlace)).indexOf("任职经历") < 0);
        assertTrue(String.valueOf(out.getErrorMsgs().get(byOther[0])).indexOf("任职经历") < 0);
        assertTrue(String.valueOf(out.getErrorMsgs().get(byOther[1])).indexOf("任职经历") < 0);
        assertEquals(Collections.singletonList(notFound.replace("{0}", "E521")), out.getErrorMsgs().get(noEmployment));
        assertEquals(Collections.singletonList(notFound.replace("{0}", "E522")), out.getErrorMsgs().get(wrongPlace));
        assertEquals(Collections.singletonList(notFound.replace("{0}", "E521")), alone.getErrorMsgs().get(noEmployment));
        assertEquals(Collections.singletonList(notFound.replace("{0}", "E522")), alone.getErrorMsgs().get(wrongPlace));
    }

    /**
     * A standard table with one grade and no ranks is bound to the scheme with grade/rank matching
     * on. A record giving only that grade must pass and be grouped under F530.
     */
    @Test
    void aGradeWithoutRankPassesOnATableWithoutRanks() {
        RecordFixture f = file("E530", "F530");
        permit(f);
        // The business object is saved here and a version row below, with boid pointing back to it
        // and a period covering 2024. The record refers to stdBo, while the grade id comes from
        // the version.
        long stdBo = save("hcdm_salarystandard", "number", "STD530", "name", "标准表", "status", "C", "enable", "1",
            "iscurrentversion", true, "datastatus", "1");
        HRBaseServiceHelper stds = new HRBaseServiceHelper("hcdm_salarystandard");
        DynamicObject std = stds.generateEmptyDynamicObject();
        Object[] values = {"number", "STD530", "name", "标准表", "status", "C", "enable", "1", "datastatus", "1",
            "boid", stdBo, "bsed", date("2020-01-01"), "bsled", date("2999-12-31")};
        for (int i = 0; i < values.length; i += 2) {
            std.set((String) values[i], values[i + 1]);
        }
        // Only a grade entry is added; no ranks are created.
        DynamicObject grade = std.getDynamicObjectCollection("salarygrade").addNew();
        grade.set("gradeidentity", 9530L);
        grade.set("gradeindex", 1);
        grade.set("gradename", "G1");
        long stdVersion = (Long) stds.saveOne(std);
        HRBaseServiceHelper scms = new HRBaseServiceHelper("hcdm_stdscm");
        DynamicObject scm = scms.loadSingle(f.stdScm);
        // Every entry of the fixture's scheme is pointed at the new standard with ismatchgraderank
        // "1", so validation checks the record's grade against it.
        for (DynamicObject entry : scm.getDynamicObjectCollection("entryentity")) {
            entry.set("salarystandard", stdBo);
            entry.set("ismatchgraderank", "1");
        }
        scms.saveOne(scm);
        long mid = row(f, true, f.item, "2024-01-01", null);
        // The grade id is read from the reloaded version, because the entry's id exists only after
        // saving.
        RecordFixture.update("hcdm_salaryadjrecord", mid, "salarystd", stdBo, "grade",
            stds.loadSingle(stdVersion).getDynamicObjectCollection("salarygrade").get(0).getLong("id"));
        InitOutParam out = new InitOutParam();

        Map<String, Object> result = validate(read(mid), out);

        assertTrue(out.getErrorMsgs().isEmpty(), out.getErrorMsgs().toString());
        Map<String, Map<Long, DynamicObject>> groups = (Map<String, Map<Long, DynamicObject>>) result.get("groupData");
        assertEquals(Collections.singleton(mid), groups.get("F530").keySet());
    }
}
