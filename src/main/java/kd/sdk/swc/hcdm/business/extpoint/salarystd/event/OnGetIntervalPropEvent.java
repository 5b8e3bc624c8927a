/*
 * Gives a hook the standard, the item, the display-only-count code and the full list of interval
 * properties, and lets it choose the list to use. Two separate lists are held so the hook can
 * filter from the originals into intervalPropList without losing them. Source is fixed at
 * construction; the rest comes through setters.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.List;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 取定调薪项目区间属性（最小值、中位值、最大值等）的事件
 */
public class OnGetIntervalPropEvent {

    private final Object source;

    /**
     * 薪酬标准基本信息
     */
    private SalaryStandardBaseEntity stdBaseEntity;

    /**
     * 定调薪项目
     */
    private SalaryStdItemEntity itemEntity;

    /**
     * 是否仅展示薪档的编码
     */
    private int displayOnlySalaryCount;

    /**
     * 全部区间属性
     */
    private List<IntervalPropEntity> originalIntervalPropList;

    /**
     * 要使用的区间属性
     */
    private List<IntervalPropEntity> intervalPropList;

    public OnGetIntervalPropEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public SalaryStdItemEntity getItemEntity() {
        return itemEntity;
    }

    public void setItemEntity(SalaryStdItemEntity itemEntity) {
        this.itemEntity = itemEntity;
    }

    /**
     * An int code, not a boolean. The event assigns no meaning to its values, so compare against
     * the codes the caller uses.
     */
    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }

    public List<IntervalPropEntity> getOriginalIntervalPropList() {
        return originalIntervalPropList;
    }

    public void setOriginalIntervalPropList(List<IntervalPropEntity> originalIntervalPropList) {
        this.originalIntervalPropList = originalIntervalPropList;
    }

    /**
     * Null until set. The event does not fill it from originalIntervalPropList on its own.
     */
    public List<IntervalPropEntity> getIntervalPropList() {
        return intervalPropList;
    }

    /**
     * Neither setter copies. If both lists are set to the same object, an edit to one shows
     * through the other.
     */
    public void setIntervalPropList(List<IntervalPropEntity> intervalPropList) {
        this.intervalPropList = intervalPropList;
    }
}
