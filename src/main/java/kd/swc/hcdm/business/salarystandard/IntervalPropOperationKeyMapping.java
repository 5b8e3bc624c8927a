/*
 * Chooses how the salary interval columns of a standard item are built, from the standard type,
 * the item label and the show-only-salary-count flag.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.common.enums.IntervalPropOperationKey;

/**
 * 薪资区间列（薪点数、最小值、中值、最大值）的默认取法：按薪酬标准类型、项目标签和“只显示薪点数”决定
 * <ul>
 * <li>宽带：标准项取标准表设置的全部区间列，特殊标题项只有一个值列；</li>
 * <li>系列，使用薪点：标准项为“薪点数 + 值（由薪点数计算，锁定）”，只显示薪点数时只有薪点数；
 * 特殊标题项只有一个值列，只显示薪点数时不显示；</li>
 * <li>系列，不使用薪点：只有一个值列。</li>
 * </ul>
 */
public class IntervalPropOperationKeyMapping {

    private static final int DISPLAY_ONLY_SALARY_COUNT = 1;

    private IntervalPropOperationKeyMapping() {
    }

    public static IntervalPropOperationKey getOperationKey(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item,
                                                           int displayOnlySalaryCount) {
        // A missing standard, standard type or item yields no columns.
        if (baseEntity == null || baseEntity.getType() == null || item == null) {
            return IntervalPropOperationKey.RETURN_EMPTY;
        }
        boolean standardItem = item.getItemLabel() == SalaryItemLabelEnum.STANDARD;
        if (baseEntity.getType() == SalaryStandardTypeEnum.BROADBAND) {
            // A broadband standard ignores the display flag.
            return standardItem ? IntervalPropOperationKey.REFERENCE_ALL : IntervalPropOperationKey.CREATE_SMALLEST;
        }
        if (!baseEntity.isUseSalaryCount()) {
            return IntervalPropOperationKey.CREATE_SMALLEST;
        }
        // Only the value 1 means show only the salary count; any other number, such as 0 or 2,
        // shows the value column too.
        boolean onlySalaryCount = displayOnlySalaryCount == DISPLAY_ONLY_SALARY_COUNT;
        if (standardItem) {
            return onlySalaryCount ? IntervalPropOperationKey.CREATE_SALARY_COUNT
                    : IntervalPropOperationKey.CREATE_SALARY_COUNT_AND_SMALLEST;
        }
        // Non-standard items under salary-count standards get one value column, or none when only
        // the salary count is shown.
        return onlySalaryCount ? IntervalPropOperationKey.RETURN_EMPTY : IntervalPropOperationKey.CREATE_SMALLEST;
    }
}
