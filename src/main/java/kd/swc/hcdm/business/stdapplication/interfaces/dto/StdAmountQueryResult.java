/*
 * A serializable bean holding one amount lookup result: currency id, unit, interval bounds and
 * amount. It is read and written only through plain getters and setters with no checks, so any
 * field not set stays null.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 标准表金额查询结果：币种、货币单位、级别区间及职等金额
 */
public class StdAmountQueryResult implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or sent forms readable across compatible changes to
     * the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 币种id
     */
    private Long currency;

    /**
     * 货币单位
     */
    private String unit;

    /**
     * 区间最小值
     */
    private BigDecimal intervalMin;

    /**
     * 区间最大值
     */
    private BigDecimal intervalMax;

    /**
     * 职等对应金额
     */
    private BigDecimal amount;

    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
