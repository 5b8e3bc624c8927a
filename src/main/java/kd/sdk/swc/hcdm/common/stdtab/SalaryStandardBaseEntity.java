/*
 * Holds the header values of one standard table as plain fields filled by setters. Each of the two
 * integer flags has an int getter and setter for the stored value, plus a boolean method that
 * reads the flag as on when it is above zero. The grade/rank sequence map travels with the header
 * as a GradeRankSeqMapEntity.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Header data of a salary standard table. The flags are stored as 1 (on) and 0 (off).
 */
public class SalaryStandardBaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private SalaryStandardTypeEnum type;

    /**
     * currencyId and currencyEntity are independent fields, and setting one does not update the
     * other. Both have to be set to keep them in step.
     */
    private Long currencyId;

    private CurrencyEntity currencyEntity;

    private int isUseSalaryCount;

    /**
     * Kept as set whatever isUseSalaryCount holds; changing the flag does not clear this amount.
     */
    private BigDecimal salaryCountAmount;

    private String monetaryUnit;

    private int isUseSalaryRank;

    private Long jobScmId;

    /**
     * Held as a CalculationMethodEnum constant and null until set.
     */
    private CalculationMethodEnum calcMethod;

    private Long countryId;

    private Long frequencyId;

    private GradeRankSeqMapEntity gradeRankSeqMapEntity;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public CurrencyEntity getCurrencyEntity() {
        return currencyEntity;
    }

    public void setCurrencyEntity(CurrencyEntity currencyEntity) {
        this.currencyEntity = currencyEntity;
    }

    public int getIsUseSalaryCount() {
        return isUseSalaryCount;
    }

    public void setIsUseSalaryCount(int isUseSalaryCount) {
        this.isUseSalaryCount = isUseSalaryCount;
    }

    /**
     * Any positive stored value counts as on: 1 and 2 give true, while 0 and -1 give false.
     */
    public boolean isUseSalaryCount() {
        return isUseSalaryCount > 0;
    }

    public BigDecimal getSalaryCountAmount() {
        return salaryCountAmount;
    }

    public void setSalaryCountAmount(BigDecimal salaryCountAmount) {
        this.salaryCountAmount = salaryCountAmount;
    }

    public String getMonetaryUnit() {
        return monetaryUnit;
    }

    public void setMonetaryUnit(String monetaryUnit) {
        this.monetaryUnit = monetaryUnit;
    }

    public int getIsUseSalaryRank() {
        return isUseSalaryRank;
    }

    public void setIsUseSalaryRank(int isUseSalaryRank) {
        this.isUseSalaryRank = isUseSalaryRank;
    }

    /**
     * Follows the same rule as isUseSalaryCount, so it is true only for stored values above zero.
     */
    public boolean isUseSalaryRank() {
        return isUseSalaryRank > 0;
    }

    public Long getJobScmId() {
        return jobScmId;
    }

    public void setJobScmId(Long jobScmId) {
        this.jobScmId = jobScmId;
    }

    public CalculationMethodEnum getCalcMethod() {
        return calcMethod;
    }

    public void setCalcMethod(CalculationMethodEnum calcMethod) {
        this.calcMethod = calcMethod;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getFrequencyId() {
        return frequencyId;
    }

    public void setFrequencyId(Long frequencyId) {
        this.frequencyId = frequencyId;
    }

    /**
     * Returned as held, and null until a sequence map is set.
     */
    public GradeRankSeqMapEntity getGradeRankSeqMapEntity() {
        return gradeRankSeqMapEntity;
    }

    public void setGradeRankSeqMapEntity(GradeRankSeqMapEntity gradeRankSeqMapEntity) {
        this.gradeRankSeqMapEntity = gradeRankSeqMapEntity;
    }
}
