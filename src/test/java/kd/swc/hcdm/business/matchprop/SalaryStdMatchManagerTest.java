/*
 * Drives the standard-table matching entry points of AdjApprovalApplicationService: by adjustment
 * file, by free dependent-employee values, by a given table id, and for a candidate bill. A
 * StdTableStore fixture supplies the table, items, property and grade/rank ids. seed() builds,
 * once for the class, a scheme whose single entry binds structure, itemX, that table and a
 * coefficient table, plus a file pointing at that scheme. itemY is not in the scheme, so matching
 * it reports ITEM_NOTEXIST_INSCM. One test rewrites the table's range and restores it in finally,
 * since every test shares the seeded data.
 */
package kd.swc.hcdm.business.matchprop;

import static kd.swc.hcdm.business.salarystandard.StdTableStore.BSED;
import static kd.swc.hcdm.business.salarystandard.StdTableStore.BSLED;
import static kd.swc.hcdm.business.salarystandard.StdTableStore.V1;
import static kd.swc.hcdm.business.salarystandard.StdTableStore.V2;
import static kd.swc.hcdm.business.salarystandard.StdTableStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandard.StdTableStore;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class SalaryStdMatchManagerTest {

    private static StdTableStore s;
    private static long structure;
    private static long scmBo;
    private static long division;
    private static long coefficient;
    private static long file;
    private final AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);

    /**
     * Static and run once, so all tests read the same ids.
     */
    @BeforeAll
    static void seed() {
        s = StdTableStore.seed();
        structure = save("hcdm_salaystructure", "number", "T", "name", "体系", "status", "C", "enable", "1");
        division = save("bd_admindivision", "number", "D", "name", "区划");
        // The workplace is saved with the division's id. The id stored as the relation's workplace
        // therefore also names the division the coefficient row is keyed on.
        save("hbss_workplace", "id", division, "number", "D", "name", "工作地");
        long coefficientTab = save("hcdm_coefficienttab", "number", "CT", "name", "系数表", "dimension", "1", "status", "C", "enable", "1");
        // A version row (iscurrentversion false, BSED to BSLED); its id is what the tests expect
        // as getCoefficientVid.
        coefficient = save("hcdm_coefficient", "coefficienttab", coefficientTab, "admindivision", division, "coefficientvalue",
                new BigDecimal("1.1"), "status", "C", "enable", "1", "iscurrentversion", false, "datastatus", "1", "bsed", BSED, "bsled", BSLED);
        // The scheme's business object, which the file refers to. The version built below points
        // at it through boid and holds the entry.
        scmBo = save("hcdm_stdscm", "number", "S", "name", "方案", "status", "C", "enable", "1", "iscurrentversion", true, "datastatus", "1");
        SWCDataServiceHelper scmHelper = new SWCDataServiceHelper("hcdm_stdscm");
        DynamicObject scm = scmHelper.generateEmptyDynamicObject();
        scm.set("number", "S");
        scm.set("status", "C");
        scm.set("enable", "1");
        scm.set("boid", scmBo);
        scm.set("iscurrentversion", false);
        scm.set("datastatus", "1");
        scm.set("bsed", BSED);
        scm.set("bsled", BSLED);
        // The only entry; its matchstrategy "1" is what the first test reads back.
        DynamicObject row = scm.getDynamicObjectCollection("entryentity").addNew();
        row.set("salstructurent", structure);
        row.set("standarditem", s.itemX);
        row.set("salarystandard", s.boId);
        row.set("coefficienttabent", coefficientTab);
        row.set("matchstrategy", "1");
        row.set("ismatchgraderank", "1");
        row.set("excesscontrol", "1");
        scmHelper.saveOne(scm);
        long relation = save("hrpi_empposorgrel", "workplace", division);
        // The file ties together the scheme, the structure and the relation whose workplace yields
        // the division.
        file = save("hcdm_adjfileinfo", "number", "F", "stdscm", scmBo, "salaystructure", structure, "empposorgrel", relation,
                "status", "C", "enable", "1");
    }

    /**
     * One request per item. s.propId carries a single value: V1 or V2, or 999 for a value with no
     * match.
     */
    private static MatchStdTableWithAdjFileParam fileParam(long item, long value) {
        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
        param.setAdjFileId(file);
        param.setStdItemId(item);
        param.setPersonPropValue(Collections.singletonMap(s.propId, Collections.singletonList(value)));
        return param;
    }

    /**
     * itemX with V1 resolves to table version s.stdId, the coefficient version, grade 0 with ranks
     * 0 to 2, and rankIds[2] as the rank. itemY is reported as not in the scheme.
     */
    @Test
    void matchesTheStandardOfAnAdjustmentFile() {
        Map<Long, SalaryStdMatchResultNew> results = service.batchMatchStdTable(Arrays.asList(fileParam(s.itemX, V1),
                fileParam(s.itemY, V1))).get(file);

        SalaryStdMatchResultNew x = results.get(s.itemX);
        assertEquals(s.stdId, x.getStdTableVid());
        assertEquals(coefficient, x.getCoefficientVid());
        assertEquals("1", x.getMatchStrategy());
        assertEquals(Collections.singletonMap(s.gradeIds[0], Arrays.asList(s.rankIds[0], s.rankIds[1], s.rankIds[2])), x.getRangeData());
        assertEquals(s.gradeIds[0], x.getGradeId());
        assertEquals(s.rankIds[2], x.getRankId());
        assertEquals(StdTabNotFoundType.ITEM_NOTEXIST_INSCM, results.get(s.itemY).getStdTableNotFoundType());
        // Two requests for the same file and item with different property values are refused with
        // KDBizException.
        assertThrows(KDBizException.class, () -> service.batchMatchStdTable(Arrays.asList(fileParam(s.itemX, V1), fileParam(s.itemX, V2))));
    }

    /**
     * Without a file, scheme, structure, item and division are passed directly. V2 yields grade
     * 1's ranks and the unionId is echoed back. Clearing the property values makes the same call
     * throw.
     */
    @Test
    void matchesByFreePropertyValues() {
        StdMatchParamWithDepEmp param = new StdMatchParamWithDepEmp();
        param.setUnionId("u");
        param.setStdScmId(scmBo);
        param.setSalayStructureId(structure);
        param.setStandardItemId(s.itemX);
        param.setAdminDivisionId(division);
        param.setPersonPropValue(Collections.singletonMap(s.propId, Collections.singletonList(V2)));

        List<SalaryStdMatchResultNew> results = service.batchMatchStdTableWithDepEmp(Collections.singletonList(param));

        assertEquals(1, results.size());
        assertEquals("u", results.get(0).getUnionId());
        assertEquals(Collections.singletonMap(s.gradeIds[1], Arrays.asList(s.rankIds[0], s.rankIds[1], s.rankIds[2])),
                results.get(0).getRangeData());
        assertEquals(coefficient, results.get(0).getCoefficientVid());
        param.setPersonPropValue(null);
        assertThrows(KDBizException.class, () -> service.batchMatchStdTableWithDepEmp(Collections.singletonList(param)));
    }

    @Test
    void matchesTheRangeOfAGivenTable() {
        SimpleStdRangeMatchParam byBo = new SimpleStdRangeMatchParam();
        byBo.setUnionId("bo");
        byBo.setStdTableId(s.boId);
        byBo.setPropInfo(Collections.singletonMap(s.propId, Collections.singletonList(V1)));
        SimpleStdRangeMatchParam noProps = new SimpleStdRangeMatchParam();
        noProps.setUnionId("none");
        noProps.setStdTableId(s.boId);

        // A request without property info yields no entry, so only "bo" is in the map. The
        // business object id resolves to the version s.stdId.
        Map<String, SimpleStdRangeMatchResult> results = service.matchRangeWithStdTableId(Arrays.asList(byBo, noProps));

        assertEquals(1, results.size());
        assertEquals(s.stdId, results.get("bo").getStdTableVid());
        assertEquals(Collections.singletonMap(s.gradeIds[0], Arrays.asList(s.rankIds[0], s.rankIds[1], s.rankIds[2])),
                results.get("bo").getRangeData());
    }

    /**
     * The range on the table's first contrastsumdata row decides the grade: with gradeNum 2 and
     * rankNum 3, rangeCode 0-2 gives grade 0 and 3-5 gives grade 1. RequestContext.set(null)
     * starts a new request so the edited table is seen. The finally block restores 0-2 and resets
     * the context again for the tests that follow.
     */
    @Test
    void aNewRequestSeesTheStandardAsItIsNow() {
        assertEquals(s.gradeIds[0], service.batchMatchStdTable(Collections.singletonList(fileParam(s.itemX, V1))).get(file)
                .get(s.itemX).getGradeId());
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        DynamicObject std = helper.queryOne(s.stdId);
        std.getDynamicObjectCollection("contrastsumdata").get(0).set("graderankrange",
                "{\"gradeNum\":2,\"rankNum\":3,\"rangeCode\":\"3-5\"}");
        helper.saveOne(std);
        RequestContext.set(null);
        try {
            assertEquals(s.gradeIds[1], service.batchMatchStdTable(Collections.singletonList(fileParam(s.itemX, V1))).get(file)
                    .get(s.itemX).getGradeId());
        } finally {
            std.getDynamicObjectCollection("contrastsumdata").get(0).set("graderankrange",
                    "{\"gradeNum\":2,\"rankNum\":3,\"rangeCode\":\"0-2\"}");
            helper.saveOne(std);
            RequestContext.set(null);
        }
    }

    @Test
    void unmatchedPropertyLeavesNoRange() {
        // 999 matches no property row. The table is still found, but no grade is set, and the
        // range may be null or empty.
        SalaryStdMatchResultNew x = service.batchMatchStdTable(Collections.singletonList(fileParam(s.itemX, 999L))).get(file).get(s.itemX);
        assertEquals(s.stdId, x.getStdTableVid());
        assertTrue(x.getRangeData() == null || x.getRangeData().isEmpty());
        assertNull(x.getGradeId());
    }

    /**
     * For a candidate, the property comes from the bill's person row: jobgrade V2 and baselocation
     * as the division. Results are keyed by candidate id 77, then by item. A scheme id of 0 makes
     * the call throw.
     */
    @Test
    void matchesForACandidateFromTheBillsPersonRow() {
        // A job grade whose id equals V2, so the person row's jobgrade reference resolves.
        save("hbjm_jobgradehr", "id", V2, "number", "JG2", "name", "职等二");
        DynamicObject bill = new SWCDataServiceHelper("hcdm_candsetsalappl").generateEmptyDynamicObject();
        DynamicObject person = bill.getDynamicObjectCollection("candsetsalperson").addNew();
        person.set("jobgrade", V2);
        person.set("baselocation", division);

        Map<Long, SalaryStdMatchResultNew> results = service.batchMatchStdTableForCandidate(Arrays.asList(
                new MatchStdTableForCandidateParam(77L, bill, structure, scmBo, s.itemX, null),
                new MatchStdTableForCandidateParam(77L, bill, structure, scmBo, s.itemY, null))).get(77L);

        assertEquals(s.stdId, results.get(s.itemX).getStdTableVid());
        assertEquals(coefficient, results.get(s.itemX).getCoefficientVid());
        assertEquals(s.gradeIds[1], results.get(s.itemX).getGradeId());
        assertEquals(s.rankIds[2], results.get(s.itemX).getRankId());
        assertEquals(StdTabNotFoundType.ITEM_NOTEXIST_INSCM, results.get(s.itemY).getStdTableNotFoundType());
        assertThrows(KDBizException.class, () -> service.batchMatchStdTableForCandidate(Collections.singletonList(
                new MatchStdTableForCandidateParam(77L, bill, structure, 0L, s.itemX, null))));
    }
}
