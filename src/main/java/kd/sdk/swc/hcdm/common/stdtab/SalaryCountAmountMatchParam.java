/*
 * Carries one amount or salary count match request on top of the standard table and item ids
 * inherited from MatchBaseParam. The class only stores the values given to it and checks none of
 * them.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Request to match an amount (or salary count) to grade/rank positions of a standard table item,
 * limited to a grade/rank range. matchStrategy picks the position among several candidates ("1"
 * highest, "2" nearest, "3" lowest); isMatchGradeRank is "1" when grades and ranks are matched.
 */
public class SalaryCountAmountMatchParam extends MatchBaseParam {

    private String unionId;

    private Long coeficientVid;

    private Long gradeId;

    /**
     * Maps a Long key to a list of Long ids. The setter keeps the caller's map itself, so changing
     * that map afterwards also changes the request.
     */
    private Map<Long, List<Long>> gradeRankInfo;

    /**
     * amount and salaryCount are separate BigDecimal fields. Either may stay null, and neither is
     * derived from the other here.
     */
    private BigDecimal amount;

    private BigDecimal salaryCount;

    /**
     * Kept as the raw string code; nothing here parses it or rejects values outside the codes
     * listed in the class comment.
     */
    private String matchStrategy;

    private String isMatchGradeRank;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getCoeficientVid() {
        return coeficientVid;
    }

    public void setCoeficientVid(Long coeficientVid) {
        this.coeficientVid = coeficientVid;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Map<Long, List<Long>> getGradeRankInfo() {
        return gradeRankInfo;
    }

    public void setGradeRankInfo(Map<Long, List<Long>> gradeRankInfo) {
        this.gradeRankInfo = gradeRankInfo;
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

    public String getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(String matchStrategy) {
        this.matchStrategy = matchStrategy;
    }

    /**
     * Returns the string flag exactly as set, and null until a caller sets it.
     */
    public String getisMatchGradeRank() {
        return isMatchGradeRank;
    }

    public void setisMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }

}
