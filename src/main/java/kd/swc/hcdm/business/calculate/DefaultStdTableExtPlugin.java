/*
 * Default handlers for the salary-standard-table extension point: each onGet method reads its
 * inputs from an event and writes a default back onto it, mostly by delegating to the
 * salarystandard helpers. Several handlers return without setting anything when a required input
 * is null, so the event keeps its prior value. doCalculate runs in a fixed order: salary-count
 * amounts, then the fixed and floating totals, then the standard total and fixed ratio, then
 * precision. Per the item tips, the totals sum item values and the standard total and ratio are
 * built from the two totals, so reordering these calls would use stale values.
 */
package kd.swc.hcdm.business.calculate;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetDefaultDisplayParamEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetIntervalPropEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemRankEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemTipsEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetOnlySalaryCountEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetSpecialRankEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEvent;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.salarystandard.FieldLockStatusMapping;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

/**
 * 薪酬标准表扩展点的默认实现：展示参数、只显示薪点数、区间列、项目薪档、特殊薪档、字段锁定、项目提示的默认值，
 * 以及标准表的自动计算（薪点金额、固定/浮动金额合计、标准合计及固浮比率、精度）
 */
public class DefaultStdTableExtPlugin implements IStdTableExtPlugin {

    /**
     * 只显示薪点数：未勾选
     */
    private static final int ONLY_SALARY_COUNT_UNCHECKED = 2;

    /**
     * 只显示薪点数：不可见
     */
    private static final int ONLY_SALARY_COUNT_INVISIBLE = -1;

    /**
     * Use-type value that selects the display variant of an item's ranks; any other value,
     * including null, gets the calculation variant.
     */
    private static final String RANK_USE_FOR_DISPLAY = "1";

    @Override
    public void onGetDisplayParam(OnGetDefaultDisplayParamEvent evt) {
        // Without a base entity no default can be chosen, so the event keeps whatever display
        // parameter it already holds.
        SalaryStandardBaseEntity baseEntity = evt.getStandardBaseEntity();
        if (baseEntity == null) {
            return;
        }
        // Broadband tables get the broadband default; every other type, including a null type,
        // gets the salary-count default.
        if (baseEntity.getType() == SalaryStandardTypeEnum.BROADBAND) {
            evt.setDisplayParam(DisplayParamHelper.getDefaultParamForBroadband(baseEntity));
        } else {
            evt.setDisplayParam(DisplayParamHelper.getDefaultParamForSalaryCount(baseEntity));
        }
    }

    /**
     * 只有使用薪点的系列标准表才可选择只显示薪点数，默认不勾选
     */
    @Override
    public void onGetOnlySalaryCount(OnGetOnlySalaryCountEvent evt) {
        // Example: a SALARYCOUNT table with isUseSalaryCount 1 gets 2 (selectable, unchecked); a
        // broadband table, or one with 0, gets -1 (hidden).
        boolean available = evt.getType() == SalaryStandardTypeEnum.SALARYCOUNT && evt.getIsUseSalaryCount() > 0;
        evt.setDisplayOnlySalaryCount(available ? ONLY_SALARY_COUNT_UNCHECKED : ONLY_SALARY_COUNT_INVISIBLE);
    }

    @Override
    public void onGetIntervalProp(OnGetIntervalPropEvent evt) {
        // Passes the base entity, item, only-salary-count choice and original interval list
        // straight through; the helper builds the default interval columns.
        evt.setIntervalPropList(IntervalPropOperationFunction.getDefaultIntervalPropEntities(evt.getStdBaseEntity(),
                evt.getItemEntity(), evt.getDisplayOnlySalaryCount(), evt.getOriginalIntervalPropList()));
    }

    @Override
    public void onGetRankListOfItem(OnGetItemRankEvent evt) {
        List<SalaryRankEntity> ranks;
        // Both variants take the same base entity, item and rank candidates; only the helper
        // method differs.
        if (RANK_USE_FOR_DISPLAY.equals(evt.getUseType())) {
            ranks = GradeRankHelper.getDefaultRanksOfItemForDisplay(evt.getStdBaseEntity(), evt.getItemEntity(), evt.getRankEntities());
        } else {
            ranks = GradeRankHelper.getDefaultRanksOfItemForCalc(evt.getStdBaseEntity(), evt.getItemEntity(), evt.getRankEntities());
        }
        evt.setReturnDisplayRankList(ranks);
    }

    @Override
    public void onGetSpecialRankList(OnGetSpecialRankEvent evt) {
        // With no original special ranks there is nothing to derive defaults from, so the event is
        // left unchanged.
        if (evt.getOriginalSpecialRankList() == null) {
            return;
        }
        // A missing table type is treated as a salary-count table.
        SalaryStandardTypeEnum type = evt.getType() == null ? SalaryStandardTypeEnum.SALARYCOUNT : evt.getType();
        evt.setSpecialRankList(GradeRankHelper.getDefaultSpecialRank(evt.getOriginalSpecialRankList(), type, evt.getUseScene()));
    }

    /**
     * 分组展示按默认锁定规则；表格展示时，预测项目锁定，其余可编辑
     */
    @Override
    public void onGetFieldLockStatus(OnGetFieldLockStatusEvent evt) {
        SalaryStdItemEntity item = evt.getItemEntity();
        // Lock status is per item; with no item the event keeps its current status.
        if (item == null) {
            return;
        }
        SalaryRankEntity rank = evt.getRankEntity();
        // A rank present means grouped display: the group mapping decides from item, rank,
        // sequence and method, with a null method treated as grade-rank.
        if (rank != null) {
            CalculationMethodEnum calcMethod = evt.getCalculationMethod() == null ? CalculationMethodEnum.GRADE_RANK
                    : evt.getCalculationMethod();
            evt.setLockStatus(FieldLockStatusMapping.getDefaultLockStatusOfGroup(item, rank, evt.getSeq(), calcMethod));
            return;
        }
        // Table display: standard-labelled items are never locked; any other item locks only when
        // its identity maps to the predict type.
        boolean locked = item.getItemLabel() != SalaryItemLabelEnum.STANDARD
                && SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity()) == VarPredictItemType.predict;
        evt.setLockStatus(locked);
    }

    /**
     * 列宽的默认值由调用方先行计算，默认实现不做调整
     */
    @Override
    public void onGetFieldColumnWidth(OnGetFieldParamEvent evt) {
        // 默认列宽已由 FieldColumnWidthMapping 计算
    }

    /**
     * 特殊标题项提示其计算方式
     */
    @Override
    public void onGetSalaryStdItemTips(OnGetItemTipsEvent evt) {
        SalaryStdItemEntity item = evt.getItemEntity();
        // Only special title items get tips; standard-labelled items and a missing item return
        // without a tip.
        if (item == null || item.getItemLabel() == SalaryItemLabelEnum.STANDARD) {
            return;
        }
        // Objects.equals lets a null identity match no constant, so no tip is set for it.
        Long identity = item.getItemIdentity();
        if (Objects.equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE, identity)) {
            evt.setTips(ResManager.loadKDString("固浮比率 = 固定金额合计 ÷ 标准合计 × 100",
                    "DefaultStdTableExtPlugin_0", "swc-hcdm-business", new Object[0]));
        } else if (Objects.equals(SalaryStandardConstants.S_ITEM_TOTAL, identity)) {
            evt.setTips(ResManager.loadKDString("标准合计 = 固定金额合计 + 浮动金额合计",
                    "DefaultStdTableExtPlugin_1", "swc-hcdm-business", new Object[0]));
        } else if (Objects.equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, identity)) {
            evt.setTips(ResManager.loadKDString("固定金额合计 = 各固定项目之和",
                    "DefaultStdTableExtPlugin_2", "swc-hcdm-business", new Object[0]));
        } else if (Objects.equals(SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL, identity)) {
            evt.setTips(ResManager.loadKDString("浮动金额合计 = 各浮动项目之和",
                    "DefaultStdTableExtPlugin_3", "swc-hcdm-business", new Object[0]));
        }
    }

    /**
     * 标准表自动计算：薪点金额 → 固定/浮动金额合计 → 标准合计及固浮比率 → 按字段精度取舍
     */
    @Override
    public void doCalculate(StdTableCalculateEvent evt) {
        SalaryStandardEntryData current = evt.getCurrentData();
        // Nothing is calculated unless the current data, its base entity and its data rows are all
        // present.
        if (current == null || current.getStdBaseEntity() == null || current.getStdDataEntities() == null) {
            return;
        }
        SalaryStandardBaseEntity baseEntity = current.getStdBaseEntity();
        if (baseEntity.isUseSalaryCount()) {
            // Amount precision comes from the table currency, falling back to the helper's save
            // scale when no currency is set.
            int amountScale = baseEntity.getCurrencyEntity() == null ? SalaryStdCalculateHelper.SAVE_SCALE
                    : baseEntity.getCurrencyEntity().getAmtPrecision();
            // 只有使用薪点的标准项按薪点数计算金额，特殊标题项的值由下面的合计计算
            Set<Long> countItems = SalaryStdItemHelper.fetchStandardItem(current.getItemEntities()).stream()
                    .filter(item -> item.getItemIsUseSalaryCount() > 0).map(SalaryStdItemEntity::getItemIdentity)
                    .collect(Collectors.toSet());
            // Rows are selected by item identity, then valued from the table's salary-count amount
            // at the currency scale.
            SalaryStdCalculateHelper.calcValueBySalaryCount(SalaryStdDataHelper.getByItemIds(countItems, current.getStdDataEntities()),
                    baseEntity.getSalaryCountAmount(), amountScale, true);
        }
        // Totals need display parameter, items, ranks and grades; if any is null the totals and
        // ratio are skipped, but precision is still reset below.
        if (current.getDisplayParam() != null && current.getItemEntities() != null && current.getRankEntities() != null
                && current.getGradeEntities() != null) {
            // Fixed total before floating total, both before calcTotalOrFixRatio, which also
            // receives the event's previous data.
            SalaryStdCalculateHelper.calcSalaryItemTotal(current, SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL);
            SalaryStdCalculateHelper.calcSalaryItemTotal(current, SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL);
            SalaryStdCalculateHelper.calcTotalOrFixRatio(current, evt.getLastData());
        }
        // Runs on every path past the first guard, so rounding applies even when the totals were
        // skipped.
        SalaryStdCalculateHelper.resetPrecision(current);
    }

    @Override
    public void afterCalculate(StdTableCalculateEvent evt) {
        // 默认计算后无需处理
    }
}
