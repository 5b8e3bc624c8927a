/*
 * A serializable input for an over-standard check: caller key, table and item ids, coefficient
 * version, the person's grade-to-ranks range, and an amount or a salary count. The bean enforces
 * nothing. Both the amount and the salary count can be set at once, and any field left unset is
 * null.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 超标类型查询参数
 */
public class StdOverStandardQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 调用方的唯一标识，结果按此返回
     */
    private String unionId;

    /**
     * 标准表（版本）id
     */
    private Long tabId;

    /**
     * 定调薪项目id
     */
    private Long itemId;

    /**
     * 系数（版本）id
     */
    private Long coefficientId;

    /**
     * 人员的薪等薪档范围，key 薪等id，value 薪档id
     */
    private Map<Long, List<Long>> personRange;

    /**
     * 金额，与薪点数二选一
     */
    private BigDecimal amount;

    /**
     * 薪点数
     */
    private BigDecimal salaryCount;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getTabId() {
        return tabId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getCoefficientId() {
        return coefficientId;
    }

    public void setCoefficientId(Long coefficientId) {
        this.coefficientId = coefficientId;
    }

    /**
     * Returns the stored map itself, so changes made by the caller are visible through this
     * object.
     */
    public Map<Long, List<Long>> getPersonRange() {
        return personRange;
    }

    /**
     * Stores the caller's map reference as is, and accepts null.
     */
    public void setPersonRange(Map<Long, List<Long>> personRange) {
        this.personRange = personRange;
    }

    /**
     * Setting the amount does not clear the salary count, and setting the salary count does not
     * clear the amount.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }
}
