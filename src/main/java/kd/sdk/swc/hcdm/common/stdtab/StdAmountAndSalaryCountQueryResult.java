/*
 * Holds the answer to one amount query as serializable fields with no logic: the unionId of the
 * query, the standard's currency, unit, country and frequency, the grade interval's minimum,
 * middle and maximum amounts and salary counts, and the amount and salary count of the single
 * grade/rank cell. Every field starts null and is filled only through setters.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Standard amounts of one StdAmountQueryParam: currency, unit, country and frequency of the
 * standard, the grade interval (min, middle, max amounts and salary counts) and the amount and
 * salary count of the grade/rank cell.
 */
public class StdAmountAndSalaryCountQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * StdAmountQueryParam carries a unionId field too, and counts it in its equals and hashCode.
     */
    private String unionId;

    /**
     * An id held as Long, unlike unit, which is free text.
     */
    private Long currency;

    private String unit;

    private Long country;

    private Long frequency;

    /**
     * The three grade amounts describe the interval of the whole grade, while amount below belongs
     * to one grade/rank cell.
     */
    private BigDecimal gradeMinAmount;

    private BigDecimal gradeMiddleAmount;

    private BigDecimal gradeMaxAmount;

    /**
     * Counts are BigDecimal, the same type SalaryStdDataEntity uses for salaryCount, so fractional
     * counts fit.
     */
    private BigDecimal gradeMinCount;

    private BigDecimal gradeMiddleCount;

    private BigDecimal gradeMaxCount;

    /**
     * Value of the one grade/rank cell named by the query, as opposed to the grade-wide interval
     * fields above.
     */
    private BigDecimal amount;

    private BigDecimal salaryCount;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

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

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }

    public Long getFrequency() {
        return frequency;
    }

    public void setFrequency(Long frequency) {
        this.frequency = frequency;
    }

    public BigDecimal getGradeMinAmount() {
        return gradeMinAmount;
    }

    public void setGradeMinAmount(BigDecimal gradeMinAmount) {
        this.gradeMinAmount = gradeMinAmount;
    }

    public BigDecimal getGradeMiddleAmount() {
        return gradeMiddleAmount;
    }

    public void setGradeMiddleAmount(BigDecimal gradeMiddleAmount) {
        this.gradeMiddleAmount = gradeMiddleAmount;
    }

    public BigDecimal getGradeMaxAmount() {
        return gradeMaxAmount;
    }

    public void setGradeMaxAmount(BigDecimal gradeMaxAmount) {
        this.gradeMaxAmount = gradeMaxAmount;
    }

    public BigDecimal getGradeMinCount() {
        return gradeMinCount;
    }

    public void setGradeMinCount(BigDecimal gradeMinCount) {
        this.gradeMinCount = gradeMinCount;
    }

    public BigDecimal getGradeMiddleCount() {
        return gradeMiddleCount;
    }

    public void setGradeMiddleCount(BigDecimal gradeMiddleCount) {
        this.gradeMiddleCount = gradeMiddleCount;
    }

    public BigDecimal getGradeMaxCount() {
        return gradeMaxCount;
    }

    public void setGradeMaxCount(BigDecimal gradeMaxCount) {
        this.gradeMaxCount = gradeMaxCount;
    }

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
