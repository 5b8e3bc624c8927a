/*
 * Holds the answer to one SimpleMatchParam as serializable fields with accessors and no logic. It
 * carries the standard table id but no uniqueCode, so a caller pairs it with its request through
 * the key of the result map named in SimpleMatchParam's comment.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * Result of a SimpleMatchParam: the standard table, the grades and ranks of the matched range, the
 * properties that did not match per contrast row, and the positions of the amount.
 */
public class StdSimpleMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stdTableId;

    /**
     * Integer key is the contrast row, per the class comment; each value lists Long property ids.
     */
    private Map<Integer, List<Long>> noMatchProp;

    /**
     * Null until set; the two lists are separate, so the grades and ranks of the range are not
     * nested here.
     */
    private List<SalaryGradeEntity> gradeList;

    private List<SalaryRankEntity> rankList;

    /**
     * Each Long key maps to a list of Long pairs; the field below holds the same pair type without
     * the outer key.
     */
    private Map<Long, List<Pair<Long, Long>>> positionInfo;

    private List<Pair<Long, Long>> positionInfoOfNotUseRank;

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }

    public List<SalaryGradeEntity> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<SalaryGradeEntity> gradeList) {
        this.gradeList = gradeList;
    }

    public List<SalaryRankEntity> getRankList() {
        return rankList;
    }

    public void setRankList(List<SalaryRankEntity> rankList) {
        this.rankList = rankList;
    }

    public Map<Long, List<Pair<Long, Long>>> getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(Map<Long, List<Pair<Long, Long>>> positionInfo) {
        this.positionInfo = positionInfo;
    }

    public List<Pair<Long, Long>> getPositionInfoOfNotUseRank() {
        return positionInfoOfNotUseRank;
    }

    public void setPositionInfoOfNotUseRank(List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
    }

}
