package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Objects;

/**
 * Request for the standard amounts of a grade/rank cell of a standard table item, scaled by a
 * coefficient version. Equal requests (same table, item, grade, rank, coefficient and unionId)
 * are equal, so the request can be used as a map key.
 */
public class StdAmountQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;

    /**
     * This is a table id, not a version id.
     */
    private Long stdTabId;

    private Long itemId;

    private Long gradeId;

    private Long rankId;

    /**
     * A null coefficient version is a distinct key, since Objects.equals treats null as equal only
     * to null.
     */
    private Long coefficientVid;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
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

    public Long getCoefficientVid() {
        return coefficientVid;
    }

    public void setCoefficientVid(Long coefficientVid) {
        this.coefficientVid = coefficientVid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StdAmountQueryParam)) {
            return false;
        }
        StdAmountQueryParam other = (StdAmountQueryParam) o;
        // unionId is part of equality. Two requests for the same cell with different unionIds are
        // separate keys and get separate results.
        return Objects.equals(unionId, other.unionId) && Objects.equals(stdTabId, other.stdTabId)
                && Objects.equals(itemId, other.itemId) && Objects.equals(gradeId, other.gradeId)
                && Objects.equals(rankId, other.rankId) && Objects.equals(coefficientVid, other.coefficientVid);
    }

    @Override
    public int hashCode() {
        // Must hash the same six fields equals compares. Mutating any of them while the request is
        // a HashMap key loses the entry.
        return Objects.hash(unionId, stdTabId, itemId, gradeId, rankId, coefficientVid);
    }
}
