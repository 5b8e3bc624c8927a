/*
 * Carries the standard's type and an int code saying whether it uses ranks. It collects the
 * display-only-count code back from a hook.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

/**
 * 取“是否仅展示薪酬档次”编码的事件
 */
public class OnGetOnlySalaryCountEvent {

    private final Object source;

    /**
     * 是否使用薪档
     */
    private int isUseSalaryCount;

    /**
     * 薪酬标准类型
     */
    private SalaryStandardTypeEnum type;

    /**
     * 是否仅展示薪档的编码
     */
    private int displayOnlySalaryCount;

    public OnGetOnlySalaryCountEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /**
     * An int, not a boolean, and 0 when unset.
     */
    public int getIsUseSalaryCount() {
        return isUseSalaryCount;
    }

    public void setIsUseSalaryCount(int isUseSalaryCount) {
        this.isUseSalaryCount = isUseSalaryCount;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    /**
     * Also 0 until set. A hook that sets nothing leaves whatever the caller stored, or 0 if the
     * caller stored nothing either.
     */
    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }
}
