/*
 * Checks SalaryStandardImportHelper's import-template rules on a one-item salary-count table from
 * StdTableFixture. The template's first name follows the rank and salary-count flags and, for
 * broadband tables, the calculation method. Header rows parse into per-row column maps, row limits
 * fall back to a default, and entity property maps leave out id while carrying sheet names and
 * aliases.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

class SalaryStandardImportHelperTest {

    /**
     * Builds the fixture table with one fixed standard item and no cells, then overrides the rank
     * and salary-count flags (1 on, 0 off) that the template name depends on.
     */
    private static SalaryStandardEntryData table(int useRank, int useCount) {
        SalaryStandardEntryData data = StdTableFixture.salaryCountTable(Collections.singletonList(
                StdTableFixture.item(StdTableFixture.ITEM_FIXED, 1, SalaryItemLabelEnum.STANDARD, 1)), Collections.emptyList());
        data.getStdBaseEntity().setIsUseSalaryRank(useRank);
        data.getStdBaseEntity().setIsUseSalaryCount(useCount);
        return data;
    }

    @Test
    void templateNameFollowsTheGridColumns() {
        // With both flags on, the name lists the grade, rank and point-count columns; clearing
        // either flag drops that column from the name.
        assertEquals("薪酬标准表-薪点表（薪等、薪档、薪点数）", SalaryStandardImportHelper.getTemplateFirstName(table(1, 1)));
        assertEquals("薪酬标准表-薪点表（薪等、薪档）", SalaryStandardImportHelper.getTemplateFirstName(table(1, 0)));
        assertEquals("薪酬标准表-薪点表（薪等、薪点数）", SalaryStandardImportHelper.getTemplateFirstName(table(0, 1)));
        // A broadband table names its grade rule (median plus width) instead of the columns.
        SalaryStandardEntryData broadband = table(1, 0);
        broadband.getStdBaseEntity().setType(SalaryStandardTypeEnum.BROADBAND);
        broadband.getStdBaseEntity().setCalcMethod(CalculationMethodEnum.MEDIAN_WIDTH);
        assertEquals("薪酬标准表-宽带（薪等设置规则:中位值+带宽）", SalaryStandardImportHelper.getTemplateFirstName(broadband));
    }

    @Test
    void headerStructuresAndLimits() {
        // The first header row has three cells but its map holds two entries; equality is by
        // content, as a second parse of the same array shows.
        List<Map<Integer, String>> heads = SalaryStandardImportHelper.getEntryHeadStructs(new String[][] {{"薪等", null, "A"}, {"", "B"}});
        assertEquals(2, heads.get(0).size());
        assertTrue(SalaryStandardImportHelper.isEqualCollection(heads,
                SalaryStandardImportHelper.getEntryHeadStructs(new String[][] {{"薪等", null, "A"}, {"", "B"}})));
        // Comparing with null returns false rather than throwing.
        assertFalse(SalaryStandardImportHelper.isEqualCollection(heads, null));
        assertEquals(1, SalaryStandardImportHelper.getRowDataSize(
                SalaryStandardImportHelper.getEntryHeadStructs(new String[][] {{"G1"}, {"G2", "1"}})));
        // A known field has its own limit (300 for gradenum), and an unknown field falls back to
        // 200.
        assertEquals(300, SalaryStandardImportHelper.getMaxRow("gradenum"));
        assertEquals(200, SalaryStandardImportHelper.getMaxRow("nosuchfield"));

        // "id" is left out of the property list, and the sheet name is the position entity's
        // display name.
        Map<String, Object> position = SalaryStandardImportHelper.getPropertiesMap("hbpm_positionhr", "", "id,number,name");
        assertEquals(Arrays.asList("number", "name"), position.get(SalaryStandardImportHelper.PROPERTY));
        assertEquals("岗位", position.get(SalaryStandardImportHelper.SHEET_NAME));
        // A non-empty alias prefix yields exactly one alias, which starts with that prefix.
        Map<String, Object> grade = SalaryStandardImportHelper.getPropertiesMap("hbjm_jobgradehr", "职等", "number");
        assertEquals(1, ((List<?>) grade.get(SalaryStandardImportHelper.ALIAS)).size());
        assertTrue(((String) ((List<?>) grade.get(SalaryStandardImportHelper.ALIAS)).get(0)).startsWith("职等"));
    }
}
