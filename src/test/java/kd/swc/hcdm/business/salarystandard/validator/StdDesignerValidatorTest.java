/*
 * Tests for the salary-standard designer validators, driven through a table built by
 * StdTableFixture. Each test changes one part of that table, such as its cells, grades, ranks,
 * item labels or contrast properties. It then runs either the whole must-input tree from
 * SalaryStandardImportHelper or a single contrast-property validator. The assertions compare the
 * exact error messages and their order, so they pin down both which checks fire and the order in
 * which the tree reports them.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import static kd.swc.hcdm.business.salarystandard.StdTableFixture.GRADE1;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.GRADE2;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.ITEM_FIXED;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.RANK1;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.RANK2;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.cell;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.salarystandard.SalaryStandardImportHelper;
import kd.swc.hcdm.business.salarystandard.StdTableFixture;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;

class StdDesignerValidatorTest {

    /**
     * Builds a salary-count table with one ITEM_FIXED item labelled STANDARD and the given cells,
     * so each test only varies the cells or edits the result afterwards.
     */
    private static SalaryStandardEntryData table(List<SalaryStdDataEntity> cells) {
        return StdTableFixture.salaryCountTable(Collections.singletonList(item(ITEM_FIXED, 1, SalaryItemLabelEnum.STANDARD, 1)), cells);
    }

    /**
     * Collects the error lists of every ValidateResult in the order the tree returns them, so
     * assertEquals on the list checks message order as well as content.
     */
    private static List<String> validate(SalaryStandardEntryData data) {
        List<String> messages = new ArrayList<>();
        for (ValidateResult result : SalaryStandardImportHelper.getMustInputValidatorTreeForDesign(new ValidateContext<>(data)).validate()) {
            messages.addAll(result.getErrorList());
        }
        return messages;
    }

    @Test
    void designerTreeChecksRequiredPartsThenCompleteness() {
        List<SalaryStdDataEntity> cells = new ArrayList<>();
        // Two grades times two ranks gives four cells, one for every grade and rank pair, each
        // with a count of 100, so the tree finds nothing to report.
        for (long grade : new long[] {GRADE1, GRADE2}) {
            for (long rank : new long[] {RANK1, RANK2}) {
                cells.add(cell(ITEM_FIXED, grade, rank, "1", "100"));
            }
        }
        assertTrue(validate(table(cells)).isEmpty());

        // The outer loop is the grade, so index 3 is the GRADE2 and RANK2 cell; clearing its count
        // yields exactly one message, naming G2 and not G1.
        cells.get(3).setSalaryCount(null);
        assertEquals(Collections.singletonList("定调薪项目“item11”在薪等G2中存在未填写的数据。"), validate(table(cells)));
    }

    @Test
    void missingPartsAreReportedBeforeCompleteness() {
        // A table with only a SPECIAL item and no cells, whose amount is then zeroed and whose
        // ranks are marked as not user-set, makes three required-part checks fail at once; the
        // expected list fixes their order.
        SalaryStandardEntryData onlySpecial = StdTableFixture.salaryCountTable(
                Collections.singletonList(item(9L, 1, SalaryItemLabelEnum.SPECIAL, 0)), Collections.emptyList());
        onlySpecial.getStdBaseEntity().setSalaryCountAmount(new BigDecimal("0.00"));
        for (SalaryRankEntity rank : onlySpecial.getRankEntities()) {
            rank.setRankIsUserSet(0);
        }
        assertEquals(Arrays.asList("请添加定调薪项目。", "使用薪档需设置薪档。", "使用薪点需设置薪点。"), validate(onlySpecial));

        // A broadband table with all grades removed and no user-set ranks yields two messages,
        // grades first and ranks second.
        SalaryStandardEntryData broadband = table(Collections.emptyList());
        broadband.getStdBaseEntity().setType(SalaryStandardTypeEnum.BROADBAND);
        broadband.getGradeEntities().clear();
        for (SalaryRankEntity rank : broadband.getRankEntities()) {
            rank.setRankIsUserSet(0);
        }
        assertEquals(Arrays.asList("未设置薪等。", "未设置薪档"), validate(broadband));
    }

    @Test
    void contrastPropertiesMustExistAndFillEveryRow() {
        SalaryStandardEntryData data = table(Collections.emptyList());
        // A single context is shared by the validators below, so later data changes made through
        // data are seen by validators built earlier.
        ValidateContext<SalaryStandardEntryData> context = new ValidateContext<>(data);
        assertEquals(Collections.singletonList("请添加对照属性。"),
                new StdContrastPropMustInputValidator(context, ErrorLevel.FatalError).validate().getErrorList());

        List<ContrastPropEntity> props = Arrays.asList(
                new ContrastPropEntity(31L, new ContrastPropConfigEntity(31L, "职等", "hbjm_jobgradehr", "1", "name", "100"), 0),
                new ContrastPropEntity(32L, new ContrastPropConfigEntity(32L, "岗位", "hbpm_positionhr", "1", "name", "100"), 1));
        // Adds two contrast properties, ids 31 and 32, at positions 0 and 1; the completeness
        // validator then complains that no contrast rows exist yet.
        data.buildContrastProp(props);
        StdContrastPropCompleteValidator complete = new StdContrastPropCompleteValidator(context, ErrorLevel.FatalError);
        assertEquals(Collections.singletonList("请设置对照关系。"), complete.validate().getErrorList());

        ContrastRowDataEntity full = new ContrastRowDataEntity();
        full.setRowIndex(0);
        // The stored value maps each property id to its list of selected values; row 0 fills both
        // properties, while row 1 leaves both lists empty.
        full.setStdPropValueDBVal("{\"31\":[\"1\"],\"32\":[\"2\"]}");
        ContrastRowDataEntity partial = new ContrastRowDataEntity();
        partial.setRowIndex(1);
        partial.setStdPropValueDBVal("{\"31\":[],\"32\":[]}");
        data.buildContrastRowData(Arrays.asList(full, partial));
        // With properties present the must-input check passes, while the completeness check
        // reports rowIndex 1 as row 2 and lists both unfilled property names.
        assertTrue(new StdContrastPropMustInputValidator(context, ErrorLevel.FatalError).validate().isSuccess());
        assertEquals(Collections.singletonList("设置对照关系第2行的（职等，岗位）未填写。"), complete.validate().getErrorList());
    }
}
