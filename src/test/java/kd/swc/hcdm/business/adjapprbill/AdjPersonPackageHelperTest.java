/*
 * Exercises the helper that turns adjustment files into unsaved approval-person objects, together
 * with the calculation steps applied to their detail rows. Each test persists fixture data
 * (persons, employees, salary structures, standard schemes, files, bills) through
 * SWCDataServiceHelper and AdjApprFixture. It then builds a grid model from a field configuration,
 * calls AdjPersonPackageHelper and checks the in-memory results. One test registers an
 * IHcdmContrastPropExtPlugin, which the AfterEach hook unregisters. The recalculation test runs
 * the amount steps in a fixed sequence and checks every resulting field against the seeded
 * StdTableStore standard.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.EntityDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.swc.hcdm.business.adjapprbill.entity.FileBeanForAddPerson;
import kd.swc.hcdm.business.salarystandard.StdTableStore;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjPersonPackageHelperTest {

    /**
     * Saves a standard scheme with one entry row per item, all tied to the given structure. The
     * first save assigns the primary key, which is then copied into sourcevid and saved again, so
     * the scheme names itself as its source version. The nanoTime suffix keeps numbers distinct
     * when one test builds two schemes.
     */
    private static DynamicObject scm(DynamicObject structure, DynamicObject... items) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        DynamicObject scm = helper.generateEmptyDynamicObject();
        scm.set("number", "SCM" + System.nanoTime());
        for (DynamicObject item : items) {
            DynamicObject row = scm.getDynamicObjectCollection("entryentity").addNew();
            row.set("salstructurent", structure);
            row.set("standarditem", item);
            row.set("excesscontrol", "1");
            row.set("ismatchgraderank", "1");
            row.set("matchstrategy", "1");
        }
        helper.saveOne(scm);
        scm.set("sourcevid", scm.getPkValue());
        helper.saveOne(scm);
        return scm;
    }

    /**
     * Creates a person and an employee numbered P+number and E+number. It takes the first object
     * from AdjApprFixture.adjFile, links it to them and to the scheme and structure, and saves it.
     * The employee number is what later appears as the person's number: F1 gives EF1.
     */
    private static DynamicObject file(String number, DynamicObject scm, DynamicObject structure, String name) {
        DynamicObject person = AdjApprFixture.save("hrpi_person", "number", "P" + number, "name", name);
        DynamicObject employee = AdjApprFixture.save("hrpi_employee", "number", "E" + number, "empnumber",
            "E" + number, "person", person);
        DynamicObject file = AdjApprFixture.adjFile(number)[0];
        file.set("person", person);
        file.set("employee", employee);
        file.set("stdscm", scm);
        file.set("salaystructure", structure);
        new SWCDataServiceHelper("hcdm_adjfileinfo").saveOne(file);
        return file;
    }

    @Test
    void buildsDetailRowsForAddedFiles() {
        DynamicObject item = AdjApprFixture.item("I");
        DynamicObject other = AdjApprFixture.item("J");
        DynamicObject structure = AdjApprFixture.save("hcdm_salaystructure", "number", "S", "name", "S");
        DynamicObject otherStructure = AdjApprFixture.save("hcdm_salaystructure", "number", "T", "name", "T");
        // Both items belong to this scheme, but the bill below selects only item.
        DynamicObject scm = scm(structure, item, other);
        DynamicObject matched = file("F1", scm, structure, "Zhang");
        // This file's structure differs from the one in every scheme row.
        DynamicObject unmatched = file("F2", scm, otherStructure, "Li");
        // Current employment relation; its start date is expected as the matched person's entry
        // date.
        AdjApprFixture.save("hrpi_empentrel", "person", matched.getDynamicObject("person"), "startdate",
            AdjApprFixture.date("2020-05-01"), "iscurrentversion", true);
        DynamicObject bill = AdjApprFixture.bill("A-1", AdjApprFixture.reason("2"));
        bill.set("effectivedate", AdjApprFixture.date("2024-03-01"));
        bill.getDynamicObjectCollection("stditem").addNew().set("fbasedataid", item);
        new SWCDataServiceHelper("hcdm_adjapprbill").saveOne(bill);
        long cfgId = AdjApprFixture.fieldCfg("2", AdjApprFixture.gridField("adjfile", "1", 0, false, false),
            AdjApprFixture.gridField("name", "1", 0, false, false), AdjApprFixture.gridField("number", "1", 0, false,
                false), AdjApprFixture.gridField("entrydate", "1", 0, false, false),
            AdjApprFixture.gridField("standarditem", "2", 0, false, false),
            AdjApprFixture.gridField("amount", "3", 0, false, false),
            AdjApprFixture.gridField("salbsed", "3", 0, false, false));
        EntityDataModel model = AdjApprFixture.gridModel(bill, cfgId);
        List<FileBeanForAddPerson> beans = new ArrayList<>();

        // Builds one person per file id and adds one bean per file to the list passed in.
        List<DynamicObject> persons = AdjPersonPackageHelper.setDecAdjApprEntryInfo(
            Arrays.asList(matched.getPkValue(), unmatched.getPkValue()), beans, model.getDataEntity(),
            AdjPersonPackageHelper.getBillType(model), null);

        assertEquals(2, beans.size());
        assertEquals(2, persons.size());
        Map<Long, DynamicObject> byFile = new HashMap<>();
        for (DynamicObject person : persons) {
            byFile.put(person.getLong("adjfile.id"), person);
        }
        // Matched file: its single row carries the bill's selected item, the bill's effective date
        // as salbsed, and excesscontrol "1" from the scheme row.
        DynamicObject zhang = byFile.get(matched.getLong("id"));
        assertEquals("Zhang", zhang.getString("name"));
        assertEquals("EF1", zhang.getString("number"));
        assertEquals("0", zhang.getString("confirmstatus"));
        assertEquals(AdjApprFixture.date("2020-05-01"), zhang.getDate("entrydate"));
        assertEquals(1, zhang.getDynamicObjectCollection("entryentity").size());
        DynamicObject entry = zhang.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(item.getLong("id"), entry.getLong("standarditem.id"));
        assertEquals(AdjApprFixture.date("2024-03-01"), entry.getDate("salbsed"));
        assertEquals("1", entry.getString("excesscontrol"));
        // The file whose structure matches no scheme row still gets one detail row, but that row
        // has no standard item.
        DynamicObject li = byFile.get(unmatched.getLong("id"));
        assertEquals(1, li.getDynamicObjectCollection("entryentity").size());
        assertNull(li.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("standarditem"));
        // No approval person is persisted for the bill, so setDecAdjApprEntryInfo only built
        // objects in memory.
        assertEquals(0, new SWCDataServiceHelper("hcdm_adjapprperson")
            .count(new QFilter[] {new QFilter("adjapprbill", "=", bill.getPkValue())}));

        // A second version of the matched file points at a scheme that holds only other.
        DynamicObject secondScm = scm(structure, other);
        DynamicObject secondVersion = new SWCDataServiceHelper("hcdm_adjfileinfo").loadDynamicObject(
            matched.getPkValue());
        secondVersion.set("stdscm", secondScm);
        Map<Object, DynamicObject> versions = new HashMap<>();
        versions.put("k1", matched);
        versions.put("k2", secondVersion);
        List<String> rows = new ArrayList<>();
        // The first scheme yields one row per item (two), and the second scheme yields one row, so
        // three in all. Each row is joined as schemeId:itemId, and both lists are sorted because
        // HashMap iteration order is not fixed.
        DecAdjApprGridHelper.getAddAdjFileReturnData(versions)
            .forEach(row -> rows.add(row.getStdScmVersionId() + ":" + row.getStandardItemId()));
        Collections.sort(rows);
        List<String> expected = new ArrayList<>(Arrays.asList(scm.getLong("id") + ":" + item.getLong("id"),
            scm.getLong("id") + ":" + other.getLong("id"), secondScm.getLong("id") + ":" + other.getLong("id")));
        Collections.sort(expected);
        assertEquals(expected, rows);
    }

    @Test
    void recalculatesGradeRankRowsFromTheStandard() {
        // StdTableStore.seed supplies the standard, items, grades, ranks and currency ids used
        // below.
        StdTableStore std = StdTableStore.seed();
        DynamicObject coefficient = AdjApprFixture.save("hcdm_coefficient", "coefficientvalue", new BigDecimal("1.1"),
            "status", "C", "enable", "1");
        DynamicObject person = new SWCDataServiceHelper("hcdm_adjapprperson").generateEmptyDynamicObject();
        person.set("adjfile", AdjApprFixture.adjFile("F7")[0]);
        DynamicObject entry = person.getDynamicObjectCollection("entryentity").addNew();
        entry.set("standarditem", load("hsbs_standarditem", std.itemX));
        entry.set("salarystd", load("hcdm_salarystandard", std.stdId));
        // ref builds an unsaved object holding only an id, used here for grade and rank.
        entry.set("grade", ref("hcdm_salarygradeentrytodb", std.gradeIds[0]));
        entry.set("rank", ref("hcdm_rankgradeentrytodb", std.rankIds[1]));
        entry.set("coefficient", coefficient);
        entry.set("currency", load("bd_currency", std.currencyId));
        entry.set("calctype", "3");
        entry.set("excesscontrol", "1");
        // salargrel is a JSON map from a grade id to a list of rank ids. Here both ranks are
        // listed, so this row's rank, rankIds[1], is inside it.
        entry.set("salargrel", "{\"" + std.gradeIds[0] + "\":[" + std.rankIds[0] + "," + std.rankIds[1] + "]}");
        entry.set("presalary", new BigDecimal("1800"));
        List<DynamicObject> persons = Collections.singletonList(person);
        long cfgId = AdjApprFixture.fieldCfg("2", AdjApprFixture.gridField("amount", "3", 0, false, false),
            AdjApprFixture.gridField("actualamount", "4", 0, false, false),
            AdjApprFixture.gridField("actualrange", "4", 0, false, false),
            AdjApprFixture.gridField("salarypercent", "4", 0, false, false),
            AdjApprFixture.gridField("salaryseeprate", "4", 0, false, false),
            AdjApprFixture.gridField("overstandardtype", "4", 0, false, false));
        EntityDataModel model = AdjApprFixture.gridModel(AdjApprFixture.bill("A-2", AdjApprFixture.reason("2")), cfgId);
        // Field names come from the adjapprdetailentry entity of the grid model and are passed to
        // every helper call below.
        Set<String> fields = DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(
            model.getDataEntityType().getAllEntities().get("adjapprdetailentry")).keySet();

        // The steps run in this order: standard amount, final amount, actual raise or ratio,
        // salary percent and see rate, then over-standard type. The same amounts list feeds both
        // the standard-amount step and the percent step.
        List<StdAmountAndSalaryCountQueryResult> amounts = AdjPersonPackageHelper.getStdAmountQueryResult(persons);
        AdjPersonPackageHelper.setStdAmountRelationInfo(persons, amounts, fields, CalcSceneType.CHANGE_CALTYPE);
        AdjPersonPackageHelper.setFinalAmountRelationInfo(persons, fields, 0L, null, CalcSceneType.CHANGE_CALTYPE);
        AdjPersonPackageHelper.setActualAmountOrRatioWithAmount(persons, fields, "2", 0L, null);
        AdjPersonPackageHelper.setSalaryPercentAndSeepRateInfo(persons, amounts, fields, 0L, null,
            CalcSceneType.CHANGE_CALTYPE);
        AdjPersonPackageHelper.setOverStandardType(persons, fields, "2", 0L, null);

        // The expected numbers fit this arithmetic: stdamount 2000 × coefficient 1.1 = 2200 for
        // amountlogic and amount. Then 2200 − presalary 1800 = 400, and 400 / 1800 × 100 ≈ 22.22.
        // The standard's interval is 1000 to 3000.
        assertAmount("2000", entry.getBigDecimal("stdamount"));
        assertAmount("2200", entry.getBigDecimal("amountlogic"));
        assertAmount("2200", entry.getBigDecimal("amount"));
        assertAmount("400", entry.getBigDecimal("actualamount"));
        assertAmount("22.22", entry.getBigDecimal("actualrange").setScale(2, RoundingMode.HALF_UP));
        assertAmount("1000", entry.getBigDecimal("intervalmin"));
        assertAmount("3000", entry.getBigDecimal("intervalmax"));
        assertAmount("1", entry.getBigDecimal("salarypercent"));
        assertAmount("0.5", entry.getBigDecimal("salaryseeprate"));
        // The row's rank is listed in salargrel, and the type is "0".
        assertEquals("0", entry.getString("overstandardtype"));

        // Narrowing salargrel to rankIds[0] leaves the row's rank out of it, and the type becomes
        // "2".
        entry.set("salargrel", "{\"" + std.gradeIds[0] + "\":[" + std.rankIds[0] + "]}");
        AdjPersonPackageHelper.setOverStandardType(persons, fields, "2", 0L, null);
        assertEquals("2", entry.getString("overstandardtype"));
        // With excesscontrol and the previous type both cleared, the method leaves
        // overstandardtype null.
        entry.set("excesscontrol", null);
        entry.set("overstandardtype", null);
        AdjPersonPackageHelper.setOverStandardType(persons, fields, "2", 0L, null);
        assertNull(entry.getString("overstandardtype"));
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 2000 and 2000.00 count as equal.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " vs " + actual);
    }

    private static DynamicObject load(String entity, long id) {
        return new SWCDataServiceHelper(entity).queryOne(id);
    }

    private static DynamicObject ref(String entity, long id) {
        DynamicObject obj = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        obj.set("id", id);
        return obj;
    }

    /**
     * Saves a scheme version that is current or not as asked. It is enabled, in status C, valid
     * from 2020-01-01 to 2999-12-31, and has one row per item tied to the standard's boid. A boId
     * of 0 makes the scheme its own boid once the first save has assigned its key; otherwise it
     * joins the given boid.
     */
    private static DynamicObject scmRow(boolean current, long boId, DynamicObject structure, long stdBoId,
        DynamicObject... items) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        DynamicObject scm = helper.generateEmptyDynamicObject();
        scm.set("number", "SCM");
        scm.set("status", "C");
        scm.set("enable", "1");
        scm.set("datastatus", "1");
        scm.set("iscurrentversion", current);
        scm.set("bsed", AdjApprFixture.date("2020-01-01"));
        scm.set("bsled", AdjApprFixture.date("2999-12-31"));
        for (DynamicObject item : items) {
            DynamicObject row = scm.getDynamicObjectCollection("entryentity").addNew();
            row.set("salstructurent", structure);
            row.set("standarditem", item);
            row.set("salarystandard", stdBoId);
            row.set("ismatchgraderank", "1");
            row.set("matchstrategy", "1");
        }
        helper.saveOne(scm);
        scm.set("boid", boId == 0L ? scm.getPkValue() : boId);
        helper.saveOne(scm);
        return scm;
    }

    @AfterEach
    void unregister() {
        // Removes every registered contrast plug-in after each test, so the one registered below
        // does not reach the tests that follow.
        HRPlugInProxyFactory.unregisterAll(IHcdmContrastPropExtPlugin.class);
    }

    @Test
    void givesEachPersonItsOwnMultiSelectContrastValuesOnce() {
        StdTableStore std = StdTableStore.seed();
        // Job grade records with the fixed ids StdTableStore.V1 and V2; the plug-in below returns
        // these ids as contrast values.
        AdjApprFixture.save("hbjm_jobgradehr", "id", StdTableStore.V1, "number", "V1", "name", "V1");
        AdjApprFixture.save("hbjm_jobgradehr", "id", StdTableStore.V2, "number", "V2", "name", "V2");
        DynamicObject jobGrades = AdjApprFixture.gridField("jobgrades", "1", 0, false, false);
        // Binds the jobgrades grid field to the seeded standard's contrast property.
        jobGrades.set("contrastpropconf", std.propId);
        new SWCDataServiceHelper("hcdm_adjdetailfield").saveOne(jobGrades);
        DynamicObject x = load("hsbs_standarditem", std.itemX);
        DynamicObject y = load("hsbs_standarditem", std.itemY);
        DynamicObject structure = AdjApprFixture.save("hcdm_salaystructure", "number", "S", "name", "S");
        // A current scheme version whose sourcevid is a non-current version sharing its boid. Both
        // versions hold items x and y.
        DynamicObject scm = scmRow(true, 0L, structure, std.boId, x, y);
        scm.set("sourcevid", scmRow(false, scm.getLong("id"), structure, std.boId, x, y).getPkValue());
        new SWCDataServiceHelper("hcdm_stdscm").saveOne(scm);
        Map<Long, Long> gradeOfFile = new HashMap<>();
        List<Object> fileIds = new ArrayList<>();
        // One file per job grade. gradeOfFile records which grade each file's plug-in value holds.
        for (long grade : new long[] {StdTableStore.V1, StdTableStore.V2}) {
            DynamicObject file = file("G" + grade, scm, structure, "N" + grade);
            gradeOfFile.put(file.getLong("id"), grade);
            fileIds.add(file.getPkValue());
        }
        // For each file id in the event, the plug-in puts a map from the contrast property to a
        // list. The list holds that file's grade, or is empty for an unknown file. The plug-in
        // reads gradeOfFile at call time, so clearing the map later changes what it returns.
        HRPlugInProxyFactory.register(IHcdmContrastPropExtPlugin.class, new IHcdmContrastPropExtPlugin() {
            @Override
            public void loadContrastPropValue(ContrastPropLoadEvent event) {
                for (Long fileId : event.getAdjFileIdList()) {
                    Map<Long, Object> values = new HashMap<>();
                    values.put(std.propId, gradeOfFile.containsKey(fileId)
                        ? new ArrayList<>(Collections.singletonList(gradeOfFile.get(fileId))) : new ArrayList<>());
                    event.getPropValues().put(fileId, values);
                }
            }
        });
        DynamicObject bill = AdjApprFixture.bill("A-3", AdjApprFixture.reason("2"));
        bill.set("effectivedate", AdjApprFixture.date("2024-03-01"));
        bill.getDynamicObjectCollection("stditem").addNew().set("fbasedataid", x);
        bill.getDynamicObjectCollection("stditem").addNew().set("fbasedataid", y);
        new SWCDataServiceHelper("hcdm_adjapprbill").saveOne(bill);
        EntityDataModel model = AdjApprFixture.gridModel(bill, AdjApprFixture.fieldCfg("2",
            AdjApprFixture.gridField("adjfile", "1", 0, false, false), jobGrades,
            AdjApprFixture.gridField("standarditem", "2", 0, false, false)));

        List<DynamicObject> persons = AdjPersonPackageHelper.setDecAdjApprEntryInfo(fileIds,
            new ArrayList<FileBeanForAddPerson>(), model.getDataEntity(), AdjPersonPackageHelper.getBillType(model), null);

        // Each person has rows for both x and y, yet its jobgrades holds its own grade exactly
        // once, not one copy per row.
        assertEquals(2, persons.size());
        for (DynamicObject person : persons) {
            assertEquals(2, person.getDynamicObjectCollection("entryentity").size());
            List<Long> grades = new ArrayList<>();
            for (DynamicObject row : person.getDynamicObjectCollection("jobgrades")) {
                grades.add(row.getLong("fbasedataid.id"));
            }
            assertEquals(Collections.singletonList(gradeOfFile.get(person.getLong("adjfile.id"))), grades);
        }

        // An empty contrast value leaves the multi-select field empty.
        gradeOfFile.clear();
        // Rerun after clearing gradeOfFile: every file now gets an empty list.
        persons = AdjPersonPackageHelper.setDecAdjApprEntryInfo(fileIds,
            new ArrayList<FileBeanForAddPerson>(), model.getDataEntity(), AdjPersonPackageHelper.getBillType(model), null);
        assertEquals(0, persons.get(0).getDynamicObjectCollection("jobgrades").size());
    }

    @Test
    void opensTheAddPersonProgressDialogAndSizesBatchesByItemCount() {
        RecordingFormView bill = new RecordingFormView("hcdm_adjapprbill");
        Map<String, Object> params = new HashMap<>();
        // The params carry a map under ADD_ADJ_PERSON_BEAN, and the dialog receives it serialized
        // as JSON.
        params.put(AdjPersonPackageHelper.ADD_ADJ_PERSON_BEAN, Collections.singletonMap("billId", 7L));

        AdjPersonPackageHelper.showProgressForm(bill, params);

        // RecordingFormView records each form it is asked to show, so the first one can be
        // inspected.
        FormShowParameter shown = bill.getShownForms().get(0);
        assertEquals("hcdm_addadjprogress", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("callbackid_close_adjpro", shown.getCloseCallBack().getActionId());
        assertEquals("{\"billId\":7}", shown.getCustomParam(AdjPersonPackageHelper.ADD_ADJ_PERSON_BEAN));
        // Batch sizes fall as the item count grows: 1 item gives 1000, 3 give 500, 4 give 200 and
        // 101 give 1.
        assertEquals(Arrays.asList(1000, 500, 200, 1), Arrays.asList(AdjPersonPackageHelper.calBatchSize(1),
            AdjPersonPackageHelper.calBatchSize(3), AdjPersonPackageHelper.calBatchSize(4),
            AdjPersonPackageHelper.calBatchSize(101)));
    }

    /**
     * A match result with the given grade, rank and flag, matching strategy "2", and a range map
     * from grade 11 to rank 21.
     */
    private static SalaryStdMatchResultNew match(Long grade, Long rank, String matchGradeRank) {
        SalaryStdMatchResultNew result = new SalaryStdMatchResultNew();
        result.setGradeId(grade);
        result.setRankId(rank);
        result.setIsMatchGradeRank(matchGradeRank);
        result.setMatchStrategy("2");
        result.setRangeData(Collections.singletonMap(11L, Collections.singletonList(21L)));
        return result;
    }

    @Test
    void setsMatchedGradeAndRankAndClearsThemWhereTheStandardDoesNotMatchThem() {
        DynamicObject itemX = AdjApprFixture.item("X");
        DynamicObject itemY = AdjApprFixture.item("Y");
        DynamicObject adjFile = AdjApprFixture.adjFile("F9")[0];
        DynamicObject person = new SWCDataServiceHelper("hcdm_adjapprperson").generateEmptyDynamicObject();
        person.set("adjfile", adjFile);
        DynamicObject x = person.getDynamicObjectCollection("entryentity").addNew();
        x.set("standarditem", itemX);
        DynamicObject y = person.getDynamicObjectCollection("entryentity").addNew();
        y.set("standarditem", itemY);
        y.set("salarypercent", new BigDecimal("0.5"));
        Map<Long, SalaryStdMatchResultNew> byItem = new HashMap<>();
        byItem.put(itemX.getLong("id"), match(11L, 21L, "1"));
        // Item y's result has no grade or rank and flag "0".
        byItem.put(itemY.getLong("id"), match(null, null, "0"));
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matched = Collections.singletonMap(adjFile.getLong("id"), byItem);
        List<DynamicObject> persons = Collections.singletonList(person);
        DynamicObject bill = AdjApprFixture.bill("A-4", AdjApprFixture.reason("2"));
        bill.set("caltype", "3");
        new SWCDataServiceHelper("hcdm_adjapprbill").saveOne(bill);
        EntityDataModel model = AdjApprFixture.gridModel(bill, AdjApprFixture.fieldCfg("2",
            AdjApprFixture.gridField("standarditem", "2", 0, false, false),
            AdjApprFixture.gridField("grade", "2", 0, false, false), AdjApprFixture.gridField("rank", "2", 0, false, false),
            AdjApprFixture.gridField("salarypercent", "4", 0, false, false)));
        Set<String> fields = DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(
            model.getDataEntityType().getAllEntities().get("adjapprdetailentry")).keySet();

        // Copies each match result onto the row found by file id and item id. Row x gets grade 11,
        // rank 21, flag "1" and strategy "2".
        AdjPersonPackageHelper.setGradeAndRankRelationInfo(matched, persons, fields, "2", model,
            CalcSceneType.CHANGE_CALTYPE);

        assertEquals(11L, x.getLong("grade.id"));
        assertEquals(21L, x.getLong("rank.id"));
        assertEquals("1", x.getString("ismatchgraderank"));
        assertEquals("2", x.getString("matchstrategy"));

        // A grade is put on y by hand. y's result has flag "0", and the next call is expected to
        // clear y's grade and salarypercent while x keeps grade 11.
        y.set("grade", 11L);
        AdjPersonPackageHelper.setGradeAndRankByStdScmMatchStrategy(matched, persons, fields,
            CalcSceneType.CHANGE_CALTYPE);

        assertEquals(11L, x.getLong("grade.id"));
        assertNull(y.getDynamicObject("grade"));
        assertNull(y.getBigDecimal("salarypercent"));
    }
}
