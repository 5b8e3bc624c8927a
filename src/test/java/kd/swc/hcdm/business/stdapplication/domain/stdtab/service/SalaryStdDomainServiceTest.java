/*
 * Tests for the salary-standard application service and the domain service it exposes, run against
 * tables saved through StdTableStore. One shared table and one coefficient record with value 1.1
 * are seeded once for the class; tests that need other cell data seed their own tables through
 * table(). Cell data is a JSON string keyed by grade and rank, and each cell may hold an amount
 * "n" and a count "s". The shared table's item X holds 1000, 2000 and 3000 in grade 1 and 2500,
 * 3500 and 4500 in grade 2. The tests cover amount and count lookup, matching grade and rank from
 * an amount, matching by contrast property, over-standard classification, range names and grade
 * windows.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdtab.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.salarystandard.StdTableStore;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;

class SalaryStdDomainServiceTest {

    /**
     * Shared by all tests and never modified after seeding, so its ids and cells can be used as
     * fixed expectations.
     */
    private static StdTableStore s;
    /**
     * Id of the saved coefficient record, which is passed as the coefficient vid to scale
     * looked-up values by 1.1.
     */
    private static long coefficient;
    private final SalaryStdApplicationService app = DomainFactory.getInstance(SalaryStdApplicationService.class);

    @BeforeAll
    static void seed() {
        s = StdTableStore.seed();
        coefficient = StdTableStore.save("hcdm_coefficient", "coefficientvalue", new BigDecimal("1.1"), "status", "C", "enable", "1");
    }

    /**
     * Grade 2 cells with amounts 2500, 3500 and 4500 and counts 25, 35 and 45; it ends with the
     * closing brace, so it must be appended to an opened object prefix.
     */
    private static final String G2_CELLS = "\"2&1\":{\"n\":\"2500\",\"s\":\"25\"},\"2&2\":{\"n\":\"3500\",\"s\":\"35\"},\"2&3\":{\"n\":\"4500\",\"s\":\"45\"}}";
    /**
     * Grade 1 has counts 10, 20 and 30 but no amounts, which lets tests check matching around
     * cells that lack a value.
     */
    private static final String G1_COUNTS_ONLY = "{\"1&1\":{\"s\":\"10\"},\"1&2\":{\"s\":\"20\"},\"1&3\":{\"s\":\"30\"}," + G2_CELLS;

    /** A fresh table whose item X cells are {@code cells}, saved with {@code enable}. */
    private static StdTableStore table(String cells, String enable) {
        StdTableStore t = StdTableStore.seed();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        DynamicObject std = helper.queryOne(t.stdId);
        // Replaces the cell JSON of the first data row, which the tests treat as item X, before
        // saving the enable flag together with it.
        std.getDynamicObjectCollection("salarystddata_a").get(0).set("stddata", cells);
        std.set("enable", enable);
        helper.saveOne(std);
        return t;
    }

    /**
     * Every amount parameter targets the shared table and item X; passing null grade or rank lets
     * tests check which requests are dropped.
     */
    private static StdAmountQueryParam amountParam(String unionId, Long gradeId, Long rankId, Long coefficientVid) {
        StdAmountQueryParam param = new StdAmountQueryParam();
        param.setUnionId(unionId);
        param.setStdTabId(s.stdId);
        param.setItemId(s.itemX);
        param.setGradeId(gradeId);
        param.setRankId(rankId);
        param.setCoefficientVid(coefficientVid);
        return param;
    }

    /**
     * Compares with compareTo rather than equals so that scale is ignored, for example 2200
     * matches 2200.00.
     */
    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " vs " + actual);
    }

    @Test
    void queriesGradeBoundsAndRankAmountWithCoefficient() {
        // u3 has no grade and u4 has a null rank, so only u1 and u2 come back; u2's rank of 0 is
        // accepted.
        List<StdAmountAndSalaryCountQueryResult> results = app.queryAmountAndSalaryCount(new ArrayList<>(Arrays.asList(
                amountParam("u1", s.gradeIds[0], s.rankIds[1], coefficient),
                amountParam("u2", s.gradeIds[1], 0L, null),
                amountParam("u3", null, s.rankIds[1], null),
                amountParam("u4", s.gradeIds[0], null, null))));

        // Sorted because the service does not promise any result order.
        assertEquals(Arrays.asList("u1", "u2"), results.stream().map(StdAmountAndSalaryCountQueryResult::getUnionId)
                .sorted().collect(Collectors.toList()));
        StdAmountAndSalaryCountQueryResult u1 = results.stream().filter(r -> "u1".equals(r.getUnionId())).findFirst().get();
        // Coefficient 1.1 scales every value of grade 1, rank 2: min 1000 becomes 1100, max 3000
        // becomes 3300, amount 2000 becomes 2200 and count 20 becomes 22.
        assertAmount("1100", u1.getGradeMinAmount());
        assertAmount("3300", u1.getGradeMaxAmount());
        assertAmount("2200", u1.getAmount());
        assertAmount("22", u1.getSalaryCount());
        assertEquals(s.currencyId, u1.getCurrency());
        StdAmountAndSalaryCountQueryResult u2 = results.stream().filter(r -> "u2".equals(r.getUnionId())).findFirst().get();
        // Without a coefficient u2 returns unscaled grade 2 values: amount 2500, the first grade 2
        // cell, and grade max 4500.
        assertAmount("2500", u2.getAmount());
        assertAmount("4500", u2.getGradeMaxAmount());
    }

    @Test
    void flagsItemsUsingRanks() {
        Map<Long, List<Long>> request = new HashMap<>();
        // 12345 is not an item of the table; the size check shows such ids get no flag rather than
        // false.
        request.put(s.stdId, Arrays.asList(s.itemX, s.itemY, 12345L));
        Map<Long, Boolean> flags = app.getSalaryItemUseRankFlag(request).get(s.stdId);
        assertEquals(Boolean.TRUE, flags.get(s.itemX));
        assertEquals(Boolean.FALSE, flags.get(s.itemY));
        assertEquals(2, flags.size());
    }

    /**
     * The strategy is passed as the code string the service expects; the tests below only pin down
     * the grade and rank each code produces.
     */
    private static SalaryCountAmountMatchParam matchParam(String unionId, String amount, String strategy) {
        SalaryCountAmountMatchParam param = new SalaryCountAmountMatchParam();
        param.setUnionId(unionId);
        param.setStdTableId(s.stdId);
        param.setItemId(s.itemX);
        param.setAmount(new BigDecimal(amount));
        param.setMatchStrategy(strategy);
        return param;
    }

    @Test
    void matchesGradeAndRankByAmountWithStrategy() {
        // 2700 lies between 2000 and 3000 in grade 1 and between 2500 and 3500 in grade 2, so both
        // grades appear in the position info. Strategy "1" picks G2 R2, strategy "3" picks G1 R2,
        // and strategy "2" leaves the grade null.
        List<SalaryCountAmountMatchResult> results = app.matchTableRangeBySalaryCountOrAmount(new ArrayList<>(Arrays.asList(
                matchParam("high", "2700", "1"), matchParam("low", "2700", "3"), matchParam("none", "2700", "2"))));

        assertEquals(3, results.size());
        SalaryCountAmountMatchResult high = results.get(0);
        assertEquals(2, high.getPositionInfo().size());
        assertEquals(s.gradeIds[1], high.getGradeId());
        assertEquals(s.rankIds[1], high.getRankId());
        assertAmount("2500", high.getGradeIntervalInfo().get(s.gradeIds[1]).get("gradeMin"));
        SalaryCountAmountMatchResult low = results.get(1);
        assertEquals(s.gradeIds[0], low.getGradeId());
        assertEquals(s.rankIds[1], low.getRankId());
        assertNull(results.get(2).getGradeId());

        // the grade/rank limit of one parameter does not narrow the data of the next
        SalaryCountAmountMatchParam inG1 = matchParam("g1", "2700", "1");
        inG1.setGradeRankInfo(Collections.singletonMap(s.gradeIds[0], Arrays.asList(s.rankIds[0], s.rankIds[1], s.rankIds[2])));
        SalaryCountAmountMatchParam inG2 = matchParam("g2", "2700", "1");
        inG2.setGradeRankInfo(Collections.singletonMap(s.gradeIds[1], Arrays.asList(s.rankIds[0], s.rankIds[1], s.rankIds[2])));
        // Both parameters match in one call; g2 still sees only grade 2 and picks R2 (3500), which
        // shows that g1's restriction to grade 1 is not carried over.
        List<SalaryCountAmountMatchResult> limited = app.matchTableRangeBySalaryCountOrAmount(new ArrayList<>(Arrays.asList(inG1, inG2)));
        SalaryCountAmountMatchResult g2 = limited.stream().filter(r -> "g2".equals(r.getUnionId())).findFirst().get();
        assertEquals(Collections.singleton(s.gradeIds[1]), g2.getPositionInfo().keySet());
        assertEquals(s.rankIds[1], g2.getRankId());
    }

    @Test
    void amountAboveTheTableLeavesOnlyOpenEndedPositions() {
        // 9000 is above the top cell of 4500, so every position pair has a 0 at one end and no
        // grade is chosen, whichever strategy is used.
        List<SalaryCountAmountMatchResult> results = app.matchTableRangeBySalaryCountOrAmount(new ArrayList<>(Arrays.asList(
                matchParam("above", "9000", "1"), matchParam("low", "9000", "3"))));
        for (SalaryCountAmountMatchResult result : results) {
            assertNull(result.getGradeId());
            assertTrue(result.getPositionInfo().values().stream().flatMap(List::stream)
                    .allMatch(pair -> pair.getKey() == 0L || pair.getValue() == 0L));
        }
    }

    private static SalaryCountAmountMatchResult byUnionId(List<SalaryCountAmountMatchResult> results, String unionId) {
        return results.stream().filter(r -> unionId.equals(r.getUnionId())).findFirst().get();
    }

    @Test
    void matchesAroundCellsWithoutValuesAndSkipsTablesNotInUse() {
        // t has only counts in grade 1, g2Only has no grade 1 cells at all, and disabled is saved
        // with enable "0".
        StdTableStore t = table(G1_COUNTS_ONLY, "1");
        StdTableStore g2Only = table("{" + G2_CELLS, "1");
        StdTableStore disabled = table(G1_COUNTS_ONLY, "0");
        SalaryCountAmountMatchParam byCount = matchParam("count", "1", "1");
        byCount.setAmount(null);
        byCount.setSalaryCount(new BigDecimal("30"));
        List<SalaryCountAmountMatchParam> params = new ArrayList<>(Arrays.asList(matchParam("amount", "3000", "1"), byCount,
                matchParam("g2only", "3000", "1"), matchParam("disabled", "3000", "1"), matchParam("missing", "3000", "1")));
        // Parallel arrays redirect each parameter to its table and item in turn; 987654321 is an
        // id with no table behind it.
        long[] tables = {t.stdId, t.stdId, g2Only.stdId, disabled.stdId, 987654321L};
        long[] items = {t.itemX, t.itemX, g2Only.itemX, disabled.itemX, t.itemX};
        for (int i = 0; i < tables.length; i++) {
            params.get(i).setStdTableId(tables[i]);
            params.get(i).setItemId(items[i]);
        }
        List<SalaryCountAmountMatchResult> results = app.matchTableRangeBySalaryCountOrAmount(params);

        // The disabled and missing tables produce no result, leaving three.
        assertEquals(3, results.size());
        // grade 1 has counts but no amounts: by amount only grade 2 holds 3000, by count grade 1 holds 30
        assertEquals(t.gradeIds[1], byUnionId(results, "amount").getGradeId());
        assertEquals(t.rankIds[1], byUnionId(results, "amount").getRankId());
        // Count 30 equals the G1 R3 count exactly, so the position collapses to the pair (R3, R3).
        assertEquals(Collections.singletonList(new Pair<>(t.rankIds[2], t.rankIds[2])).toString(),
                byUnionId(results, "count").getPositionInfo().get(t.gradeIds[0]).toString());
        // the lowest grade has no cells: the item has no lower bound
        Map<String, BigDecimal> itemInterval = byUnionId(results, "g2only").getItemIntervalInfo();
        assertNull(itemInterval.get("itemMin"));
        assertAmount("4500", itemInterval.get("itemMax"));

        SimpleMatchParam ofDisabled = simpleParam("d", StdTableStore.V1, "1500");
        ofDisabled.setStdTableId(disabled.stdId);
        ofDisabled.setItemId(disabled.itemX);
        // The single-match service also skips a disabled table, so only "a" gets a result.
        Map<String, StdSimpleMatchResult> simple = app.matchTableRange(new ArrayList<>(Arrays.asList(simpleParam("a", StdTableStore.V1, "1500"), ofDisabled)));
        assertEquals(Collections.singleton("a"), simple.keySet());
    }

    /**
     * Selects value on the shared contrast property; the test comments explain which property
     * values select which grade.
     */
    private static SimpleMatchParam simpleParam(String uniqueCode, long value, String amount) {
        SimpleMatchParam param = new SimpleMatchParam();
        param.setUniqueCode(uniqueCode);
        param.setStdTableId(s.stdId);
        param.setItemId(s.itemX);
        param.setPropInfo(Collections.singletonMap(s.propId, Collections.singletonList(value)));
        param.setAmount(new BigDecimal(amount));
        return param;
    }

    @Test
    void matchesRangeByContrastPropertyAndAmount() {
        // V1 with 1500 lands in grade 1 between R1 (1000) and R2 (2000); V2 with 2600 lands in
        // grade 2 between R1 (2500) and R2 (3500).
        Map<String, StdSimpleMatchResult> results = app.matchTableRange(new ArrayList<>(Arrays.asList(
                simpleParam("a", StdTableStore.V1, "1500"), simpleParam("c", StdTableStore.V2, "2600"))));

        StdSimpleMatchResult result = results.get("a");
        assertEquals(s.stdId, result.getStdTableId());
        // Entry 1 of the no-match map lists the property ids reported there; for "a" that is the
        // shared property.
        assertEquals(Collections.singletonList(s.propId), result.getNoMatchProp().get(1));
        assertEquals(Collections.singleton(s.gradeIds[0]), result.getPositionInfo().keySet());
        Pair<Long, Long> around = result.getPositionInfo().get(s.gradeIds[0]).get(0);
        assertEquals(Arrays.asList(s.rankIds[0], s.rankIds[1]), Arrays.asList(around.getKey(), around.getValue()));
        // each parameter is matched inside the range its own property values select
        assertEquals(Collections.singleton(s.gradeIds[1]), results.get("c").getPositionInfo().keySet());
        Pair<Long, Long> inG2 = results.get("c").getPositionInfo().get(s.gradeIds[1]).get(0);
        assertEquals(Arrays.asList(s.rankIds[0], s.rankIds[1]), Arrays.asList(inG2.getKey(), inG2.getValue()));

        // a parameter without property 1060 leaves the rows' 1060 condition for the parameters after it
        StdTableStore t = StdTableStore.seed();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        DynamicObject std = helper.queryOne(t.stdId);
        for (int row = 0; row < 2; row++) {
            DynamicObject contrastRow = std.getDynamicObjectCollection("contrastsumdata").get(row);
            // Both contrast rows now carry V1 and differ only on property 1060, with 7 for row 0
            // and 8 for row 1. Row 0 covers range 0-2 and row 1 covers 3-5 of a 2 by 3 grid.
            contrastRow.set("standardpropvalue", "{\"" + t.propId + "\":[\"" + StdTableStore.V1 + "\"],\"1060\":[\"" + (7 + row) + "\"]}");
            contrastRow.set("graderankrange", "{\"gradeNum\":2,\"rankNum\":3,\"rangeCode\":\"" + (row * 3) + "-" + (row * 3 + 2) + "\"}");
        }
        helper.saveOne(std);
        SimpleMatchParam withoutJob = simpleParam("a", StdTableStore.V1, "1600");
        SimpleMatchParam withJob = simpleParam("b", StdTableStore.V1, "1600");
        Map<Long, List<Long>> jobProps = new HashMap<>();
        jobProps.put(t.propId, Collections.singletonList(StdTableStore.V1));
        jobProps.put(1060L, Collections.singletonList(7L));
        withJob.setPropInfo(jobProps);
        withoutJob.setPropInfo(Collections.singletonMap(t.propId, Collections.singletonList(StdTableStore.V1)));
        // Both parameters are pointed at the freshly seeded table t instead of the shared one.
        for (SimpleMatchParam param : Arrays.asList(withoutJob, withJob)) {
            param.setStdTableId(t.stdId);
            param.setItemId(t.itemX);
        }
        StdSimpleMatchResult job = app.matchTableRange(new ArrayList<>(Arrays.asList(withoutJob, withJob))).get("b");
        // With 1060 set to 7, "b" selects row 0, so only grade 1 is matched; 1060 is still
        // reported in entry 1 of its no-match map.
        assertEquals(Collections.singleton(t.gradeIds[0]), job.getPositionInfo().keySet());
        assertEquals(Collections.singletonList(1060L), job.getNoMatchProp().get(1));
    }

    @Test
    void collectsContrastPropertyValues() {
        Map<Long, List<ContrastPropResult>> props = app.getContrastProp(Collections.singletonList(s.stdId));
        assertEquals(1, props.get(s.stdId).size());
        // Sorted because the order of the property values is not fixed.
        assertEquals(Arrays.asList(StdTableStore.V1, StdTableStore.V2),
                props.get(s.stdId).get(0).getPropValueList().stream().sorted().collect(Collectors.toList()));
    }

    private static StdOverStandardQueryParam overParam(String unionId, String amount) {
        StdOverStandardQueryParam param = new StdOverStandardQueryParam();
        param.setUnionId(unionId);
        param.setTabId(s.stdId);
        param.setItemId(s.itemX);
        // The person range is G1 R1 to R2, that is 1000 to 2000, which the amounts below are
        // classified against.
        param.setPersonRange(Collections.singletonMap(s.gradeIds[0], Arrays.asList(s.rankIds[0], s.rankIds[1])));
        param.setAmount(new BigDecimal(amount));
        return param;
    }

    @Test
    void classifiesAmountsAgainstThePersonRange() {
        StdOverStandardQueryParam empty = overParam("empty", "1500");
        empty.setPersonRange(Collections.emptyMap());
        // 900, 1500 and 2500 fall below, inside and above 1000 to 2000; the parameter with an
        // empty person range gets no result, so three remain.
        List<StdOverStandardQueryResult> results = app.getOverStandardType(new ArrayList<>(Arrays.asList(overParam("below", "900"),
                overParam("within", "1500"), overParam("above", "2500"), empty)));

        Map<String, OverStandardTypeEnum> types = results.stream().collect(Collectors.toMap(StdOverStandardQueryResult::getUnionId,
                StdOverStandardQueryResult::getOverStandardTypeEnum));
        assertEquals(3, types.size());
        assertEquals(OverStandardTypeEnum.BELOW_LIMIT, types.get("below"));
        assertEquals(OverStandardTypeEnum.WITHIN_LIMIT, types.get("within"));
        assertEquals(OverStandardTypeEnum.UPPER_LIMIT, types.get("above"));
    }

    @Test
    void looksUpVersionsGradesRanksAndRangeNames() {
        assertEquals(s.stdId, app.queryStdVersionObjWithBoId(Collections.singleton(s.boId)).get(s.boId).get(0).getLong("id"));
        assertTrue(app.queryStdVersionObjWithVid(Collections.singleton(s.stdId)).containsKey(s.stdId));
        SalaryStdDomainService service = app.getSalaryStdDomainService();
        // Grade names come back in grade order, and all three ranks are returned.
        assertEquals(Arrays.asList("G1", "G2"), service.getGradeInfo(Collections.singleton(s.stdId)).get(s.stdId).stream()
                .map(g -> g.getGradeName()).collect(Collectors.toList()));
        assertEquals(3, service.getRankInfo(Collections.singleton(s.stdId)).get(s.stdId).size());

        Map<Long, List<Long>> range = new HashMap<>();
        // The range is G1 R2, G1 R3 and G2 R1, spread over two grades.
        range.put(s.gradeIds[0], Arrays.asList(s.rankIds[1], s.rankIds[2]));
        range.put(s.gradeIds[1], Collections.singletonList(s.rankIds[0]));
        StdRangeNameFormatParam split = new StdRangeNameFormatParam();
        split.setUnionId("split");
        split.setStdTableId(s.stdId);
        split.setRangeData(range);
        split.setSplitWithGradeName(true);
        split.setUseRank(true);
        StdRangeNameFormatParam joined = new StdRangeNameFormatParam();
        joined.setUnionId("joined");
        joined.setStdTableId(s.stdId);
        joined.setRangeData(range);
        joined.setUseRank(true);
        StdRangeNameFormatParam stale = new StdRangeNameFormatParam();
        stale.setUnionId("stale");
        stale.setStdTableId(s.stdId);
        stale.setRangeData(Collections.singletonMap(987654321L, Collections.emptyList()));
        // The stale parameter refers to an unknown grade and is left out of the name map. The
        // split format lists each grade separately, "G1R2~G1R3;G2R1", while the joined format
        // gives only the overall lowest to highest, "G1R2~G2R1".
        Map<String, String> names = app.getStdRangeNameByRangeId(Arrays.asList(split, joined, stale));
        assertEquals(2, names.size());
        assertEquals("G1R2~G1R3;G2R1", names.get("split"));
        assertEquals("G1R2~G2R1", names.get("joined"));

        // Strategy "1" returns the highest position of the range, G2 R1, and strategy "3" returns
        // the lowest, G1 R2; an empty range gives a pair with a null key.
        assertEquals(new Pair<>(s.gradeIds[1], s.rankIds[0]).toString(),
                service.getMinOrMaxGradeAndRankIdFromRel(range, s.stdId, "1").toString());
        assertEquals(new Pair<>(s.gradeIds[0], s.rankIds[1]).toString(),
                service.getMinOrMaxGradeAndRankIdFromRel(range, s.stdId, "3").toString());
        assertNull(service.getMinOrMaxGradeAndRankIdFromRel(Collections.emptyMap(), s.stdId, "1").getKey());
    }

    @Test
    void readsCellsOfAGradeWindow() {
        StdTableDataQueryParam param = new StdTableDataQueryParam();
        param.setUnionId("w");
        param.setStdTabId(s.stdId);
        param.setItemId(s.itemX);
        param.setGradeId(s.gradeIds[1]);
        param.setNeedRankType("STANDARD");
        // A backward offset of 5 reaches past the first grade, so the window holds both grades and
        // all three grade 1 cells; an offset of 0 keeps only grade 2.
        param.setGradePreOffset(5);
        param.setGradeNextOffset(0);
        Map<Long, List<SalaryStdDataEntity>> window = app.getSalaryStdDomainService().getStdTableData(Collections.singletonList(param)).get("w");
        assertEquals(2, window.size());
        assertEquals(3, window.get(s.gradeIds[0]).size());

        param.setGradePreOffset(0);
        assertEquals(Collections.singleton(s.gradeIds[1]),
                app.getSalaryStdDomainService().getStdTableData(Collections.singletonList(param)).get("w").keySet());
        StdTableDataQueryParam twin = new StdTableDataQueryParam();
        twin.setUnionId("w");
        // Two parameters sharing the union id "w" are rejected with KDBizException.
        assertThrows(KDBizException.class, () -> app.getSalaryStdDomainService().getStdTableData(Arrays.asList(param, twin)));
    }

    @Test
    void deprecatedAmountQueryKeepsTheFirstOfDuplicateParams() {
        SalaryStdDomainService service = app.getSalaryStdDomainService();
        StdAmountQueryParam param = amountParam("d", s.gradeIds[0], s.rankIds[2], null);
        // The two parameters are equal, and the map keeps one entry: G1 R3 amount 3000 with
        // interval min 1000. With the flag true, an unknown grade 42 raises KDBizException.
        Map<StdAmountQueryParam, StdAmountQueryResult> results = service.getSalaryStdAmount(
                new ArrayList<>(Arrays.asList(param, amountParam("d", s.gradeIds[0], s.rankIds[2], null))), false);
        assertEquals(1, results.size());
        assertAmount("3000", results.get(param).getAmount());
        assertAmount("1000", results.get(param).getIntervalMin());
        assertThrows(KDBizException.class, () -> service.getSalaryStdAmount(
                new ArrayList<>(Collections.singletonList(amountParam("e", 42L, s.rankIds[2], null))), true));
    }

    private static StdRangeQueryParam rangeParam(String key, String amount, ExchangeRateInfo rate) {
        StdRangeQueryParam param = new StdRangeQueryParam();
        param.setUnionKey(key);
        param.setStdTabId(s.stdId);
        param.setItemId(s.itemX);
        param.setAmount(new BigDecimal(amount));
        param.setRateInfo(rate);
        return param;
    }

    @Test
    void deprecatedRangeQueryFindsTheFirstGradeHoldingTheAmount() {
        // A non-quote rate of 2 makes 4000 land on the 2000 cell, as the "rated" result shows.
        ExchangeRateInfo doubled = new ExchangeRateInfo();
        doubled.setQuoteType(Boolean.FALSE);
        doubled.setExchangeRate(new BigDecimal("2"));
        Map<String, StdRangeQueryResult> results = app.getSalaryStdDomainService().getSalaryStdRange(Arrays.asList(
                rangeParam("between", "2700", null), rangeParam("equal", "2000", null), rangeParam("rated", "4000", doubled)));

        // 2700 falls inside grade 1, from 1000 to 3000, between two cells, so no rank is set; the
        // item bounds span the whole table, 1000 to 4500.
        assertEquals(s.gradeIds[0], results.get("between").getGradeId());
        assertNull(results.get("between").getRankId());
        assertAmount("1000", results.get("between").getItemMin());
        assertAmount("4500", results.get("between").getItemMax());
        assertEquals(s.rankIds[1], results.get("equal").getRankId());
        assertEquals(s.rankIds[1], results.get("rated").getRankId());
        // an item with no cells finds nothing; with a rate, a cell without an amount counts as zero
        StdRangeQueryParam noCells = rangeParam("noCells", "1", null);
        noCells.setItemId(s.itemY);
        // In grade 1 of this table, R1 has only a count while R2 and R3 hold 2000 and 3000.
        StdTableStore t = table("{\"1&1\":{\"s\":\"10\"},\"1&2\":{\"n\":\"2000\"},\"1&3\":{\"n\":\"3000\"}," + G2_CELLS, "1");
        StdRangeQueryParam emptyAmounts = rangeParam("emptyAmounts", "4000", doubled);
        emptyAmounts.setStdTabId(t.stdId);
        emptyAmounts.setItemId(t.itemX);
        results = app.getSalaryStdDomainService().getSalaryStdRange(Arrays.asList(noCells, emptyAmounts));
        assertNull(results.get("noCells").getGradeId());
        assertNull(results.get("noCells").getItemMin());
        // With the doubling rate, 4000 still lands on G1 R2 even though R1 has no amount.
        assertEquals(t.gradeIds[0], results.get("emptyAmounts").getGradeId());
        assertEquals(t.rankIds[1], results.get("emptyAmounts").getRankId());
        StdRangeQueryParam unknownItem = rangeParam("x", "1", null);
        unknownItem.setItemId(42L);
        // An item id that is not in the table raises KDBizException instead of an empty result.
        assertThrows(KDBizException.class, () -> app.getSalaryStdDomainService().getSalaryStdRange(Collections.singletonList(unknownItem)));
    }
}
