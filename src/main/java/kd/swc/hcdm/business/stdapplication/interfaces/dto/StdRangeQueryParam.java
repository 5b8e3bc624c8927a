/*
 * A serializable input for finding the standard table interval an amount falls into: caller key,
 * table id, item id, amount in the caller's currency, and an optional exchange rate. Plain getters
 * and setters with no checks.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 按金额查询标准表区间的参数
 */
public class StdRangeQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 调用方的唯一标识，结果按此返回
     */
    private String unionKey;

    /**
     * 标准表id
     */
    private Long stdTabId;

    /**
     * 定调薪项目id
     */
    private Long itemId;

    /**
     * 金额（参数币种）
     */
    private BigDecimal amount;

    /**
     * 标准表币种到参数币种的汇率，为空时不转换
     */
    private ExchangeRateInfo rateInfo;

    /**
     * This key is named unionKey, while the over-standard parameter uses unionId.
     */
    public String getUnionKey() {
        return unionKey;
    }

    public void setUnionKey(String unionKey) {
        this.unionKey = unionKey;
    }

    public Long getStdTabId() {
        return stdTabId;
    }

    public void setStdTabId(Long stdTabId) {
        this.stdTabId = stdTabId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored rate object itself; a null value reaches callers unchanged.
     */
    public ExchangeRateInfo getRateInfo() {
        return rateInfo;
    }

    public void setRateInfo(ExchangeRateInfo rateInfo) {
        this.rateInfo = rateInfo;
    }
}
