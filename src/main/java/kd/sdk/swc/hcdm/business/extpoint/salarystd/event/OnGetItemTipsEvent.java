/*
 * Carries the standard and one item to a hook, which returns the tip text through setTips.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 取定调薪项目提示信息的事件
 */
public class OnGetItemTipsEvent {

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
     * 提示内容
     */
    private String tips;

    /**
     * Only source is set here. The caller fills in the base info and the item through setters
     * before invoking a hook.
     */
    public OnGetItemTipsEvent(Object source) {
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
     * Null until a hook sets it; the event supplies no default tip.
     */
    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
