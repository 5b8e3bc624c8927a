package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Result of matching the salary standard of an item: the salary scheme version, coefficient
 * version, match settings of the scheme (match strategy, whether grades/ranks are matched, excess
 * control), the standard table version, the grade/rank range (grade id to rank ids), the person's
 * property values, the properties that did not match, and the grade and rank picked; or the reason
 * no standard table was found.
 */
public class SalaryStdMatchResultNew implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;

    private Long stdScmVid;

    private Long coefficientVid;

    /**
     * The reason text comes from getLocaleName, or from StdTabNotFoundType.getNameByCode with
     * getCode().
     */
    private StdTabNotFoundType stdTableNotFoundType;

    /**
     * These three match settings are free strings rather than flags or enums. Callers compare them
     * against the scheme's stored codes.
     */
    private String matchStrategy;

    private String isMatchGradeRank;

    private String excessControl;

    /**
     * A version id, unlike the table ids carried by the request types.
     */
    private Long stdTableVid;

    /**
     * Key is a grade id, value the ids of that grade's ranks in range.
     */
    private Map<Long, List<Long>> rangeData;

    /**
     * Values are typed Object here, while the request sends Map<Long, List<Long>>, so readers have
     * to cast.
     */
    private Map<Long, Object> personPropValue;

    /**
     * Key is the contrast row index as an Integer, value the properties of that row that did not
     * match.
     */
    private Map<Integer, List<Long>> noMatchProp;

    /**
     * Both ids are Long and stay null until set.
     */
    private Long gradeId;

    private Long rankId;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdScmVid() {
        return stdScmVid;
    }

    public void setStdScmVid(Long stdScmVid) {
        this.stdScmVid = stdScmVid;
    }

    public Long getCoefficientVid() {
        return coefficientVid;
    }

    public void setCoefficientVid(Long coefficientVid) {
        this.coefficientVid = coefficientVid;
    }

    public StdTabNotFoundType getStdTableNotFoundType() {
        return stdTableNotFoundType;
    }

    public void setStdTableNotFoundType(StdTabNotFoundType stdTableNotFoundType) {
        this.stdTableNotFoundType = stdTableNotFoundType;
    }

    public String getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(String matchStrategy) {
        this.matchStrategy = matchStrategy;
    }

    public String getIsMatchGradeRank() {
        return isMatchGradeRank;
    }

    public void setIsMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }

    public String getExcessControl() {
        return excessControl;
    }

    public void setExcessControl(String excessControl) {
        this.excessControl = excessControl;
    }

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    /**
     * Maps are stored and returned as given, not copied, so later changes by the caller show
     * through.
     */
    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    public Map<Long, Object> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, Object> personPropValue) {
        this.personPropValue = personPropValue;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

}
