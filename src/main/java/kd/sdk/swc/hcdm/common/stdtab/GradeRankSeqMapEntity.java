package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Map;

/**
 * The grade/rank sequence map of a standard: the stored JSON string and, parsed from it, the
 * sequence number of every grade identity and of every rank identity. The sequence numbers
 * are the positions used as keys of the stored standard data.
 */
public class GradeRankSeqMapEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The string and the two maps are set independently; setting one never updates the others, and
     * the maps stay null until set.
     */
    private String dbValue;

    /**
     * Keyed by grade identity, as returned by SalaryGradeEntity#getGradeIdentity.
     */
    private Map<Long, Integer> gradeSeqMap;

    private Map<Long, Integer> rankSeqMap;

    public String getDbValue() {
        return dbValue;
    }

    public void setDbValue(String dbValue) {
        this.dbValue = dbValue;
    }

    public Map<Long, Integer> getGradeSeqMap() {
        return gradeSeqMap;
    }

    public void setGradeSeqMap(Map<Long, Integer> gradeSeqMap) {
        this.gradeSeqMap = gradeSeqMap;
    }

    public Map<Long, Integer> getRankSeqMap() {
        return rankSeqMap;
    }

    public void setRankSeqMap(Map<Long, Integer> rankSeqMap) {
        this.rankSeqMap = rankSeqMap;
    }
}
