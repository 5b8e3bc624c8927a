/*
 * Checks that a salary standard design is complete. For each standard item it finds the ranks and
 * the interval columns that apply to it, then checks every grade and writes one error message per
 * item naming the grades that have an empty required cell. Data cells are grouped beforehand as
 * grade, then item, then rank, so each check is a set of nested map lookups. Errors carry the
 * level given to the constructor. When nothing is missing, the result has no messages.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.CompleteValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 薪酬标准表设计完整性校验：每个标准项在每个薪等、每个参与计算的薪档、每个可录入的区间列上都须填写数据
 */
public class StdDesignerCompleteValidator extends CompleteValidator<SalaryStandardEntryData> {

    public StdDesignerCompleteValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        SalaryStandardEntryData data = getContext().getData();
        ValidateResult result = new ValidateResult(getLevel());
        SalaryStandardBaseEntity baseEntity = data.getStdBaseEntity();
        // Grades are sorted once, before the loop, so grade names appear in the message in this
        // sorted order.
        List<SalaryGradeEntity> grades = GradeRankHelper.sortGradeList(data.getGradeEntities(), 1);
        List<SalaryRankEntity> ranks = data.getRankEntities();
        DisplayParamNew displayParam = data.getDisplayParam();
        // A missing display parameter is passed on as a count of 0.
        int displayOnlySalaryCount = displayParam == null ? 0 : displayParam.getDisplayOnlySalaryCount();
        // The nesting is grade identity, then item identity, then rank identity, then data cell,
        // which is the order isGradeComplete reads it in.
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> dataMap = SalaryStdDataHelper.groupByGradeItemRank(data.getStdDataEntities());
        String pattern = ResManager.loadKDString("定调薪项目“{0}”在薪等{1}中存在未填写的数据。", "StdDesignerCompleteValidator_0",
                "swc-hcdm-business", new Object[0]);
        for (SalaryStdItemEntity item : SalaryStdItemHelper.fetchStandardItem(data.getItemEntities())) {
            // If the item has no calculation ranks of its own, it falls back to the table's
            // standard ranks.
            List<SalaryRankEntity> itemRanks = GradeRankHelper.getInstance().getCalcRankOfItemWithExt(baseEntity, item, ranks);
            if (CollectionUtils.isEmpty(itemRanks)) {
                itemRanks = GradeRankHelper.fetchStandardRank(ranks);
            }
            List<IntervalPropEntity> intervalProps = IntervalPropOperationFunction.getInstance()
                    .getIntervalPropWithExtForStdRank(baseEntity, item, displayOnlySalaryCount, data.getPropEntities());
            // Only null triggers the default columns. An empty list is kept, and it makes every
            // grade count as complete for this item.
            if (intervalProps == null) {
                intervalProps = IntervalPropOperationFunction.getDefaultIntervalPropEntities(baseEntity, item,
                        displayOnlySalaryCount, data.getPropEntities());
            }
            // Incomplete grades are joined with "、". For example, if grades G1 and G3 lack values
            // for item Base, the message names Base and "G1、G3".
            StringJoiner gradeNames = new StringJoiner("、");
            for (SalaryGradeEntity grade : grades) {
                if (!isGradeComplete(dataMap, grade, item, itemRanks, intervalProps)) {
                    gradeNames.add(grade.getGradeName());
                }
            }
            if (gradeNames.length() > 0) {
                result.addErrorMsg(MessageFormat.format(pattern, item.getItemName(), gradeNames.toString()));
            }
        }
        return result;
    }

    /**
     * Returns false at the first required value that is null. Required columns are those with
     * needLock at or below zero; locked columns are ignored. A missing grade, item or rank entry
     * counts as all-null, so it fails whenever there is at least one rank and one required column.
     * With no ranks or no required columns the grade passes. For example, with ranks R1 and R2 and
     * columns 1 and 2, if R2 has no value in column 2, the result is false.
     */
    private static boolean isGradeComplete(Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> dataMap, SalaryGradeEntity grade,
                                           SalaryStdItemEntity item, List<SalaryRankEntity> ranks, List<IntervalPropEntity> intervalProps) {
        Map<Long, Map<Long, SalaryStdDataEntity>> itemMap = dataMap.get(grade.getGradeIdentity());
        Map<Long, SalaryStdDataEntity> rankMap = itemMap == null ? null : itemMap.get(item.getItemIdentity());
        List<Integer> seqs = new ArrayList<>(intervalProps.size());
        for (IntervalPropEntity intervalProp : intervalProps) {
            if (intervalProp.getNeedLock() <= 0) {
                seqs.add(intervalProp.getIntervalPropIndex());
            }
        }
        for (SalaryRankEntity rank : ranks) {
            SalaryStdDataEntity cell = rankMap == null ? null : rankMap.get(rank.getRankIdentity());
            for (Integer seq : seqs) {
                BigDecimal value = cell == null ? null : cell.getValueBySeq(seq);
                if (value == null) {
                    return false;
                }
            }
        }
        return true;
    }
}
