/*
 * Describes one field by standard type, item, rank and sequence, so that a hook can set its column
 * width as a string.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 取薪酬标准表字段参数（列宽）的事件
 */
public class OnGetFieldParamEvent {

    private final Object source;

    /**
     * 薪酬标准类型
     */
    private SalaryStandardTypeEnum type;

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
     * 列宽，null 表示不改变
     */
    private String fieldWidth;

    /**
     * Only source is set here. seq is 0 and the object fields are null until their setters run.
     */
    public OnGetFieldParamEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getFieldWidth() {
        return fieldWidth;
    }

    /**
     * The width is kept as the exact string given, with no parsing or range check, so a value such
     * as "120px" is passed on unchanged.
     */
    public void setFieldWidth(String fieldWidth) {
        this.fieldWidth = fieldWidth;
    }
}
