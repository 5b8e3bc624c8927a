/*
 * Carries the standard's base info and a display-parameter slot. Source is fixed at construction,
 * and the other two fields are set afterwards.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;

/**
 * 取薪酬标准表默认展示参数的事件：默认插件与扩展插件把展示参数写入 displayParam
 */
public class OnGetDefaultDisplayParamEvent {

    private final Object source;

    /**
     * 薪酬标准基本信息
     */
    private SalaryStandardBaseEntity standardBaseEntity;

    /**
     * 展示参数
     */
    private DisplayParamNew displayParam;

    public OnGetDefaultDisplayParamEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public SalaryStandardBaseEntity getStandardBaseEntity() {
        return standardBaseEntity;
    }

    public void setStandardBaseEntity(SalaryStandardBaseEntity standardBaseEntity) {
        this.standardBaseEntity = standardBaseEntity;
    }

    /**
     * Null until set; the event creates no default DisplayParamNew.
     */
    public DisplayParamNew getDisplayParam() {
        return displayParam;
    }

    /**
     * A hook can either change the object returned by getDisplayParam or replace it here. Either
     * way, the caller only sees the result if it reads getDisplayParam after the hook runs.
     */
    public void setDisplayParam(DisplayParamNew displayParam) {
        this.displayParam = displayParam;
    }
}
