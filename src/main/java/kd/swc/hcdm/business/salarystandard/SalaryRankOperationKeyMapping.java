/*
 * Picks which salary ranks an item under grouped-by-item display uses, with one lookup for display
 * and one for calculation. Each lookup returns null when the standard or the item is null, so
 * callers must handle a missing key.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.common.enums.SalaryRankOperationKey;

/**
 * 按项目分组展示时，项目下默认的薪档取法
 * <ul>
 * <li>展示：宽带标准项显示全部薪档（标准薪档及特殊薪档），其余只显示标准薪档；</li>
 * <li>计算：只用标准薪档。</li>
 * </ul>
 */
public class SalaryRankOperationKeyMapping {

    private SalaryRankOperationKeyMapping() {
    }

    /**
     * 展示用的薪档取法；标准或项目为空时返回 null
     */
    public static SalaryRankOperationKey getDisplayRankOperationKeyForGroupItem(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item) {
        if (baseEntity == null || item == null) {
            return null;
        }
        // Only a standard-label item of a broadband standard gets REFERENCE_ALL. Special items of
        // a broadband standard, and every item of any other standard type, fall through to
        // FETCH_STANDARD.
        if (baseEntity.getType() == SalaryStandardTypeEnum.BROADBAND && item.getItemLabel() == SalaryItemLabelEnum.STANDARD) {
            return SalaryRankOperationKey.REFERENCE_ALL;
        }
        return SalaryRankOperationKey.FETCH_STANDARD;
    }

    /**
     * 计算用的薪档取法；标准或项目为空时返回 null
     */
    public static SalaryRankOperationKey getCalcRankOperationKeyForGroupItem(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item) {
        if (baseEntity == null || item == null) {
            return null;
        }
        // Calculation ignores both the standard type and the item label, so every non-null pair
        // gives FETCH_STANDARD.
        return SalaryRankOperationKey.FETCH_STANDARD;
    }
}
