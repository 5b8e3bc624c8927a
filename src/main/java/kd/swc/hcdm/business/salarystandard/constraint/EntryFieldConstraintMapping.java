/*
 * Decides the decimal constraint and field type for each standard-table cell from the seq column,
 * the item and the rank. createConstraint checks salary count, then the fixed-salary-scale item,
 * then the percent ranks. Anything left is an amount scaled by the standard's currency precision.
 * getConstraintWithCache builds each converter once per item, rank and seq key and reuses it for
 * the life of the mapping object. FieldTypeHelper applies the same three checks to pick
 * decimalfield or amountfield.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.converter.Converter;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * 薪酬标准表单元格字段的类型与取值约束（精度、小数位、取值范围）
 * <ul>
 * <li>薪点数：数值字段，2 位小数，不小于 0；</li>
 * <li>百分比（固浮比率，宽带的递增系数、带宽、重叠度、等比）：数值字段，2 位小数，固浮比率取 0~100；</li>
 * <li>其余金额：金额字段，小数位取标准表币种的金额精度，不小于 0。</li>
 * </ul>
 * 同一映射对象内按“项目标识-薪档标识-区间列”缓存约束。
 */
public class EntryFieldConstraintMapping {

    public static final String FIELD_TYPE_DECIMAL = "decimalfield";

    public static final String FIELD_TYPE_AMOUNT = "amountfield";

    /**
     * 字段总位数
     */
    public static final int PRECISION = 23;

    public static final int DEFAULT_AMOUNT_SCALE = 2;

    public static final int COUNT_SCALE = 2;

    public static final int PERCENT_SCALE = 2;

    public static final String SCOPE_NOT_NEGATIVE = "[0,]";

    public static final String SCOPE_PERCENT = "[0,100]";

    /**
     * Rank identities whose cells hold percentages rather than amounts.
     */
    private static final Set<Long> PERCENT_RANK_IDENTITIES = new HashSet<>(Arrays.asList(
            SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStandardConstants.S_RANK_WIDTH,
            SalaryStandardConstants.S_RANK_OVERLAP, SalaryStandardConstants.S_RANK_ISOMETRIC));

    private final FieldTypeHelper fieldTypeHelper = new FieldTypeHelper();

    /**
     * Per-instance cache, filled by getConstraintWithCache and never cleared.
     */
    private final Map<String, DecimalConverter> constraintCache = new HashMap<>(16);

    public FieldTypeHelper getFieldTypeHelper() {
        return fieldTypeHelper;
    }

    /**
     * 取单元格的取值约束（带缓存）
     *
     * @param baseEntity 标准表
     * @param item       项目
     * @param rank       薪档，表格展示时可为空
     * @param seq        区间列：0 薪点数，1 最小值，2 中值，3 最大值
     */
    public DecimalConverter getConstraintWithCache(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item,
                                                   SalaryRankEntity rank, int seq) {
        // For example, item 101, no rank and seq 1 give "101__1". The standard is not part of the
        // key, so a later call with a different standard gets the converter built first.
        String key = (item == null ? "" : item.getItemIdentity()) + "_" + (rank == null ? "" : rank.getRankIdentity()) + "_" + seq;
        DecimalConverter converter = constraintCache.get(key);
        if (converter == null) {
            converter = createConstraint(baseEntity, item, rank, seq);
            constraintCache.put(key, converter);
        }
        return converter;
    }

    /**
     * 取单元格的值转换器（导入、校验用）
     */
    public Converter getConverterWithExt(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item,
                                         SalaryRankEntity rank, int seq) {
        // Returns the same cached DecimalConverter instance under the Converter type.
        return getConstraintWithCache(baseEntity, item, rank, seq);
    }

    private static DecimalConverter createConstraint(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item,
                                                     SalaryRankEntity rank, int seq) {
        // Check order matters: a salary-count cell of the fixed-scale item or of a percent rank
        // still gets the count constraint.
        if (isSalaryCount(seq)) {
            return new DecimalConverter(SCOPE_NOT_NEGATIVE, PRECISION, COUNT_SCALE);
        }
        // The fixed-salary-scale special item is capped at 0 to 100 on its non-count columns.
        if (isFixedSalaryScale(item)) {
            return new DecimalConverter(SCOPE_PERCENT, PRECISION, PERCENT_SCALE);
        }
        if (isPercentRank(rank)) {
            return new DecimalConverter(SCOPE_NOT_NEGATIVE, PRECISION, PERCENT_SCALE);
        }
        // Without a standard or a currency, amounts use 2 decimals. Otherwise they use the
        // currency's amount precision.
        int scale = DEFAULT_AMOUNT_SCALE;
        if (baseEntity != null && baseEntity.getCurrencyEntity() != null) {
            scale = baseEntity.getCurrencyEntity().getAmtPrecision();
        }
        return new DecimalConverter(SCOPE_NOT_NEGATIVE, PRECISION, scale);
    }

    private static boolean isSalaryCount(int seq) {
        return seq == SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode();
    }

    private static boolean isFixedSalaryScale(SalaryStdItemEntity item) {
        // The identity alone is not enough. Only a non-standard item with that identity counts.
        return item != null && item.getItemLabel() != SalaryItemLabelEnum.STANDARD
                && Objects.equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, item.getItemIdentity());
    }

    private static boolean isPercentRank(SalaryRankEntity rank) {
        return rank != null && PERCENT_RANK_IDENTITIES.contains(rank.getRankIdentity());
    }

    /**
     * 单元格字段类型：薪点数及百分比为数值字段，其余为金额字段
     */
    public static class FieldTypeHelper {

        /**
         * 按项目分组展示时的字段类型
         */
        public String getFieldTypeForGroupItemWithExt(SalaryStandardTypeEnum type, SalaryStdItemEntity item,
                                                      SalaryRankEntity rank, int seq) {
            // Uses the same three checks as createConstraint, so a cell's field type agrees with
            // its converter.
            if (isSalaryCount(seq) || isFixedSalaryScale(item) || isPercentRank(rank)) {
                return FIELD_TYPE_DECIMAL;
            }
            return FIELD_TYPE_AMOUNT;
        }

        /**
         * 表格展示时的字段类型
         */
        public String getFieldTypeForTabularWithExt(SalaryStandardTypeEnum type, SalaryStdItemEntity item, int seq) {
            // A null rank is passed, so percent ranks never make a tabular cell a decimal field.
            return getFieldTypeForGroupItemWithExt(type, item, null, seq);
        }
    }
}
