/*
 * Calculates values in a salary standard table and writes them back into the passed row entities
 * in place; the only static state is a set of constants. Rows are grouped by grade identity, then
 * by rank identity, and the calculations walk each grade and each calculable rank.
 * calcSalaryItemTotal fills a special item with sums of its calculation items. calcTotalOrFixRatio
 * derives the total and the fixed-float ratio of each grade, but only for grades that
 * isStdItemDataChanged reports as changed since the last automatic calculation. The smaller
 * helpers return ratios, permeability, ranges and rescaled values. calculate hands the work to the
 * extension-point plugins.
 */
package kd.swc.hcdm.business.calculate;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEvent;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Every member is static, and the calculating methods change the SalaryStdDataEntity objects they
 * receive rather than returning copies, so callers see the results through their own lists.
 */
public class SalaryStdCalculateHelper {

    /**
     * Converts fractions to percentages and back, for example 0.6 × 100 = 60.
     */
    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);

    /**
     * Holds the value 2 and is used as the divisor that takes the midpoint of min and max.
     */
    public static final BigDecimal HALF = BigDecimal.valueOf(2L);

    /**
     * Passed as the int rounding mode to BigDecimal divide and setScale; the value 4 is
     * BigDecimal.ROUND_HALF_UP, so 2.345 at scale 2 becomes 2.35.
     */
    public static final int ROUND = 4;

    /**
     * Turns a percentage into a fraction: 15 × 0.01 = 0.15. Built with valueOf, so it carries
     * scale 2.
     */
    public static final BigDecimal ONE_PERCENT = BigDecimal.valueOf(0.01);

    /**
     * Scale of the intermediate quotients, kept wide so the final setScale does the visible
     * rounding.
     */
    public static final int CALC_SCALE = 10;

    /**
     * Two decimals for percentage results, and the amount scale used when the standard has no
     * currency entity.
     */
    public static final int SAVE_SCALE = 2;

    /**
     * Four decimals for the ratio and permeability results.
     */
    public static final int SAVE_SCALE_1 = 4;

    /**
     * Returns salary count × unit amount, rounded half-up to amountScale, or null when either
     * input is null; for example, 12.5 × 100.333 = 1254.1625 becomes 1254.16 at scale 2.
     */
    public static BigDecimal doCalcValueBySalaryCount(BigDecimal salaryCount, BigDecimal salaryCountUnitAmount,
                                                      int amountScale) {
        if (null != salaryCount && null != salaryCountUnitAmount) {
            return salaryCount.multiply(salaryCountUnitAmount).setScale(amountScale, ROUND);
        }
        return null;
    }

    /**
     * 根据薪等人数计算并设置最小值维度对应的值
     *
     * @param stdDataEntities        标准薪资表数据行
     * @param salaryCountUnitAmount  标准薪点人数单价
     * @param amountScale            精度
     * @param useSalaryCount         是否启用薪点人数
     */
    public static void calcValueBySalaryCount(List<SalaryStdDataEntity> stdDataEntities, BigDecimal salaryCountUnitAmount,
                                              int amountScale, boolean useSalaryCount) {
        // When useSalaryCount is false the loop changes nothing. Otherwise each row's min is
        // replaced, and it becomes null when the row's count is null or the unit amount is null.
        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
            BigDecimal salaryCount = stdDataEntity.getSalaryCount();
            if (useSalaryCount) {
                if (null == salaryCount) {
                    stdDataEntity.setMin(null);
                } else {
                    stdDataEntity.setMin(doCalcValueBySalaryCount(salaryCount, salaryCountUnitAmount, amountScale));
                }
            }
        }
    }

    /**
     * 计算特殊标题项的合计：取其计算项在各薪等、薪档下的值之和
     *
     * @param allData            薪酬计算数据
     * @param specialItemIdentity  需要计算的特殊标题项
     */
    public static void calcSalaryItemTotal(SalaryStandardEntryData allData, Long specialItemIdentity) {

        // Reads every input from allData once; the rows in stdDataEntities are the ones that get
        // updated.
        List<SalaryStdDataEntity> stdDataEntities = allData.getStdDataEntities();
        SalaryStandardBaseEntity baseEntity = allData.getStdBaseEntity();
        List<SalaryStdItemEntity> itemEntities = allData.getItemEntities();
        List<SalaryRankEntity> rankEntities = allData.getRankEntities();
        List<SalaryGradeEntity> gradeEntities = allData.getGradeEntities();
        DisplayParamNew displayParam = allData.getDisplayParam();
        List<IntervalPropEntity> intervalPropEntities = allData.getPropEntities();

        // 获取标题项
        List<Long> itemIdentitys = Collections.singletonList(specialItemIdentity);
        // The first item returned for this special identity becomes the label item whose rows
        // receive the sums.
        List<SalaryStdItemEntity> itemBySpecialIdentity = SalaryStdItemHelper
                .getItemBySpecialIdentity(itemEntities, false, itemIdentitys);

        SalaryStdItemEntity labelItem = null;
        if (CollectionUtils.isNotEmpty(itemBySpecialIdentity)) {
            labelItem = itemBySpecialIdentity.get(0);
        }
        if (labelItem == null) {
            // A virtual item stands in when the table has no such item, so the rank and interval
            // lookups below still have an item. Its identity is still used to find rows, and if no
            // rows match, nothing is written.
            labelItem = SalaryStdItemHelper.generateVirtualItem(baseEntity.getType(), specialItemIdentity);
        }

        // 获取参与计算的标题项
        List<SalaryStdItemEntity> calcItems = SalaryStdItemHelper.getCalcStdItemBySpecialIdentity(itemEntities, specialItemIdentity);

        // 获取标题项对应的标准薪资表数据
        List<SalaryStdDataEntity> labelItemStdData = SalaryStdDataHelper
                .getByItemIds(Collections.singleton(labelItem.getItemIdentity()), stdDataEntities);
        // 通过薪等、薪级 分组
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> labelItemStdDataMap = SalaryStdDataHelper
                .groupByGradeAndRank(labelItemStdData);

        // 获取需要计算的标题项对应的标准薪资表数据
        Set<Long> calcItemIds = calcItems.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet());
        // Rows of all calculation items for this special item, grouped grade → rank → rows, so one
        // cell can hold rows from several items.
        List<SalaryStdDataEntity> calcItemStdData = SalaryStdDataHelper.getByItemIds(calcItemIds, stdDataEntities);
        // 通过薪等、薪级 分组
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> calcItemDataMap = SalaryStdDataHelper
                .groupByGradeAndRank(calcItemStdData);

        // 取得可以计算的薪档
        List<SalaryRankEntity> rankListOfCurItem = GradeRankHelper.getInstance().getCalcRankOfItemWithExt(baseEntity,
                labelItem, rankEntities);
        // The interval properties decide which value columns (by sequence index) are filled. The
        // set depends on whether only salary counts are displayed.
        List<IntervalPropEntity> intervalProps = IntervalPropOperationFunction.getInstance()
                .getIntervalPropWithExtForStdRank(baseEntity, labelItem, displayParam.getDisplayOnlySalaryCount(),
                        intervalPropEntities);

        // Visits every grade with every calculable rank of the label item. A cell with no label
        // row is skipped because there is no row to write into.
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            for (SalaryRankEntity rankEntity : rankListOfCurItem) {
                Map<Long, List<SalaryStdDataEntity>> oneGradeLabelItemData = labelItemStdDataMap
                        .get(gradeEntity.getGradeIdentity());
                if (!MapUtils.isEmpty(oneGradeLabelItemData) && !CollectionUtils
                        .isEmpty(oneGradeLabelItemData.get(rankEntity.getRankIdentity()))) {

                    // An empty map means no calculation item has a row anywhere in the table. Each
                    // interval column of the label cell is then set to ZERO rather than null.
                    if (MapUtils.isEmpty(calcItemDataMap)) {
                        // 计算项没有数据，则标题项设置为0
                        SalaryStdDataEntity tempLabelItemData = oneGradeLabelItemData.get(rankEntity.getRankIdentity()).get(0);
                        for (IntervalPropEntity intervalProp : intervalProps) {
                            tempLabelItemData.setValueBySeq(BigDecimal.ZERO, intervalProp.getIntervalPropIndex());
                        }
                        continue;
                    }

                    // At least one calculation item has data somewhere, but this grade may have
                    // none. A missing grade map is read as empty, and the cell is then skipped
                    // below.
                    Map<Long, List<SalaryStdDataEntity>> oneGradeCalcItemData = calcItemDataMap
                            .getOrDefault(gradeEntity.getGradeIdentity(), Collections.emptyMap());
                    // May be null when the calculation items have no rows for this rank in this
                    // grade.
                    List<SalaryStdDataEntity> tempCalcItemData = oneGradeCalcItemData.get(rankEntity.getRankIdentity());

                    // 当前薪档没有数据时，默认取第一个可计算薪档的数据
                    tempCalcItemData = CollectionUtils.isEmpty(tempCalcItemData) ? oneGradeCalcItemData
                            .get(rankListOfCurItem.get(0).getRankIdentity()) : tempCalcItemData;

                    // 如果计算项数据对应的薪等、薪级数据为空，则跳过
                    if (CollectionUtils.isEmpty(tempCalcItemData)) {
                        // Skipping leaves the label row's existing values unchanged.
                        continue;
                    }

                    // Only the first label row of the cell is written. Each interval column gets
                    // the sum of that column across all calculation rows of the cell.
                    SalaryStdDataEntity tempLabelItemData = oneGradeLabelItemData.get(rankEntity.getRankIdentity()).get(0);
                    for (IntervalPropEntity intervalProp : intervalProps) {
                        // 如果计算项没有值,求和则返回null，前端需要展示空
                        BigDecimal sum = sum(tempCalcItemData, intervalProp);
                        tempLabelItemData.setValueBySeq(sum, intervalProp.getIntervalPropIndex());
                    }
                }
            }
        }

    }

    /**
     * Adds one interval column across the rows. The first null value returns null at once, so a
     * partial sum is never written: 100 and 200 give 300, while 100 and null give null. An empty
     * list would give ZERO.
     */
    private static BigDecimal sum(List<SalaryStdDataEntity> tempCalcItemData, IntervalPropEntity intervalProp) {
        BigDecimal sum = BigDecimal.ZERO;
        for (SalaryStdDataEntity salaryStdDataEntity : tempCalcItemData) {
            BigDecimal valueBySeq = salaryStdDataEntity.getValueBySeq(intervalProp.getIntervalPropIndex());
            if (null == valueBySeq) {
                return null;
            }
            sum = sum.add(valueBySeq);
        }
        return sum;
    }

    /**
     * 计算合计以及各固浮比
     * @param allData               当前薪酬计算数据
     * @param lastCalcResultData    记录上一次自动计算结果数据（如果曾计算过）
     */
    public static void calcTotalOrFixRatio(SalaryStandardEntryData allData, SalaryStandardEntryData lastCalcResultData) {

        // Runs only when the table has both the fixed-salary-scale item and the total item.
        List<SalaryStdDataEntity> stdDataEntities = allData.getStdDataEntities();
        SalaryStandardBaseEntity baseEntity = allData.getStdBaseEntity();
        List<SalaryStdItemEntity> itemEntities = allData.getItemEntities();

        // 要计算合计，必须同时有固浮比和标准合计标题项
        boolean existFixScale = false;
        boolean existTotal = false;
        SalaryStdItemEntity fixScaleItem = null;
        // When several items carry the fixed-scale identity, fixScaleItem ends up as the last one.
        // Its precision constraint later rounds the ratio.
        for (SalaryStdItemEntity itemEntity : itemEntities) {
            if (itemEntity.getItemIdentity().equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE)) {
                existFixScale = true;
                fixScaleItem = itemEntity;
            }
            if (itemEntity.getItemIdentity().equals(SalaryStandardConstants.S_ITEM_TOTAL)) {
                existTotal = true;
            }
        }

        // The fixed-total and unfixed-total items are not required here, but a grade lacking their
        // rows is skipped further down.
        if (!existFixScale || !existTotal) {
            return;
        }

        List<SalaryRankEntity> rankEntities = allData.getRankEntities();
        List<SalaryGradeEntity> gradeEntities = allData.getGradeEntities();

        // 获取标准合计的标准薪资表数据
        List<SalaryStdDataEntity> totalItemStdData = SalaryStdDataHelper
                .getByItemIds(Collections.singleton(SalaryStandardConstants.S_ITEM_TOTAL), stdDataEntities);
        // 通过薪等、薪级 分组
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> totalItemDataMap = SalaryStdDataHelper.groupByGradeAndRank(totalItemStdData);

        List<SalaryStdDataEntity> fixedSsData = SalaryStdDataHelper
                .getByItemIds(Collections.singleton(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE), stdDataEntities);
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> fixedSsDataMap = SalaryStdDataHelper.groupByGradeAndRank(fixedSsData);

        List<SalaryStdDataEntity> fixedTotalItemStdData = SalaryStdDataHelper
                .getByItemIds(Collections.singleton(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL), stdDataEntities);
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> fixedTotalMap = SalaryStdDataHelper.groupByGradeAndRank(fixedTotalItemStdData);

        List<SalaryStdDataEntity> unfixedTotalItemStdData = SalaryStdDataHelper
                .getByItemIds(Collections.singleton(SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL), stdDataEntities);
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> unfixedTotalMap = SalaryStdDataHelper.groupByGradeAndRank(unfixedTotalItemStdData);

        // 获取标准合计标题项
        SalaryStdItemEntity totalItem = SalaryStdItemHelper
                .getItemBySpecialIdentity(itemEntities, false, Collections.singletonList(SalaryStandardConstants.S_ITEM_TOTAL))
                .get(0);

        // Items whose fixed state is 0. When this list is empty, a missing unfixed total lets the
        // total fall back to the fixed total alone.
        List<SalaryStdItemEntity> unfixedTotalItems = SalaryStdItemHelper.getItemByFixedState(itemEntities, 0);

        // 取得'标准合计'可以计算的薪档
        List<SalaryRankEntity> rankOfTotalItem = GradeRankHelper.getInstance()
                .getCalcRankOfItemWithExt(baseEntity, totalItem, rankEntities);

        GradeRankHelper.getMinStandardRank(rankEntities);

        // 取标准档，用于计算固浮比率
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardAndSpecialRank(rankEntities, Collections.emptyList());

        // 上次自动计算时的'只有薪点人数/标准合计' 标准档数据是否被修改
        Map<Long, Boolean> dataChangedFlagsByStandard = isStdItemDataChanged(allData, lastCalcResultData,
                SalaryItemLabelEnum.STANDARD, Collections.<Long>emptyList());

        // 上次自动计算时'固浮比' 数据是否被修改
        Map<Long, Boolean> dataChangedFlagsByFs = isStdItemDataChanged(allData, lastCalcResultData,
                SalaryItemLabelEnum.SPECIAL, Collections.singletonList(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE));

        // Totals derived from the ratio are rounded to the currency's amount precision, or to 2
        // decimals without a currency.
        int amountScale = baseEntity.getCurrencyEntity() == null ? SAVE_SCALE : baseEntity.getCurrencyEntity()
                .getAmtPrecision();

        // Created once outside the loops so getConstraintWithCache can reuse constraints across
        // grades and ranks.
        EntryFieldConstraintMapping constraintMapping = new EntryFieldConstraintMapping();
        // 根据标准薪资表数据 开始计算
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            Long currentGradeIdentity = gradeEntity.getGradeIdentity();
            Map<Long, List<SalaryStdDataEntity>> tempGradeFixedTotal = fixedTotalMap.get(currentGradeIdentity);
            Map<Long, List<SalaryStdDataEntity>> tempGradeFixedScale = fixedSsDataMap.get(currentGradeIdentity);
            Map<Long, List<SalaryStdDataEntity>> tempGradeUnFixedTotal= unfixedTotalMap.get(currentGradeIdentity);

            Map<Long, List<SalaryStdDataEntity>> tempGradeTotal = totalItemDataMap.get(currentGradeIdentity);
            // All four items need rows in this grade; otherwise the whole grade, totals and ratio
            // alike, keeps its current values.
            if (MapUtils.isEmpty(tempGradeFixedTotal) //固定金额
                || MapUtils.isEmpty(tempGradeFixedScale) //固浮比率
                || MapUtils.isEmpty(tempGradeUnFixedTotal) //浮动金额
                || MapUtils.isEmpty(tempGradeTotal)) { //如果等级都是null，则跳过
                continue;
            }

            // A grade absent from a flag map counts as unchanged.
            Boolean dataChanged = dataChangedFlagsByStandard.getOrDefault(currentGradeIdentity, Boolean.FALSE);
            Boolean dataChangedByFs = dataChangedFlagsByFs.getOrDefault(currentGradeIdentity, Boolean.FALSE);

            // A grade whose standard data and ratio data are both unchanged since the last
            // automatic calculation keeps its values as they are.
            if (!dataChanged && !dataChangedByFs) {
                continue;
            }

            //合计的计算：标准合计 = 固定金额合计 + 浮动金额合计
            for (SalaryRankEntity rankEntity : rankOfTotalItem) {
                // First pass: fill the total of every calculable rank. The ratio pass below reads
                // these fresh totals, so the order of the two passes matters.
                Long currentRankIdentity = rankEntity.getRankIdentity();

                // A calculable rank without a total row in this grade has nothing to fill.
                List<SalaryStdDataEntity> curTotalEntities = tempGradeTotal.get(currentRankIdentity);
                if (CollectionUtils.isEmpty(curTotalEntities)) {
                    continue;
                }
                // Only the first total row of the cell is read or written.
                SalaryStdDataEntity curTotal = curTotalEntities.get(0);
                List<SalaryStdDataEntity> curFixedScaleEntities = tempGradeFixedScale.get(currentRankIdentity);
                List<SalaryStdDataEntity> curFixedTotalEntities = tempGradeFixedTotal.get(currentRankIdentity);
                List<SalaryStdDataEntity> curUnFixedTotalEntities = tempGradeUnFixedTotal.get(currentRankIdentity);

                // A rank that lacks a ratio, fixed-total or unfixed-total row gets a null total.
                if (CollectionUtils.isEmpty(curFixedScaleEntities) || CollectionUtils.isEmpty(curFixedTotalEntities)
                    || CollectionUtils.isEmpty(curUnFixedTotalEntities)) {
                    curTotal.setMin(null);
                    continue;
                }

                SalaryStdDataEntity curFixedScale = curFixedScaleEntities.get(0);
                SalaryStdDataEntity curFixedTotal = curFixedTotalEntities.get(0);
                SalaryStdDataEntity curUnFixedTotal = curUnFixedTotalEntities.get(0);

                //固定金额合计为null时，标准合计为null
                if (null == curFixedTotal.getMin()) {
                    // Covers every later branch as well: a null fixed total always yields a null
                    // total.
                    curTotal.setMin(null);
                    continue;
                }
                //固浮比率不为null 且标准档数据未被修改时，更新标准合计为 固定金额 ÷ (固浮比率 ÷ 100)
                if (null != curFixedScale.getMin() && !dataChanged) {
                    //当固浮比率为0时，标准合计为0
                    if (curFixedScale.getMin().compareTo(BigDecimal.ZERO) != 0) {
                        //  固浮比率现为百分比，故而除以100
                        BigDecimal scale = curFixedScale.getMin().multiply(ONE_PERCENT);
                        // Used when only the ratio side changed, so the total is derived from the
                        // entered ratio. Example: fixed 6000 and ratio 60 give scale 0.60, and
                        // 6000 ÷ 0.60 = 10000.00 at amount scale 2.
                        curTotal.setMin(curFixedTotal.getMin().divide(scale, amountScale, ROUND));
                    } else {
                        // The zero case is handled before dividing, which avoids a division by
                        // zero.
                        curTotal.setMin(BigDecimal.ZERO);
                    }
                    continue;
                }
                //浮动金额合计 不为null时，标准合计 = 固定金额合计 + 浮动金额合计
                if (null != curUnFixedTotal.getMin()) {
                    // Used when standard data changed or the ratio is empty. Example: fixed 6000 +
                    // unfixed 4000 = 10000.
                    curTotal.setMin(curFixedTotal.getMin().add(curUnFixedTotal.getMin()));
                    continue;
                }
                //没有浮动项时，标准合计 = 固定金额合计
                if (CollectionUtils.isEmpty(unfixedTotalItems)) {
                    // Without any fixed-state-0 items, a missing unfixed total does not block the
                    // result, and the total equals the fixed total.
                    curTotal.setMin(curFixedTotal.getMin());
                    continue;
                }
                // Reached when unfixed items exist but this rank's unfixed total is null.
                curTotal.setMin(null);

            }

            //固浮比率为空或标准档数据被修改时，更新固浮比率
            //固浮比率 = 固定金额合计 / 标准合计(所有标准档之和) × 100
            BigDecimal allRankSumOfTotal = calcSum(tempGradeTotal, standardRanks);
            BigDecimal allRankSumOfFixedTotal = calcSum(tempGradeFixedTotal, standardRanks);
            // Second pass: every calculable rank that has a ratio row receives the same
            // grade-level ratio.
            for (SalaryRankEntity tempRank : rankOfTotalItem) {
                //有数据时才计算固浮比率
                List<SalaryStdDataEntity> tempRankFixedScaleEntities = tempGradeFixedScale.get(tempRank.getRankIdentity());
                if (null != allRankSumOfTotal && null != allRankSumOfFixedTotal
                        && !CollectionUtils.isEmpty(tempRankFixedScaleEntities)) {

                    SalaryStdDataEntity tempRankFixedScale = tempGradeFixedScale.get(tempRank.getRankIdentity())
                            .get(0);
                    if (null != tempRankFixedScale.getMin() && !dataChanged) {
                        // An existing ratio is kept unless the standard data changed, so a ratio
                        // the user entered survives the recalculation triggered by its own change.
                        continue;
                    }
                    //标准合计为0时，固浮比率为0
                    if (allRankSumOfTotal.compareTo(BigDecimal.ZERO) == 0) {
                        // A zero grade total sets the ratio to 0 and avoids dividing by it.
                        tempRankFixedScale.setMin(BigDecimal.ZERO);
                    } else {
                        // 获取固浮比率的精度，更新为精度位数
                        DecimalConverter constraint = constraintMapping.getConstraintWithCache(baseEntity, fixScaleItem, tempRank, 1);
                        //固定金额 / 标准合计 × 100
                        tempRankFixedScale.setMin(allRankSumOfFixedTotal.divide(allRankSumOfTotal, CALC_SCALE, ROUND).multiply(
                                HUNDRED).setScale(constraint.getScale(), ROUND));
                    }
                }
            }

        }
    }

    /**
     * 计算薪资比率
     * 薪资比率 = 当前金额 ÷ (薪资中值 × 系数)
     *
     * @param amount 当前金额
     * @param min    薪资最小值
     * @param max    薪资最大值
     * @deprecated
     */
    @Deprecated
    public static BigDecimal calcSalaryRatio(BigDecimal amount, BigDecimal min, BigDecimal max,
                                             BigDecimal coefficientValue) {
        // The midpoint is (max + min) ÷ 2 at 4 decimals. Example: amount 5500, min 4000, max 6000
        // and coefficient 1 give midpoint 5000 and 5500 ÷ 5000 = 1.1000. A zero midpoint returns
        // 0.
        if (amount != null && min != null && max != null) {
            // 中值计算保留4位小数,中值为0不可做除数
            BigDecimal mid = max.add(min).divide(HALF, 4, ROUND);
            if (mid.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            return amount.divide(mid.multiply(coefficientValue), CALC_SCALE, ROUND).setScale(SAVE_SCALE_1, ROUND);
        }
        return null;
    }

    /**
     * 计算薪资比率
     * 薪资比率 = 当前金额 ÷ (薪级中间值 × 系数)，保留4位小数
     *
     * @param amount 当前金额值
     * @param middleVal    薪级中间值
     */
    public static BigDecimal calcSalaryRatioNew(BigDecimal amount, BigDecimal middleVal,
                                             BigDecimal coefficientValue) {
        // Same as the deprecated version, but the caller supplies the midpoint. Example: amount
        // 5200, middle 4000 and coefficient 1.3 give 5200 ÷ 5200 = 1.0000. A null coefficient is
        // not checked here.
        if (amount != null && middleVal != null ) {
            // 中值为0不可做除数
            if (middleVal.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            return amount.divide(middleVal.multiply(coefficientValue), CALC_SCALE, ROUND).setScale(SAVE_SCALE_1, ROUND);
        }
        return null;
    }

    /**
     * 计算薪档渗透度
     * 公式： （区间值 - 区间最小值*独立系数）/（区间最大值*独立系数-区间最小值*独立系数）
     */
    public static BigDecimal calcSalaryPermeability(BigDecimal amount, BigDecimal min, BigDecimal max,
                                                    BigDecimal coefficientValue) {
        // Both bounds are scaled by the coefficient. Example: amount 5000 with bounds 4000 and
        // 6000 and coefficient 1 gives (5000 − 4000) ÷ 2000 = 0.5000. Only an exactly zero width
        // returns 0; unlike the three-argument version, a negative width is still divided by.
        if (amount != null && min != null && max != null) {
            BigDecimal interval = (max.multiply(coefficientValue)).subtract(min.multiply(coefficientValue));
            if (interval.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            return amount.subtract(min.multiply(coefficientValue)).divide(interval, CALC_SCALE, ROUND)
                    .setScale(SAVE_SCALE_1, ROUND);
        }
        return null;
    }

    /**
     * 计算薪档渗透度，计算结果*100 保留2位小数
     *
     * @param amount 区间值
     * @param min    区间最小值
     * @param max    区间最大值
     * @deprecated
     */
    @Deprecated
    public static BigDecimal calcSalaryPermeability(BigDecimal amount, BigDecimal min, BigDecimal max) {
        // A zero or negative width returns 0. The fraction is turned into a percentage: 5000
        // within 4000..6000 gives 50.00.
        if (amount != null && min != null && max != null) {
            BigDecimal interval = max.subtract(min);
            if (interval.compareTo(BigDecimal.ZERO) <= 0) {
                return BigDecimal.ZERO;
            }
            return amount.subtract(min).divide(interval, CALC_SCALE, ROUND).multiply(HUNDRED)
                    .setScale(SAVE_SCALE, ROUND);
        }
        return null;
    }

    /**
     * 计算实际涨薪幅度 保留2位小数
     *
     * @param actualAmount 原金额
     * @param finalAmount  新值（变动值）
     */
    public static BigDecimal calcSalaryActualRange(BigDecimal actualAmount, BigDecimal finalAmount) {
        if (actualAmount != null && finalAmount != null) {
            // A decrease gives a negative result, for example 1000 → 900 gives −10.00.
            BigDecimal interval = finalAmount.subtract(actualAmount);
            // A zero original amount returns 0 and avoids dividing by zero.
            if (actualAmount.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            // The result is 100 × the difference ÷ the original amount, at 2 decimals. For example,
            // 1000 → 1100 gives 10000 ÷ 1000 = 10.00.
            return interval.multiply(HUNDRED).divide(actualAmount, CALC_SCALE, ROUND).setScale(SAVE_SCALE, ROUND);
        }
        return null;
    }

    /**
     * 按百分比计算金额：计算对象 × 百分比 ÷ 100
     *
     * @param source 计算对象
     * @param range  百分比，例如 10
     */
    public static BigDecimal calcAmountWithRange(BigDecimal source, BigDecimal range) {
        // The product is not rescaled, so its scale is the sum of the input scales plus 2.
        // Example: 5000 × (10 × 0.01 = 0.10) = 500.00. A zero range returns ZERO at scale 0.
        if (null != range && source != null) {
            if (range.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            return source.multiply(range.multiply(ONE_PERCENT));
        }
        return null;
    }

    /**
     * 判断两个值是否不相等，null 视为 0
     *
     * @param source 比较对象
     * @param target 比较目标
     */
    public static boolean checkDifferOverCertainValue(BigDecimal source, BigDecimal target) {
        // Nulls count as zero, so null and 0 are equal. compareTo ignores scale, so 1.0 and 1.00
        // are also equal. Any other difference returns true.
        source = source == null ? BigDecimal.ZERO : source;
        target = target == null ? BigDecimal.ZERO : target;
        return source.compareTo(target) != 0;
    }

    /**
     * 按金额反推百分比：结果 ÷ 基数 × 100，保留2位小数
     */
    public static BigDecimal calcRangeWithAmount(BigDecimal source, BigDecimal result) {
        // The inverse of calcAmountWithRange: 500 of 5000 gives 0.1, × 100 = 10.00. A zero base
        // returns 0 instead of dividing.
        if (null != result && source != null) {
            if (source.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            return result.divide(source, CALC_SCALE, ROUND).multiply(HUNDRED).setScale(SAVE_SCALE, ROUND);
        }
        return null;
    }

    /**
     * 计算参与标准合计的薪档最小值之和，任一为null则返回null
     */
    private static BigDecimal calcSum(Map<Long, List<SalaryStdDataEntity>> rankToDataMap,
                                      List<SalaryRankEntity> standardRank) {
        // Reads the first row's min for each listed rank. Example: standard ranks with mins 3000,
        // 3500 and 4000 give 10500.
        BigDecimal sum = BigDecimal.ZERO;
        for (SalaryRankEntity rank : standardRank) {
            List<SalaryStdDataEntity> entities = rankToDataMap.get(rank.getRankIdentity());
            // A standard rank without an entry in the map, or without rows, makes the sum null.
            if (CollectionUtils.isEmpty(entities)) {
                return null;
            }
            SalaryStdDataEntity entity = entities.get(0);
            if (null == entity.getMin()) {
                return null;
            }
            sum = sum.add(entity.getMin());
        }
        return sum;
    }

    /**
     * 判断标准项、特殊标题项是否被修改
     * @param currentData               当前数据
     * @param lastCalcResultData        上一次计算结果的数据
     * @param salaryItemLabelEnum       要判断的标题项为 标准项、特殊标题项
     * @param specialItemIdentitys      要判断的特殊标题项（标题项为 特殊标题项时才有用）
     */
    public static Map<Long, Boolean> isStdItemDataChanged(SalaryStandardEntryData currentData,
                                                          SalaryStandardEntryData lastCalcResultData,
                                                          SalaryItemLabelEnum salaryItemLabelEnum,
                                                          List<Long> specialItemIdentitys) {
        // Every current grade starts as unchanged. Grades absent from the current data never
        // appear in the result.
        List<SalaryGradeEntity> gradeEntities = currentData.getGradeEntities();
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(gradeEntities.size());

        // 先将所有等级改变 都设置为false
        for (SalaryGradeEntity grade : gradeEntities) {
            result.put(grade.getGradeIdentity(), Boolean.FALSE);
        }

        // 从来没有进行过自动计算，则所有等级都视为被改变
        if (null == lastCalcResultData) {
            // Without a previous calculation there is nothing to compare against, so every grade
            // counts as changed.
            reverseTo(result, Boolean.TRUE);
            return result;
        }

        // 薪等、薪级在上次计算后有变化，则所有等级的标准项、特殊标题项都有被改变
        if (currentData.getGradeEntities().size() != lastCalcResultData.getGradeEntities().size()
            || currentData.getRankEntities().size() != lastCalcResultData.getRankEntities().size()) {
            reverseTo(result, Boolean.TRUE);
            return result;
        }

        // 上次计算时 标题项 有变化，则所有等级的标准项、特殊标题项都有被改变
        boolean itemChanged = SalaryStdItemHelper
                .isChanged(currentData.getItemEntities(), lastCalcResultData.getItemEntities());
        if (itemChanged) {
            reverseTo(result, Boolean.TRUE);
            return result;
        }

        // 通过'薪等-标题项-薪级' 来分组，为了之后能进行比较
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> currDataMap = SalaryStdDataHelper
                .groupByGradeItemRank(currentData.getStdDataEntities());
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> lastCalcDataMap = SalaryStdDataHelper
                .groupByGradeItemRank(lastCalcResultData.getStdDataEntities());

        // 要判断的标题项为 标准项、特殊标题项
        List<SalaryStdItemEntity> items = null;
        // STANDARD selects items through the true flag with no identity filter. Any other label
        // selects the items whose special identities are listed.
        if (salaryItemLabelEnum.equals(SalaryItemLabelEnum.STANDARD)) {
            items = SalaryStdItemHelper.getItemBySpecialIdentity(currentData.getItemEntities(), true, Collections.<Long>emptyList());
        } else {
            items = SalaryStdItemHelper.getItemBySpecialIdentity(currentData.getItemEntities(), false, specialItemIdentitys);
        }

        // 取标准档
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardAndSpecialRank(currentData.getRankEntities(), Collections.emptyList());

        // The label lets the rank loop jump straight to the next grade once a change is found,
        // since one change settles the grade.
        gradeLoop:
        for (SalaryGradeEntity gradeEntity : currentData.getGradeEntities()) {
            Long gradeId = gradeEntity.getGradeIdentity();

            Map<Long, Map<Long, SalaryStdDataEntity>> itemMap = currDataMap.get(gradeId);
            Map<Long, Map<Long, SalaryStdDataEntity>> lastItemMap = lastCalcDataMap.get(gradeId);

            // 上次计算没有该薪等的数据，视为有变化
            if (lastItemMap == null) {
                Boolean isChanged = Boolean.TRUE;
                result.put(gradeId, isChanged);
                continue;
            }

            // Only the selected items and only the standard ranks are compared; edits to other
            // ranks or items leave the grade unchanged.
            for (SalaryStdItemEntity itemEntity : items) {
                Map<Long, SalaryStdDataEntity> rankMap = itemMap.get(itemEntity.getItemIdentity());
                Map<Long, SalaryStdDataEntity> lastRankMap = lastItemMap.get(itemEntity.getItemIdentity());

                // 上次计算没有该标题项的数据，视为有变化
                if (lastRankMap == null) {
                    Boolean isChanged = Boolean.TRUE;
                    result.put(gradeId, isChanged);
                    // break ends the item loop, which is the last step for this grade.
                    break;
                }

                // 逐个比较标准档数据
                for (SalaryRankEntity rankEntity : standardRanks) {
                    SalaryStdDataEntity curData = rankMap.get(rankEntity.getRankIdentity());
                    SalaryStdDataEntity lastData = lastRankMap.get(rankEntity.getRankIdentity());
                    BigDecimal curDataMin = null;

                    if (curData != null) {
                        curDataMin = curData.getMin();
                    }

                    // 上次数据存在、实体对象相等且最小值一致时，视为没有变化
                    if (lastData != null && !ObjectUtils.notEqual(curData, lastData)
                        && (null != curDataMin || null == lastData.getMin())
                        && (null == curDataMin || null != lastData.getMin())
                        && (null == curDataMin || null == lastData.getMin()
                            || curDataMin.compareTo(lastData.getMin()) == 0)) {
                        continue;
                    }

                    Boolean isChanged = Boolean.TRUE;
                    result.put(gradeId, isChanged);
                    continue gradeLoop;
                }
            }
        }

        return result;
    }

    /**
     * Overwrites every value with the same flag and keeps the grade keys.
     */
    private static void reverseTo(Map<Long, Boolean> result, Boolean flag) {
        for (Map.Entry<Long, Boolean> entry : result.entrySet()) {
            entry.setValue(flag);
        }
    }

    /**
     * Runs doCalculate through callReplaceIfPresent, then afterCalculate through callAfter. Both
     * calls get the same event, so anything doCalculate sets on it is visible to afterCalculate.
     * The string keys name the two interface methods.
     */
    public static void calculate(IFormView form, SalaryStandardEntryData current, SalaryStandardEntryData last) {
        // 对外提供doCalculate 与 afterCalculate接口的扩展
        StdTableCalculateEvent evt = new StdTableCalculateEvent(form);
        evt.setCurrentData(current);
        evt.setLastData(last);
        DefaultStdTableExtPlugin defaultPlugin = new DefaultStdTableExtPlugin();

        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory
                .create(defaultPlugin, IStdTableExtPlugin.class,
                        "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#doCalculate", null);

        proxy.callReplaceIfPresent(target -> {
            IStdTableExtPlugin plugin = (IStdTableExtPlugin) target;
            plugin.doCalculate(evt);
            return null;
        });

        HRPluginProxy<IStdTableExtPlugin> proxyAfter = HRPlugInProxyFactory
                .create(defaultPlugin, IStdTableExtPlugin.class,
                        "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#afterCalculate", null);

        proxyAfter.callAfter(target -> {
            IStdTableExtPlugin plugin = (IStdTableExtPlugin) target;
            plugin.afterCalculate(evt);
            return null;
        });
    }

    /**
     * Returns a percentage and leaves the result at scale 10. Example: 5500 ÷ midpoint 5000 =
     * 1.1000000000, × 100 = 110.0000000000. A zero midpoint returns 0.
     */
    @Deprecated
    public static BigDecimal calcSalaryRatio(BigDecimal amount, BigDecimal min, BigDecimal max) {
        if (amount != null && min != null && max != null) {
            // 中值计算保留4位小数
            // 中值为0不可做除数
            BigDecimal mid = max.add(min).divide(HALF, 4, ROUND);
            if (mid.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            return amount.divide(mid, CALC_SCALE, ROUND).multiply(HUNDRED);
        }
        return null;
    }

    /**
     * Rescales salary count, min, middle and max of every row to the precision of their
     * constraints, using indexes 0 to 3. The mapping is created once so its cache serves all rows.
     * Nothing happens when rows, items or ranks are empty.
     */
    public static void resetPrecision(SalaryStandardEntryData entryData) {
        EntryFieldConstraintMapping mapping = new EntryFieldConstraintMapping();

        if (CollectionUtils.isNotEmpty(entryData.getStdDataEntities())
                && CollectionUtils.isNotEmpty(entryData.getItemEntities())
                && CollectionUtils.isNotEmpty(entryData.getRankEntities())) {
            SalaryStandardBaseEntity baseEntity = entryData.getStdBaseEntity();

            Map<Long, SalaryStdItemEntity> itemMap = SalaryStdItemHelper.groupById(entryData.getItemEntities());
            Map<Long, SalaryRankEntity> rankMap = GradeRankHelper.groupByRankIdentity(entryData.getRankEntities());

            for (SalaryStdDataEntity data : entryData.getStdDataEntities()) {
                // Null and zero values are left unscaled, and so is any value with no constraint.
                // Example: min 1234.5678 with scale 2 becomes 1234.57.
                if ((data.getSalaryCount() != null) && (data.getSalaryCount().compareTo(BigDecimal.ZERO) != 0)) {
                    // 获取薪等人数的精度（小数位数），更新为精度位数
                    DecimalConverter constraint = mapping.getConstraintWithCache(baseEntity, itemMap.get(data.getItemIdentity()),
                            rankMap.get(data.getRankIdentity()), 0);
                    if (constraint != null) {
                        data.setSalaryCount(data.getSalaryCount().setScale(constraint.getScale(), ROUND));
                    }
                }
                if ((data.getMin() != null) && (data.getMin().compareTo(BigDecimal.ZERO) != 0)) {
                    // 获取最小值的精度（小数位数），更新为精度位数
                    DecimalConverter constraint = mapping.getConstraintWithCache(baseEntity, itemMap.get(data.getItemIdentity()),
                            rankMap.get(data.getRankIdentity()), 1);
                    if (constraint != null) {
                        data.setMin(data.getMin().setScale(constraint.getScale(), ROUND));
                    }
                }
                if ((data.getMiddle() != null) && (data.getMiddle().compareTo(BigDecimal.ZERO) != 0)) {
                    // 获取中值的精度（小数位数），更新为精度位数
                    DecimalConverter constraint = mapping.getConstraintWithCache(baseEntity, itemMap.get(data.getItemIdentity()),
                            rankMap.get(data.getRankIdentity()), 2);
                    if (constraint != null) {
                        data.setMiddle(data.getMiddle().setScale(constraint.getScale(), ROUND));
                    }
                }
                if ((data.getMax() != null) && (data.getMax().compareTo(BigDecimal.ZERO) != 0)) {
                    // 获取最大值的精度（小数位数），更新为精度位数
                    DecimalConverter constraint = mapping.getConstraintWithCache(baseEntity, itemMap.get(data.getItemIdentity()),
                            rankMap.get(data.getRankIdentity()), 3);
                    if (constraint != null) {
                        data.setMax(data.getMax().setScale(constraint.getScale(), ROUND));
                    }
                }
            }
        }
    }

}
