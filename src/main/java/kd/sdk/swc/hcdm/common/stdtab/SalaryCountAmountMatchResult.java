/*
 * Holds the outcome of one amount or salary count match as plain fields that the matching code
 * fills through setters; nothing is computed here. itemUseRank tells which position field applies:
 * positionInfo, keyed by grade, for items with ranks, and the flat positionInfoOfNotUseRank list
 * for items without.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * Result of a SalaryCountAmountMatchParam: the positions (grade id to rank id ranges, or grade
 * ranges when the item uses no ranks), the grade and item value intervals, all grade and rank ids
 * of the range and the grade and rank picked by the match strategy.
 */
public class SalaryCountAmountMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;

    /**
     * A boxed Boolean, so it is null until set. Using isItemUseRank() directly in an if statement
     * then throws a NullPointerException on unboxing.
     */
    private Boolean itemUseRank;

    /**
     * Maps a Long key to a list of Long pairs, where each pair is one range. A key covering two
     * separate runs therefore holds two pairs.
     */
    private Map<Long, List<Pair<Long, Long>>> positionInfo;

    private List<Pair<Long, Long>> positionInfoOfNotUseRank;

    /**
     * For each Long key, this holds a map from a String name to a BigDecimal value.
     * itemIntervalInfo below has the same inner shape, for the item as a whole.
     */
    private Map<Long, Map<String, BigDecimal>> gradeIntervalInfo;

    private Map<String, BigDecimal> itemIntervalInfo;

    private List<Long> allGradeIds;

    private List<Long> allRankIds;

    /**
     * gradeId and rankId hold the single picks and are kept apart from the allGradeIds and
     * allRankIds lists. Either stays null until set.
     */
    private Long gradeId;

    private Long rankId;

    public SalaryCountAmountMatchResult() {
    }

    /**
     * Sets only unionId. Every other field, including itemUseRank, starts null.
     */
    public SalaryCountAmountMatchResult(String unionId) {
        this.unionId = unionId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Boolean isItemUseRank() {
        return itemUseRank;
    }

    public void setItemUseRank(Boolean itemUseRank) {
        this.itemUseRank = itemUseRank;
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

    public Map<Long, Map<String, BigDecimal>> getGradeIntervalInfo() {
        return gradeIntervalInfo;
    }

    public void setGradeIntervalInfo(Map<Long, Map<String, BigDecimal>> gradeIntervalInfo) {
        this.gradeIntervalInfo = gradeIntervalInfo;
    }

    public Map<String, BigDecimal> getItemIntervalInfo() {
        return itemIntervalInfo;
    }

    public void setItemIntervalInfo(Map<String, BigDecimal> itemIntervalInfo) {
        this.itemIntervalInfo = itemIntervalInfo;
    }

    public List<Long> getAllGradeIds() {
        return allGradeIds;
    }

    public void setAllGradeIds(List<Long> allGradeIds) {
        this.allGradeIds = allGradeIds;
    }

    public List<Long> getAllRankIds() {
        return allRankIds;
    }

    public void setAllRankIds(List<Long> allRankIds) {
        this.allRankIds = allRankIds;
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
