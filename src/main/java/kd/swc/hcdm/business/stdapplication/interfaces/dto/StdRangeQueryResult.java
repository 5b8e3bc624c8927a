/*
 * A serializable result of locating an amount in a standard table. It holds the item's overall
 * minimum and maximum, the grade that was hit with that grade's interval bounds, and the rank
 * whose amount equals the input together with that amount. Plain getters and setters, and unlike
 * the over-standard result it carries no caller key.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 按金额查询标准表区间的结果
 */
public class StdRangeQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 项目最小值
     */
    private BigDecimal itemMin;

    /**
     * 项目最大值
     */
    private BigDecimal itemMax;

    /**
     * 命中的级别id
     */
    private Long gradeId;

    /**
     * 命中级别的区间最小值
     */
    private BigDecimal intervalMin;

    /**
     * 命中级别的区间最大值
     */
    private BigDecimal intervalMax;

    /**
     * 金额正好相等的职等id
     */
    private Long rankId;

    /**
     * 相等职等的金额
     */
    private BigDecimal amount;

    public BigDecimal getItemMin() {
        return itemMin;
    }

    public void setItemMin(BigDecimal itemMin) {
        this.itemMin = itemMin;
    }

    public BigDecimal getItemMax() {
        return itemMax;
    }

    public void setItemMax(BigDecimal itemMax) {
        this.itemMax = itemMax;
    }

    /**
     * Grade id and interval bounds are set separately, so they can be read independently of one
     * another.
     */
    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public BigDecimal getIntervalMin() {
        return intervalMin;
    }

    public void setIntervalMin(BigDecimal intervalMin) {
        this.intervalMin = intervalMin;
    }

    public BigDecimal getIntervalMax() {
        return intervalMax;
    }

    public void setIntervalMax(BigDecimal intervalMax) {
        this.intervalMax = intervalMax;
    }

    /**
     * The rank id and amount are separate fields from the grade data and are set through their own
     * setters.
     */
    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
