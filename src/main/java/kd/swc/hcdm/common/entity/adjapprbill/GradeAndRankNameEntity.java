/*
 * Serializable carrier of the names a grade/rank range refers to. It maps each grade id to its
 * name, and each rank id to a pair of rank index and rank name.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

import java.io.Serializable;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * Names of the grades and ranks a range refers to: grade id to grade name, and rank id to
 * (rank index, rank name).
 */
public class GradeAndRankNameEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, String> salaryGradeIdToNameMap;

    private Map<Long, Pair<Integer, String>> salaryRankIdToNameMap;

    /**
     * The no-argument constructor leaves both maps null, so readers must check for null before
     * use.
     */
    public GradeAndRankNameEntity() {
    }

    /**
     * Both maps are stored as passed, without copying, so later changes by the caller are visible
     * here.
     */
    public GradeAndRankNameEntity(Map<Long, String> salaryGradeIdToNameMap,
            Map<Long, Pair<Integer, String>> salaryRankIdToNameMap) {
        this.salaryGradeIdToNameMap = salaryGradeIdToNameMap;
        this.salaryRankIdToNameMap = salaryRankIdToNameMap;
    }

    public Map<Long, String> getSalaryGradeIdToNameMap() {
        return salaryGradeIdToNameMap;
    }

    public void setSalaryGradeIdToNameMap(Map<Long, String> salaryGradeIdToNameMap) {
        this.salaryGradeIdToNameMap = salaryGradeIdToNameMap;
    }

    public Map<Long, Pair<Integer, String>> getSalaryRankIdToNameMap() {
        return salaryRankIdToNameMap;
    }

    public void setSalaryRankIdToNameMap(Map<Long, Pair<Integer, String>> salaryRankIdToNameMap) {
        this.salaryRankIdToNameMap = salaryRankIdToNameMap;
    }
}
