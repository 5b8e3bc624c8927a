/*
 * Describes one table cell and collects a lock decision for it. The cell is identified by
 * standard, item, rank, field sequence, calculation method and grid type. The caller fills these
 * inputs through setters, invokes the hook, then reads getLockStatus. The result is a Boolean
 * rather than a boolean, so "no decision" can be kept apart from an explicit true or false.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 取薪酬标准表单元格锁定状态的事件
 */
public class OnGetFieldLockStatusEvent {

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
     * 薪档
     */
    private SalaryRankEntity rankEntity;

    /**
     * 字段序号
     */
    private int seq;

    /**
     * 计算方式
     */
    private CalculationMethodEnum calculationMethod;

    /**
     * 表格展示方式
     */
    private SalaryStdGridDisplayTypeEnum gridType;

    /**
     * 锁定状态，null 表示不改变
     */
    private Boolean lockStatus;

    /**
     * Only source is set here. The object fields start null and seq starts at 0 until the caller
     * sets them.
     */
    public OnGetFieldLockStatusEvent(Object source) {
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

    public SalaryRankEntity getRankEntity() {
        return rankEntity;
    }

    public void setRankEntity(SalaryRankEntity rankEntity) {
        this.rankEntity = rankEntity;
    }

    /**
     * Defaults to 0 when unset, which can't be told apart from a real sequence of 0.
     */
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public CalculationMethodEnum getCalculationMethod() {
        return calculationMethod;
    }

    public void setCalculationMethod(CalculationMethodEnum calculationMethod) {
        this.calculationMethod = calculationMethod;
    }

    public SalaryStdGridDisplayTypeEnum getGridType() {
        return gridType;
    }

    public void setGridType(SalaryStdGridDisplayTypeEnum gridType) {
        this.gridType = gridType;
    }

    /**
     * Boxed so that null can be kept apart from false. Writing if (getLockStatus()) throws
     * NullPointerException when no hook set a value, so compare with Boolean.TRUE.equals instead.
     */
    public Boolean getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(Boolean lockStatus) {
        this.lockStatus = lockStatus;
    }
}
