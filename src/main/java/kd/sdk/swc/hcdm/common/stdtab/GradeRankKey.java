/*
 * Pairs a grade entity and a rank entity into one value. Its equality and hash code come from
 * those two entities, which compare only their grade and rank identities, so keys built from
 * separate reads of the same grade and rank find the same map entry.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Objects;

/**
 * A grade and a rank of a standard table, identifying one grade/rank cell. Equal when grade and
 * rank are equal, so it can be used as a map key.
 */
public class GradeRankKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private SalaryGradeEntity gradeEntity;

    private SalaryRankEntity rankEntity;

    public GradeRankKey() {
    }

    public GradeRankKey(SalaryGradeEntity gradeEntity, SalaryRankEntity rankEntity) {
        this.gradeEntity = gradeEntity;
        this.rankEntity = rankEntity;
    }

    public SalaryGradeEntity getGradeEntity() {
        return gradeEntity;
    }

    public void setGradeEntity(SalaryGradeEntity gradeEntity) {
        this.gradeEntity = gradeEntity;
    }

    public SalaryRankEntity getRankEntity() {
        return rankEntity;
    }

    public void setRankEntity(SalaryRankEntity rankEntity) {
        this.rankEntity = rankEntity;
    }

    /**
     * Objects.equals accepts null on either side, so two keys with no grade and no rank are equal.
     * A key whose grade has a null identity matches only a key holding that same grade instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GradeRankKey)) {
            return false;
        }
        GradeRankKey other = (GradeRankKey) o;
        return Objects.equals(gradeEntity, other.gradeEntity) && Objects.equals(rankEntity, other.rankEntity);
    }

    /**
     * Changing either entity through a setter while the key sits in a hash map changes this value,
     * and the entry can then no longer be looked up.
     */
    @Override
    public int hashCode() {
        return Objects.hash(gradeEntity, rankEntity);
    }

    @Override
    public String toString() {
        return "GradeRankKey{" + gradeEntity + ", " + rankEntity + "}";
    }
}
