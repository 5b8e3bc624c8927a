/*
 * Unit tests for ContrastDataHelper, covering the comparison-property rows of a salary standard
 * table. They merge rows, expand them into grade/rank cartesian items, filter by property value,
 * build deletion detail messages, map property values between business objects and versions, and
 * take min/max over a grade/rank interval. Rows carry a JSON map of property values keyed by
 * config id, plus a JSON grade/rank range with fixed gradeNum 2 and rankNum 3 and a given
 * rangeCode. StdTableFixture and StdTableStore supply grades, ranks, cells and stored data.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.common.entity.salarystandard.ContrastCartesianItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.salarystandard.constraint.DeleteResult;
import kd.swc.hcdm.business.salarystandard.constraint.StandardTabConstrainManager;

class ContrastDataHelperTest {

    /**
     * P is the property every row gets through rows(); Q appears only as an extra expected
     * property.
     */
    private static final long P = 31L;
    private static final long Q = 32L;

    private static ContrastRowDataEntity row(int index, String props, String rangeCode) {
        ContrastRowDataEntity row = new ContrastRowDataEntity();
        row.setRowIndex(index);
        row.setStdPropValueDBVal(props);
        // The rangeCode is inserted as given, e.g. "0-3".
        row.setGradeRankRangeDBVal("{\"gradeNum\":2,\"rankNum\":3,\"rangeCode\":\"" + rangeCode + "\"}");
        return row;
    }

    private static List<ContrastPropEntity> props(long... ids) {
        List<ContrastPropEntity> props = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            // Each id is used both as the property id and as its config id, pointing at
            // hbpm_positionhr; the list position is passed as the last argument.
            props.add(new ContrastPropEntity(ids[i], new ContrastPropConfigEntity(ids[i], "p" + ids[i], "hbpm_positionhr", "1", "name", "100"), i));
        }
        return props;
    }

    /**
     * Gives every row the same single-property list (P) and returns the rows as a mutable list.
     */
    private static List<ContrastRowDataEntity> rows(ContrastRowDataEntity... rows) {
        for (ContrastRowDataEntity row : rows) {
            row.setProps(props(P));
        }
        return new ArrayList<>(Arrays.asList(rows));
    }

    @Test
    void mergesCoveredRowsAndUnitesEqualValues() {
        // Row 1 (value 1, range 1-2) lies inside row 0 (values 1 and 2, range 0-3) and is dropped,
        // leaving only row 0.
        List<ContrastRowDataEntity> covered = ContrastDataHelper.mergeContrastData(
                rows(row(0, "{\"31\":[\"1\",\"2\"]}", "0-3"), row(1, "{\"31\":[\"1\"]}", "1-2")), props(P));
        assertEquals(Collections.singletonList(0), Arrays.asList(covered.get(0).getRowIndex()));
        assertEquals(1, covered.size());

        // Rows with the same value 1 have their ranges united into [[0,1],[4,5]]. Row 2, with
        // value 2, stays separate, giving two rows.
        List<ContrastRowDataEntity> united = ContrastDataHelper.mergeContrastData(
                rows(row(0, "{\"31\":[\"1\"]}", "0-1"), row(1, "{\"31\":[\"1\"]}", "4-5"), row(2, "{\"31\":[\"2\"]}", "1-2")), props(P));
        assertEquals(2, united.size());
        assertEquals("[[0,1], [4,5]]", String.valueOf(united.get(0).getRangeCode()));

        // Expecting properties P and Q while the rows carry only P makes the merge throw.
        assertThrows(KDBizException.class, () -> ContrastDataHelper.mergeContrastData(
                rows(row(0, "{\"31\":[\"1\"]}", "0-1"), row(1, "{\"31\":[\"1\"]}", "4-5")), props(P, Q)));
    }

    @Test
    void expandsRowsToGradeRankCartesianItems() {
        List<SalaryGradeEntity> grades = Arrays.asList(StdTableFixture.grade(101L, 1), StdTableFixture.grade(102L, 2));
        List<SalaryRankEntity> ranks = Arrays.asList(StdTableFixture.rank(201L, 1, SalaryRankLabelEnum.STANDARD),
                StdTableFixture.rank(202L, 2, SalaryRankLabelEnum.STANDARD), StdTableFixture.rank(203L, 3, SalaryRankLabelEnum.STANDARD));
        // The two rows are expected to expand into 4 items in total.
        List<ContrastCartesianItemEntity> items = ContrastDataHelper.transToCartesianResult(
                rows(row(0, "{\"31\":[\"1\",\"2\"]}", "2-3"), row(1, "{\"31\":[\"2\"]}", "3-3")), grades,
                GradeRankHelper.groupByGradeIdentity(grades), GradeRankHelper.groupByRankIdentity(ranks), true);
        assertEquals(4, items.size());

        Map<Long, List<Long>> filter = new HashMap<>();
        filter.put(P, Collections.singletonList(1L));
        // filterByPropValues removes, in place, the items whose P value is not 1, leaving 2.
        ContrastDataHelper.filterByPropValues(items, filter);
        assertEquals(2, items.size());

        // A row whose P value list is empty yields no items, even though it has a value for 32.
        assertEquals(0, ContrastDataHelper.transToCartesianResult(rows(row(0, "{\"31\":[],\"32\":[\"5\"]}", "2-3")), grades,
                GradeRankHelper.groupByGradeIdentity(grades), GradeRankHelper.groupByRankIdentity(ranks), true).size());
    }

    @Test
    void describesTheRowsADeletionTouches() {
        long position = StdTableStore.save("hbpm_positionhr", "number", "PO", "name", "经理");
        long config = StdTableStore.save("hcdm_contrastpropconf", "number", "PC", "name", "岗位", "status", "C", "enable", "1");
        List<ContrastPropEntity> props = Collections.singletonList(new ContrastPropEntity(config,
                new ContrastPropConfigEntity(config, "岗位", "hbpm_positionhr", "1", "name", "100"), 0));
        ContrastRowDataEntity row = row(1, "{\"" + config + "\":[\"" + position + "\"]}", "0-1");
        row.setProps(props);
        DeleteResult deleteResult = new DeleteResult();
        deleteResult.setProps(props);
        deleteResult.setContrastData(new ArrayList<>(Collections.singletonList(row)));

        // With the flag true the message carries a row prefix showing index 1 as row 2 and ends
        // with a full-width semicolon and CRLF. With false it is just property and value plus
        // CRLF.
        assertEquals("第三步对照属性-第2行:岗位 : 经理；\r\n",
                ContrastDataHelper.createRelationDetailMsg(new StandardTabConstrainManager(), deleteResult, null, true));
        assertEquals("岗位 : 经理\r\n", ContrastDataHelper.createRelationDetailMsg(new StandardTabConstrainManager(), deleteResult, null, false));
        // After removeCurProp drops the config, the row has nothing left to describe and the
        // message is empty.
        ContrastDataHelper.removeCurProp(deleteResult, config);
        assertEquals("", ContrastDataHelper.createRelationDetailMsg(new StandardTabConstrainManager(), deleteResult, null, true));
    }

    @Test
    void looksUpPropsOfStandardsAndMapsVersions() {
        StdTableStore s = StdTableStore.seed();
        // Only standards that have properties get an entry, so the unknown id 4242 is absent.
        Map<Long, List<ContrastPropConfigEntity>> props = ContrastDataHelper.queryContrastProps(Arrays.asList(s.stdId, 4242L));
        assertEquals(Collections.singleton(s.stdId), props.keySet());
        assertEquals(s.propId, props.get(s.stdId).get(0).getId());

        // A position business object and one non-current version of it with the same number and a
        // bsed/bsled span.
        long bo = StdTableStore.save("hbpm_positionhr", "number", "PB", "name", "岗位", "iscurrentversion", true);
        long version = StdTableStore.save("hbpm_positionhr", "number", "PB", "name", "岗位", "iscurrentversion", false, "boid", bo,
                "bsed", StdTableStore.BSED, "bsled", StdTableStore.BSLED);
        List<ContrastPropConfigEntity> configs = props(P).stream().map(ContrastPropEntity::getPropConfigEntity)
                .collect(java.util.stream.Collectors.toList());
        Map<Long, Map<Long, Object>> person = new HashMap<>();
        // A person's value can be a list, converted element by element with the unknown 777
        // dropped, or a single id, converted to a single version id.
        person.put(1L, new HashMap<>(Collections.singletonMap(P, new ArrayList<>(Arrays.asList(bo, 777L)))));
        person.put(2L, new HashMap<>(Collections.singletonMap(P, bo)));
        Map<Long, Map<Long, Object>> versions = ContrastDataHelper.convertToVersion(configs, person);
        assertEquals(Collections.singletonList(version), versions.get(1L).get(P));
        assertEquals(version, versions.get(2L).get(P));

        Map<Long, Map<Long, List<Long>>> byVersion = Collections.singletonMap(1L, Collections.singletonMap(P, Arrays.asList(version, 888L)));
        // convertToBo maps the version back to its boid and keeps the unknown 888 unchanged.
        assertEquals(Arrays.asList(bo, 888L), ContrastDataHelper.convertToBo(configs, byVersion).get(1L).get(P));
    }

    @Test
    void minAndMaxOverAnIntervalCrossingGrades() {
        SalaryGradeEntity g1 = StdTableFixture.grade(101L, 1);
        SalaryGradeEntity g2 = StdTableFixture.grade(102L, 2);
        SalaryRankEntity r1 = StdTableFixture.rank(201L, 1, SalaryRankLabelEnum.STANDARD);
        SalaryRankEntity r2 = StdTableFixture.rank(202L, 2, SalaryRankLabelEnum.STANDARD);
        // A 2×2 grid of cells; the cell at grade 102 / rank 202 has both values null.
        List<SalaryStdDataEntity> cells = Arrays.asList(StdTableFixture.cell(11L, 101L, 201L, "1", "1000"),
                StdTableFixture.cell(11L, 101L, 202L, "2", "3000"), StdTableFixture.cell(11L, 102L, 201L, "3", "2500"),
                StdTableFixture.cell(11L, 102L, 202L, null, null));
        Map<Long, Integer> gradeIndex = GradeRankHelper.groupGradeIdToIndex(Arrays.asList(g1, g2), true);
        Map<Long, Integer> rankIndex = GradeRankHelper.groupRankIdToIndex(Arrays.asList(r1, r2), true);

        // The last flag picks the value column. With true, the interval g1/r2..g2/r2 covers 3000
        // and 2500 and skips the null cell, giving min 2500 and max 3000. With false over the full
        // grid, the other column gives 1..3.
        Pair<BigDecimal, BigDecimal> amounts = ContrastDataHelper.getMinMaxValueByInterval(new GradeRankKey(g1, r2), new GradeRankKey(g2, r2),
                cells, gradeIndex, rankIndex, true);
        assertEquals(Arrays.asList(new BigDecimal("2500"), new BigDecimal("3000")), Arrays.asList(amounts.getKey(), amounts.getValue()));
        Pair<BigDecimal, BigDecimal> counts = ContrastDataHelper.getMinMaxValueByInterval(new GradeRankKey(g1, r1), new GradeRankKey(g2, r2),
                cells, gradeIndex, rankIndex, false);
        assertEquals(Arrays.asList(new BigDecimal("1"), new BigDecimal("3")), Arrays.asList(counts.getKey(), counts.getValue()));
    }
}
